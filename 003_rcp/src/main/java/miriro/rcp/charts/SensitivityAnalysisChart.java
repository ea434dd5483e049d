/*
 * Draws a JFreeChart line chart for sensitivity analysis. Each element key of the min map becomes
 * one straight series from (min, 0) to (max, 1), and two value markers show a default weight and a
 * selected weight. The constructor builds the dataset, then the chart with its axis ranges and the
 * default marker, and finally wraps the chart in an SWT ChartComposite. refreshChart rebuilds the
 * series from the same maps and redraws the default marker, while setWeightSelection moves or
 * clears the selected marker.
 */
package miriro.rcp.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

public class SensitivityAnalysisChart
{

	///////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////

	public static final Color[]		colors			= { Color.red, Color.cyan, Color.green,
			Color.magenta, Color.lightGray, Color.orange, Color.magenta,
			Color.pink, Color.white, Color.yellow				};

	///////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////

	private ValueMarker				_weightMarker;
	/**
	 * Kept so the next call to setWeightSelection can remove it from the plot.
	 */
	private ValueMarker				_selectedWeightMarker;

	private String					_title;
	/**
	 * The maps are stored as passed, so refreshChart sees later changes to them; when _min is set,
	 * _max must be set too and hold every key of _min.
	 */
	private Map<ProblemElement, Double>				_min			= null;
	private Map<ProblemElement, Double>				_max			= null;
	private Double					_weight;
	private XYSeriesCollection		_datasetSeries;
	protected JFreeChart			_chart;
	protected ChartComposite		_chartComposite;

	///////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////

	private SensitivityAnalysisChart()
	{
		_title = null;
		_weight = null;
		_chart = null;
		_chartComposite = null;
	}

	public SensitivityAnalysisChart(String title,
			Map<ProblemElement, Double> min, Map<ProblemElement, Double> max,
			Double weight, Composite composite, int width, int height, int style)
	{
		this();

		_min = min;
		_max = max;
		_title = (title == null) ? "" : title; //$NON-NLS-1$
		_weight = weight;

		// The chart is built before the marker and the composite, because both use _chart.
		_chart = createChart(createDataset());
		setDefaultWeight(_weight);

		_chartComposite = new ChartComposite(composite, style, _chart, true);
		_chartComposite.setSize(width, height);
		_chartComposite.setBounds(-1, -1, width, height);
	}

	///////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////

	/**
	 * Creates the chart.
	 * 
	 * @param xySeriesCollection
	 *            a dataset.
	 * 
	 * @return A chart.
	 */
	private JFreeChart createChart(XYSeriesCollection xySeriesCollection)
	{

		JFreeChart result = ChartFactory.createXYLineChart(_title, // Title
				"", // x-axis label //$NON-NLS-1$
				"", // y-axis label //$NON-NLS-1$
				xySeriesCollection, // data
				PlotOrientation.HORIZONTAL, true, // create legend?
				true, // generate tooltips?
				false // generate URLs?
				);

		// Bounds start inverted so the first value moves both of them; if neither map has a value
		// they stay inverted.
		Double lower = 1d;
		Double upper = 0d;

		if (_min != null)
		{
			for (Double value : _min.values())
			{
				if (value < lower)
				{
					lower = value;
				}
				if (value > upper)
				{
					upper = value;
				}
			}
			for (Double value : _max.values())
			{
				if (value < lower)
				{
					lower = value;
				}
				if (value > upper)
				{
					upper = value;
				}
			}
		}

		// No values were seen, so the axis falls back to 0 to 1.
		if (lower > upper)
		{
			lower = 0.0d;
			upper = 1.0d;
		}
		else
		{
			// The margin is a fifth of lower. For values 0.3 to 0.9: dif is 0.06, lower becomes
			// 0.24 and upper becomes 0.96, capped at 1.
			double dif = lower - lower * 0.8;
			lower = lower - dif;
			upper = upper + dif;
			if (upper > 1d)
				upper = 1d;
		}

		result.setBackgroundPaint(Color.white);
		XYPlot xyplot = (XYPlot) result.getPlot();
		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.lightGray);
		xyplot.setRangeGridlinePaint(Color.lightGray);

		// The domain axis carries the x values, that is the min and max numbers; with horizontal
		// orientation it is drawn vertically. The range axis carries the 0 and 1 end points.
		xyplot.getDomainAxis().setRange(lower, upper);
		xyplot.getRangeAxis().setRange(0d, 1d);

		setBasicRenderer(xyplot);

		return result;
	}

	/**
	 * Defines basic stroke size and color
	 * 
	 * @param xyplot
	 */
	private void setBasicRenderer(XYPlot xyplot)
	{
		XYItemRenderer renderer = xyplot.getRenderer(0);

		// Each series gets a thin stroke and its own computed color.
		for (int i = 0; i < xyplot.getSeriesCount(); i++)
		{
			renderer.setSeriesStroke(i, new BasicStroke(1f));
			renderer.setSeriesPaint(i, getRGB(i));
		}

	}

	/**
	 * Returns a color
	 * 
	 * @param pos
	 *            position
	 * @return a color
	 */
	private Color getRGB(int pos)
	{
		// For pos 0 this gives (63, 214, 141); each modulo keeps the channel between 0 and 254.
		int r = (63 * (pos + 1)) % 255;
		int g = (107 * (pos + 2)) % 255;
		int b = (217 * (pos + 3)) % 255;
		return new Color(r, g, b);
	}

	/**
	 * Creates a dataset.
	 * 
	 * @return A dataset.
	 */
	private XYSeriesCollection createDataset()
	{
		_datasetSeries = new XYSeriesCollection();
		if (_min != null)
		{
			// Sorting by the elements' natural order keeps the series order, and so the colors,
			// stable between refreshes.
			List<ProblemElement> alternatives = new LinkedList<ProblemElement>(_min.keySet());
			Collections.sort(alternatives);
			for (ProblemElement alternative : alternatives)
			{
				// The series key is the id text before the first "[", so "A1[x]" becomes "A1".
				XYSeries series = new XYSeries(alternative.getId().split(
						"\\[")[0]); //$NON-NLS-1$
				series.add(_min.get(alternative), Double.valueOf(0.0));
				series.add(_max.get(alternative), Double.valueOf(1.0));
				_datasetSeries.addSeries(series);
			}
		}
		return _datasetSeries;
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	public void refreshChart()
	{
		// The new dataset replaces the old one in the plot, and the strokes are set again for its
		// series.
		_chart.getXYPlot().setDataset(createDataset());
		XYPlot xyplot = (XYPlot) _chart.getPlot();
		XYItemRenderer renderer = xyplot.getRenderer(0);

		for (int i = 0; i < xyplot.getSeriesCount(); i++)
		{
			renderer.setSeriesStroke(i, new BasicStroke(1f));
		}

		// The default marker is removed and added again with the stored weight.
		setDefaultWeight(_weight);
	}

	public ChartComposite getChartComposite()
	{
		return _chartComposite;
	}

	private void setDefaultWeight(Double pos)
	{
		// Removing the previous marker first keeps at most one default marker on the plot.
		if (_weightMarker != null)
			_chart.getXYPlot().removeRangeMarker(_weightMarker);

		if (pos != null)
		{
			_weightMarker = new ValueMarker(pos);
			_weightMarker.setPaint(Color.cyan);
			_weightMarker.setStroke(new BasicStroke(2f));
			// For example, 0.5 is labelled "Def. weight = 0.50" and 0.1234 is labelled "0.123".
			_weightMarker.setLabel("Def. weight = " + //$NON-NLS-1$
					new DecimalFormat("0.00#").format(pos)); //$NON-NLS-1$
			// The label is offset by 15, against 30 for the selected marker, so the two labels do
			// not overlap.
			_weightMarker.setLabelOffset(new RectangleInsets(15d, -50d, 0, 0));
			_chart.getXYPlot().addRangeMarker(_weightMarker);
		}
	}

	public void setWeightSelection(Double pos)
	{
		// A null position only removes the current selection marker.
		if (_selectedWeightMarker != null)
			_chart.getXYPlot().removeRangeMarker(_selectedWeightMarker);

		if (pos != null)
		{
			_selectedWeightMarker = new ValueMarker(pos);
			_selectedWeightMarker.setPaint(Color.red);
			_selectedWeightMarker.setStroke(new BasicStroke(2f));
			_selectedWeightMarker.setLabel("Sel. weight = " + //$NON-NLS-1$
					new DecimalFormat("0.00#").format(pos)); //$NON-NLS-1$
			_selectedWeightMarker.setLabelOffset(new RectangleInsets(30d, -50d,
					0, 0));
			_chart.getXYPlot().addRangeMarker(_selectedWeightMarker);
		}
	}
}
