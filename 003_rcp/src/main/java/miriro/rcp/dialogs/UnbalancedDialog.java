/*
 * Shows an UnbalancedEditor above a FuzzySetChart preview and keeps the two in step. Each rebuild
 * in the editor passes its domain to the chart and enables OK only while that domain is not null.
 * The editor is made in createDialogArea, so changes() and getDomain() need the dialog area to
 * exist. After closing, they still read the editor's last domain. changes() compares the label
 * names in order and the four UnbalancedInfo values of the given domain with those of the built
 * one.
 */
package miriro.rcp.dialogs;

import java.util.LinkedList;
import java.util.List;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;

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
 * Dialog for editing an unbalanced linguistic domain through its description: label names, SL, SR
 * and their densities. The given domain is not changed; getDomain() returns the one built from the
 * description, and changes() tells whether that description differs from the given one.
 */
public class UnbalancedDialog extends Dialog {

	private Composite _container;
	private Composite _chartComposite;

	private FuzzySet _originalDomain;
	private UnbalancedEditor _editor;
	private FuzzySetChart _chart;

	public UnbalancedDialog(Shell parentShell, FuzzySet domain) {
		super(parentShell);
		_originalDomain = domain;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		_container = (Composite) super.createDialogArea(parent);

		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginRight = 10;
		containerLayout.marginTop = 10;
		containerLayout.marginLeft = 10;
		_container.setLayout(containerLayout);

		// The callback uses _chart, which is made only further down. This works because the editor
		// runs its listener only on user edits, not during its own first build.
		_editor = new UnbalancedEditor(_container, _originalDomain, new Runnable() {
			@Override
			public void run() {
				_chart.setDomain(_editor.getDomain());
				// The buttons exist by the time the user edits, so getButton here does not return
				// null.
				getButton(IDialogConstants.OK_ID).setEnabled(_editor.getDomain() != null);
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
		// The chart starts from the domain built out of the given description, which is null if
		// that description does not build.
		_chart = new FuzzySetChart(_editor.getDomain(), _chartComposite, 500, 200, SWT.BORDER);

		return _container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// A given description that fails to rebuild leaves OK disabled from the start.
		getButton(IDialogConstants.OK_ID).setEnabled(_editor.getDomain() != null);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 680);
	}

	/**
	 * True when the label names, SL, SR or a density differ from those of the given domain.
	 */
	public boolean changes() {
		FuzzySet domain = _editor.getDomain();
		// With no valid domain there is nothing to compare, and OK is disabled in that state
		// anyway.
		if (domain == null) {
			return false;
		}

		UnbalancedInfo info = domain.getUnbalancedInfo();
		UnbalancedInfo originalInfo = _originalDomain.getUnbalancedInfo();
		// The names are compared as ordered lists, so renaming or reordering counts as a change;
		// "a:b:c" against "a:c:b" differs.
		return !getNames(domain).equals(getNames(_originalDomain)) || (info.getSl() != originalInfo.getSl())
				|| (info.getSr() != originalInfo.getSr())
				|| (info.getSlDensity() != originalInfo.getSlDensity())
				|| (info.getSrDensity() != originalInfo.getSrDensity());
	}

	/**
	 * The list keeps the label order, so that equals compares the names one position at a time.
	 */
	private List<String> getNames(FuzzySet domain) {
		List<String> result = new LinkedList<String>();
		for (miriro.valuation.domain.fuzzyset.Label label : domain.getLabels()) {
			result.add(label.getName());
		}
		return result;
	}

	public IDomain getDomain() {
		// The domain built from the edited description, not the one given, and null while that
		// description is invalid.
		return _editor.getDomain();
	}

}
