package miriro.rcp.charts;

import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.swt.widgets.Composite;

/**
 * Chart of a hesitant fuzzy set. Besides one label, it can highlight the range of labels that a
 * hesitant value covers.
 */
public class HesitantFuzzySetChart extends FuzzySetChart
{

	///////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////

	public HesitantFuzzySetChart(HesitantFuzzySet domain, Composite parent, int width, int height,
			int style)
	{
		super(domain, parent, width, height, style);
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	/**
	 * Highlights the labels from..to, both included. An empty range (from > to), such as that of
	 * "lower than" the first label, highlights none.
	 */
	public void setSelection(int from, int to)
	{
		setSelectionRange(from, to);
	}
}
