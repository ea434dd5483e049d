/*
 * Abstract base for charts of a valuation domain: subclasses supply _chart, _chartComposite and
 * refreshChart.
 */
package miriro.rcp.charts;

import miriro.valuation.domain.IDomain;

import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;

public abstract class DomainChart
{

	///////////////////////////////////////////////
	// Protected Members
	///////////////////////////////////////////////

	protected IDomain		_domain;
	protected JFreeChart	_chart;
	protected ChartComposite	_chartComposite;

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	public abstract void refreshChart();

	public ChartComposite getChartComposite()
	{
		return _chartComposite;
	}

	public void setDomain(IDomain domain)
	{

		// Storing the domain first lets refreshChart draw from the new one.
		_domain = domain;
		refreshChart();
	}

}
