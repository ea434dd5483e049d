package miriro.rcp.dialogs;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog that builds a new basic linguistic term set, a uniform set of triangular labels named
 * s1, s2, ..., from its number of labels. open() returns the set on accept and null on cancel.
 */
public class BLTSInputDialog extends Dialog {

	private Shell _shell;
	private Spinner _numberOfLabelsSpinner;
	private FuzzySetChart _fuzzySetChart;
	private DomainFactory _domainFactory;
	private FuzzySet _domain;
	private FuzzySet _result;

	public BLTSInputDialog(Shell parent) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		setText(Messages.CreateNew);
		_domainFactory = Activator.getActivator().getDomainFactory();
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * 
	 * @return the new set when accepted, null otherwise
	 */
	public Object open() {
		_result = null;
		_shell = new Shell(getParent(), getStyle());
		_shell.setText(getText());
		createContents();
		_shell.pack();
		_shell.open();
		Display display = getParent().getDisplay();
		while (!_shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		return _result;
	}

	private void createContents() {
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		_shell.setLayout(layout);

		Label title = new Label(_shell, SWT.NONE);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		title.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		title.setText(Messages.SelectTheBasicLinguisticTermSet);

		new Label(_shell, SWT.NONE).setText(Messages.NumberOfLabels);
		_numberOfLabelsSpinner = new Spinner(_shell, SWT.BORDER);
		_numberOfLabelsSpinner.setMinimum(3);
		_numberOfLabelsSpinner.setMaximum(99);
		_numberOfLabelsSpinner.setIncrement(2);
		_numberOfLabelsSpinner.setSelection(5);

		Label preview = new Label(_shell, SWT.NONE);
		preview.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		preview.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		preview.setText(Messages.Preview);
		Composite chartPanel = new Composite(_shell, SWT.NONE);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1);
		gridData.widthHint = 400;
		gridData.heightHint = 200;
		chartPanel.setLayoutData(gridData);
		_fuzzySetChart = new FuzzySetChart(null, chartPanel, 400, 200, SWT.BORDER);

		Composite buttons = new Composite(_shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		buttons.setLayout(new GridLayout(2, true));
		Button okButton = new Button(buttons, SWT.PUSH);
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		okButton.setText(Messages.Ok);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				_result = _domain;
				_shell.close();
			}
		});
		Button cancelButton = new Button(buttons, SWT.PUSH);
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cancelButton.setText(Messages.Cancel);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				_shell.close();
			}
		});
		_shell.setDefaultButton(okButton);

		_numberOfLabelsSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				buildDomain();
			}
		});
		buildDomain();
	}

	/**
	 * Builds the set for the number shown, with the uniform semantics of a basic linguistic term
	 * set. The spinner steps through odd numbers, which give the set a central label.
	 */
	private void buildDomain() {
		int size = _numberOfLabelsSpinner.getSelection();
		String[] labels = new String[size];
		for (int i = 0; i < size; i++)
			labels[i] = "s" + (i + 1); //$NON-NLS-1$
		_domain = _domainFactory.buildFuzzySetDomain(labels);
		_fuzzySetChart.setDomain(_domain);
	}

	/**
	 * The set accepted in the last open(), or null.
	 */
	public FuzzySet getDomain() {
		return _result;
	}
}
