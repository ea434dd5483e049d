/*
 * Dialog that edits the labels of a fuzzy set through a LabelsEditor working on a separate list.
 * Each change in the editor runs a callback that copies that list into the cloned domain, redraws
 * the preview and enables OK only while labels remain. createChart is the hook subclasses override
 * to draw a different kind of chart.
 */
package miriro.rcp.dialogs;

import java.util.ArrayList;
import java.util.List;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for editing the labels of a fuzzy set. It edits a clone of the given domain, which
 * getDomain() returns, and redraws the preview chart on each change. OK needs at least one label.
 */
public class FuzzySetDialog extends Dialog {

	private Composite _container;
	private Composite _chartComposite;

	protected FuzzySet _domain;
	private FuzzySetChart _chart;

	private List<miriro.valuation.domain.fuzzyset.Label> _labels;

	public FuzzySetDialog(Shell parentShell, FuzzySet domain) {
		super(parentShell);
		// Edits go to this clone, never to the domain object the caller passed in.
		_domain = domain.clone();
		// The editor changes this list in place; _domain sees those changes only through setLabels
		// in the callback.
		_labels = new ArrayList<miriro.valuation.domain.fuzzyset.Label>(_domain.getLabels());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		_container = (Composite) super.createDialogArea(parent);

		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginRight = 10;
		containerLayout.marginTop = 10;
		containerLayout.marginLeft = 10;
		_container.setLayout(containerLayout);

		new LabelsEditor(_container, _labels, new Runnable() {
			@Override
			public void run() {
				// setLabels takes a copy, so the clone never shares the editor's list.
				_domain.setLabels(_labels);
				_chart.setDomain(_domain);
				// The callback runs only on user edits, after jface has built the button bar, so
				// the button exists here.
				getButton(IDialogConstants.OK_ID).setEnabled(!_labels.isEmpty());
			}
		});

		Label previewLabel = new Label(_container, SWT.NONE);
		previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		previewLabel.setText(Messages.Preview);

		_chartComposite = new Composite(_container, SWT.NONE);
		GridData chartData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		chartData.widthHint = 500;
		chartData.heightHint = 200;
		_chartComposite.setLayoutData(chartData);
		_chart = createChart(_chartComposite);

		return _container;
	}

	/**
	 * The preview of _domain, 500x200.
	 */
	protected FuzzySetChart createChart(Composite parent) {
		return new FuzzySetChart(_domain, parent, 500, 200, SWT.BORDER);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// jface creates the buttons after the dialog area, so this sets OK's first state for a
		// domain that starts without labels.
		getButton(IDialogConstants.OK_ID).setEnabled(!_labels.isEmpty());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 640);
	}

	/**
	 * Returns the clone with the last edit made, whichever button closed the dialog.
	 */
	public IDomain getDomain() {
		return _domain;
	}

}
