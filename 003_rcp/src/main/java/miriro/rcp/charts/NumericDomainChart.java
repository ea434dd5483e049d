/*
 * Draws a numeric or interval numeric domain as a crisp set and marks chosen values on its axis.
 * The constructor builds an empty chart and then calls refreshChart, which rebuilds the dataset
 * and the axis range from the domain and the stored selections. setNumSelection,
 * setIntervalSelection and displayAlternatives each take their old markers off the plot, store the
 * new values and markers in fields, add the markers and end with refreshChart, so the axis always
 * widens to show every mark. The value fields are what refreshChart reads; the marker fields exist
 * only so the next call can remove them.
 */
package miriro.rcp.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleInsets;

/**
 * Chart of a numeric or interval numeric domain, drawn as the crisp set of its limits. A domain
 * without range covers the whole axis, which then spans only the values marked on it.
 */
public class NumericDomainChart extends DomainChart
{

	///////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////

	/**
	 * The colors of SensitivityAnalysisChart.
	 */
	public static final Color[]		colors			= SensitivityAnalysisChart.colors;

	private static final DecimalFormat	FORMAT		= new DecimalFormat("0.##");	//$NON-NLS-1$

	///////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////

	private Double					_numSelection;
	/**
	 * Both bounds are null or both are set, since setIntervalSelection stores them only as a pair;
	 * refreshChart relies on this when it reads _intervalEnd.
	 */
	private Double					_intervalStart;
	private Double					_intervalEnd;
	private double[]				_alternativesMeasures;

	private ValueMarker				_numMarker;
	private IntervalMarker			_intervalMarker;
	private List<ValueMarker>		_alternativesMarkers;

	///////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////

	public NumericDomainChart(IDomain domain, Composite parent, int width, int height, int style)
	{
		_domain = domain;
		// Must be set before refreshChart runs, because its loop over the measures would fail on a
		// null array.
		_alternativesMeasures = new double[0];
		_alternativesMarkers = new LinkedList<ValueMarker>();

		// The chart has to exist before refreshChart, which works on its plot; the composite that
		// shows it comes after.
		_chart = createChart();
		refreshChart();

		_chartComposite = new ChartComposite(parent, style, _chart, true);
		_chartComposite.setSize(width, height);
		_chartComposite.setBounds(-1, -1, width, height);
	}

	///////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////

	private JFreeChart createChart()
	{
		JFreeChart result = ChartFactory.createXYLineChart(null, // Title
				"", // x-axis label //$NON-NLS-1$
				"", // y-axis label //$NON-NLS-1$
				new XYSeriesCollection(), // data
				PlotOrientation.VERTICAL, false, // create legend?
				true, // generate tooltips?
				false // generate URLs?
				);

		result.setBackgroundPaint(Color.white);
		XYPlot xyplot = (XYPlot) result.getPlot();
		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.lightGray);
		xyplot.setRangeGridlinePaint(Color.lightGray);
		// The top at 1.1 leaves room above the membership level of 1.
		xyplot.getRangeAxis().setRange(0d, 1.1d);
		// Series 0 is the only series refreshChart ever puts in the dataset, the domain itself.
		xyplot.getRenderer(0).setSeriesStroke(0, new BasicStroke(2f));
		xyplot.getRenderer(0).setSeriesPaint(0, Color.blue);

		return result;
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	/**
	 * Draws the domain and sets the axis. With range, the axis spans the limits; without, it
	 * spans 0 and the marked values. Either way it is padded by a tenth of its width (1 when that
	 * is 0).
	 */
	@Override
	public void refreshChart()
	{
		boolean limited = false;
		double lower = 0d;
		double upper = 0d;

		if (_domain instanceof NumericDomain)
		{
			limited = ((NumericDomain) _domain).getInRange();
			lower = ((NumericDomain) _domain).getMin();
			upper = ((NumericDomain) _domain).getMax();
		}
		else if (_domain instanceof IntervalNumericDomain)
		{
			limited = ((IntervalNumericDomain) _domain).getInRange();
			lower = ((IntervalNumericDomain) _domain).getMin();
			upper = ((IntervalNumericDomain) _domain).getMax();
		}

		// Without a range the axis starts from 0 on both ends, so 0 is always shown; the marked
		// values then only widen it.
		double min = limited ? lower : 0d;
		double max = limited ? upper : 0d;
		List<Double> values = new LinkedList<Double>();
		if (_numSelection != null)
			values.add(_numSelection);
		if (_intervalStart != null)
		{
			values.add(_intervalStart);
			values.add(_intervalEnd);
		}
		for (double measure : _alternativesMeasures)
			values.add(measure);
		for (Double value : values)
		{
			min = Math.min(min, value);
			max = Math.max(max, value);
		}

		// For limits [2, 8] and a selection of 10: min 2, max 10, pad 0.8, axis [1.2, 10.8]. With
		// nothing to span, such as no range and no marks, the pad becomes 1 and the axis [-1, 1].
		double pad = (max - min) / 10d;
		if (pad == 0d)
			pad = 1d;

		XYSeriesCollection dataset = new XYSeriesCollection();
		if (_domain != null)
		{
			XYSeries series = new XYSeries(_domain.toString(), false, true);
			if (limited)
			{
				// A limited domain is drawn as a rectangle of height 1 with vertical edges at its
				// limits.
				series.add(lower, 0d);
				series.add(lower, 1d);
				series.add(upper, 1d);
				series.add(upper, 0d);
			}
			else
			{
				// An unlimited domain is a flat line at 1 ending at the same padded ends as the
				// axis, so it fills the visible width.
				series.add(min - pad, 1d);
				series.add(max + pad, 1d);
			}
			dataset.addSeries(series);
		}

		XYPlot xyplot = _chart.getXYPlot();
		xyplot.setDataset(dataset);
		xyplot.getDomainAxis().setRange(min - pad, max + pad);
	}

	/**
	 * Marks a value; null removes the mark.
	 */
	public void setNumSelection(Double value)
	{
		XYPlot xyplot = _chart.getXYPlot();
		if (_numMarker != null)
			xyplot.removeDomainMarker(_numMarker);
		_numMarker = null;
		_numSelection = value;

		if (value != null)
		{
			_numMarker = new ValueMarker(value);
			_numMarker.setPaint(Color.red);
			_numMarker.setStroke(new BasicStroke(2f));
			_numMarker.setLabel(FORMAT.format(value));
			_numMarker.setLabelOffset(new RectangleInsets(15d, 5d, 0, 0));
			xyplot.addDomainMarker(_numMarker);
		}
		refreshChart();
	}

	/**
	 * Marks the interval [start, end]; a null bound removes the mark.
	 */
	public void setIntervalSelection(Double start, Double end)
	{
		XYPlot xyplot = _chart.getXYPlot();
		if (_intervalMarker != null)
			xyplot.removeDomainMarker(_intervalMarker, Layer.BACKGROUND);
		_intervalMarker = null;
		_intervalStart = null;
		_intervalEnd = null;

		if ((start != null) && (end != null))
		{
			_intervalStart = start;
			_intervalEnd = end;
			_intervalMarker = new IntervalMarker(start, end);
			_intervalMarker.setPaint(Color.red);
			_intervalMarker.setAlpha(0.4f);
			_intervalMarker.setLabel("[" + FORMAT.format(start) + ", " + FORMAT.format(end) + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			_intervalMarker.setLabelOffset(new RectangleInsets(15d, 5d, 0, 0));
			xyplot.addDomainMarker(_intervalMarker, Layer.BACKGROUND);
		}
		refreshChart();
	}

	/**
	 * Marks each measure with a line of its color, named names[i]. Earlier marks are removed.
	 */
	public void displayAlternatives(String[] names, double[] measures, Color[] colors)
	{
		XYPlot xyplot = _chart.getXYPlot();
		for (ValueMarker marker : _alternativesMarkers)
			xyplot.removeDomainMarker(marker);
		_alternativesMarkers.clear();
		// A copy, so later changes to the caller's array do not alter what refreshChart reads.
		_alternativesMeasures = measures.clone();

		// The loop runs over names, so measures and colors need at least as many entries; a null
		// color falls back to black.
		for (int i = 0; i < names.length; i++)
		{
			ValueMarker marker = new ValueMarker(measures[i]);
			marker.setPaint((colors[i] != null) ? colors[i] : Color.black);
			marker.setStroke(new BasicStroke(2f));
			marker.setLabel(names[i]);
			// Each label sits 15 lower than the previous one so the names of close measures do not
			// overlap.
			marker.setLabelOffset(new RectangleInsets(15d * (i + 1), 5d, 0, 0));
			xyplot.addDomainMarker(marker);
			_alternativesMarkers.add(marker);
		}
		refreshChart();
	}
}
