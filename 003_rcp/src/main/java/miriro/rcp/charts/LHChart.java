package miriro.rcp.charts;

import java.awt.BasicStroke;
import java.awt.Color;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;

/**
 * A linguistic hierarchy: one subplot per level, each a uniform triangular partition of [0,1]
 * with as many labels as the level's cardinality. Levels are named l(t, n(t)).
 */
public class LHChart
{

	///////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////

	private JFreeChart				_chart;
	private ChartComposite			_chartComposite;

	///////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////

	public LHChart(int[] lh, Composite parent, int width, int height)
	{
		NumberAxis domainAxis = new NumberAxis();
		domainAxis.setRange(0d, 1d);
		CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domainAxis);

		if (lh != null)
		{
			for (int level = 0; level < lh.length; level++)
			{
				plot.add(createLevel(level, lh[level]));
			}
		}

		_chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		_chart.setBackgroundPaint(Color.white);

		_chartComposite = new ChartComposite(parent, 0, _chart, true);
		_chartComposite.setSize(width, height);
		_chartComposite.setBounds(-1, -1, width, height);
	}

	///////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////

	/**
	 * Label j of n has its modal point at j/(n-1) and reaches 0 at the neighbouring modal points.
	 * The first and last labels stay at 1 up to the ends of [0,1].
	 */
	private XYPlot createLevel(int level, int cardinality)
	{
		XYSeriesCollection dataset = new XYSeriesCollection();
		double step = (cardinality > 1) ? 1d / (cardinality - 1) : 1d;

		for (int j = 0; j < cardinality; j++)
		{
			double center = j * step;
			XYSeries series = new XYSeries("s" + j, false, true); //$NON-NLS-1$
			series.add(Math.max(0d, center - step), (j == 0) ? 1d : 0d);
			series.add(center, 1d);
			series.add(Math.min(1d, center + step), (j == cardinality - 1) ? 1d : 0d);
			dataset.addSeries(series);
		}

		Color color = FuzzySetChart.getRGB(level);
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
		for (int j = 0; j < cardinality; j++)
		{
			renderer.setSeriesPaint(j, color);
			renderer.setSeriesStroke(j, new BasicStroke(1.5f));
		}

		NumberAxis rangeAxis = new NumberAxis("l(" + (level + 1) + ", " + cardinality + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		rangeAxis.setRange(0d, 1.1d);

		XYPlot result = new XYPlot(dataset, null, rangeAxis, renderer);
		result.setBackgroundPaint(Color.white);
		result.setDomainGridlinePaint(Color.lightGray);
		result.setRangeGridlinePaint(Color.lightGray);
		return result;
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	public void dispose()
	{
		_chartComposite.dispose();
	}
}
