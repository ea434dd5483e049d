package miriro.rcp.dialogs;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.HesitantFuzzySetChart;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing the labels of a hesitant fuzzy set. The clone it edits is a hesitant fuzzy
 * set too, and so is getDomain().
 */
public class HesitantFuzzySetDialog extends FuzzySetDialog {

	public HesitantFuzzySetDialog(Shell parentShell, HesitantFuzzySet domain) {
		super(parentShell, domain);
	}

	@Override
	protected FuzzySetChart createChart(Composite parent) {
		return new HesitantFuzzySetChart((HesitantFuzzySet) _domain, parent, 500, 200, SWT.BORDER);
	}

}
