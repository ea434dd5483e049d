package miriro.rcp.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.IMembershipFunction;
import miriro.valuation.domain.fuzzyset.Label;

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

/**
 * One line per label of a fuzzy set, its trapezoid (a,0)(b,1)(c,1)(d,0) drawn over [0,1]. While
 * labels are selected they are drawn thick and the others grey. A null domain draws an empty chart.
 */
public class FuzzySetChart extends DomainChart
{

	///////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////

	/**
	 * First and last selected label index. An empty range (from > to, or from < 0) selects none.
	 */
	private int						_selectionFrom;
	private int						_selectionTo;
	private List<ValueMarker>		_alternativesMarkers;

	///////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////

	public FuzzySetChart(FuzzySet domain, Composite parent, int width, int height, int style)
	{
		_domain = domain;
		_selectionFrom = -1;
		_selectionTo = -1;
		_alternativesMarkers = new LinkedList<ValueMarker>();

		_chart = createChart(createDataset());
		setRenderer();

		_chartComposite = new ChartComposite(parent, style, _chart, true);
		_chartComposite.setSize(width, height);
		_chartComposite.setBounds(-1, -1, width, height);
	}

	///////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////

	private JFreeChart createChart(XYSeriesCollection xySeriesCollection)
	{
		JFreeChart result = ChartFactory.createXYLineChart(null, // Title
				"", // x-axis label //$NON-NLS-1$
				"", // y-axis label //$NON-NLS-1$
				xySeriesCollection, // data
				PlotOrientation.VERTICAL, true, // create legend?
				true, // generate tooltips?
				false // generate URLs?
				);

		result.setBackgroundPaint(Color.white);
		XYPlot xyplot = (XYPlot) result.getPlot();
		xyplot.setBackgroundPaint(Color.white);
		xyplot.setDomainGridlinePaint(Color.lightGray);
		xyplot.setRangeGridlinePaint(Color.lightGray);

		// Label semantics live on [0,1]. The range axis leaves room above the cores.
		xyplot.getDomainAxis().setRange(0d, 1d);
		xyplot.getRangeAxis().setRange(0d, 1.1d);

		return result;
	}

	private XYSeriesCollection createDataset()
	{
		XYSeriesCollection dataset = new XYSeriesCollection();

		if (_domain != null)
		{
			for (Label label : ((FuzzySet) _domain).getLabels())
			{
				IMembershipFunction semantic = label.getSemantic();
				// No sorting, so a vertical side (a == b) keeps its two points in order.
				XYSeries series = new XYSeries(label.getName(), false, true);
				series.add(semantic.getCoverage().getMin(), 0d);
				series.add(semantic.getCenter().getMin(), 1d);
				series.add(semantic.getCenter().getMax(), 1d);
				series.add(semantic.getCoverage().getMax(), 0d);
				dataset.addSeries(series);
			}
		}

		return dataset;
	}

	private boolean isSelected(int pos)
	{
		return (pos >= _selectionFrom) && (pos <= _selectionTo);
	}

	/**
	 * Strokes and colors depend on the selection, so they are set again after every change of
	 * dataset or selection.
	 */
	private void setRenderer()
	{
		XYPlot xyplot = (XYPlot) _chart.getPlot();
		XYItemRenderer renderer = xyplot.getRenderer(0);
		boolean selection = (_selectionFrom >= 0) && (_selectionFrom <= _selectionTo);

		for (int i = 0; i < xyplot.getSeriesCount(); i++)
		{
			if (selection && !isSelected(i))
			{
				renderer.setSeriesStroke(i, new BasicStroke(1f));
				renderer.setSeriesPaint(i, Color.lightGray);
			}
			else
			{
				renderer.setSeriesStroke(i, new BasicStroke(selection ? 3f : 1.5f));
				renderer.setSeriesPaint(i, getRGB(i));
			}
		}
	}

	/**
	 * The middle of the core [b,c] of the label at pos.
	 */
	private double getCore(int pos)
	{
		IMembershipFunction semantic = ((FuzzySet) _domain).getLabel(pos).getSemantic();
		return (semantic.getCenter().getMin() + semantic.getCenter().getMax()) / 2d;
	}

	/**
	 * Same colors as SensitivityAnalysisChart: they depend only on the position. LHChart colors its
	 * levels with them too.
	 */
	static Color getRGB(int pos)
	{
		int r = (63 * (pos + 1)) % 255;
		int g = (107 * (pos + 2)) % 255;
		int b = (217 * (pos + 3)) % 255;
		return new Color(r, g, b);
	}

	///////////////////////////////////////////////
	// Protected Methods
	///////////////////////////////////////////////

	/**
	 * Selects the labels from..to, both included.
	 */
	protected void setSelectionRange(int from, int to)
	{
		_selectionFrom = from;
		_selectionTo = to;
		setRenderer();
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	@Override
	public void refreshChart()
	{
		_chart.getXYPlot().setDataset(createDataset());
		setRenderer();
	}

	/**
	 * Highlights the label at pos; -1 clears the highlight.
	 */
	public void setSelection(int pos)
	{
		setSelectionRange(pos, pos);
	}

	/**
	 * Marks each 2-tuple (s_pos[i], alpha[i]) on the domain axis with a line named names[i]: at the
	 * core of s_pos, moved by |alpha| of the way towards the core of the next label on the side of
	 * alpha. On a uniform set that is Delta^-1 / g. Earlier markers are removed.
	 */
	public void displayAlternatives(String[] names, int[] pos, double[] alpha)
	{
		XYPlot xyplot = _chart.getXYPlot();

		for (ValueMarker marker : _alternativesMarkers)
		{
			xyplot.removeDomainMarker(marker);
		}
		_alternativesMarkers.clear();

		if (_domain == null)
			return;

		int g = ((FuzzySet) _domain).cardinality() - 1;
		for (int i = 0; i < names.length; i++)
		{
			int next = (alpha[i] < 0) ? pos[i] - 1 : pos[i] + 1;
			double x = getCore(pos[i]);
			if ((next >= 0) && (next <= g))
				x += Math.abs(alpha[i]) * (getCore(next) - x);
			ValueMarker marker = new ValueMarker(x);
			marker.setPaint(getRGB(i));
			marker.setStroke(new BasicStroke(2f));
			marker.setLabel(names[i]);
			// Offsets grow with i, so the names of close markers do not overlap.
			marker.setLabelOffset(new RectangleInsets(15d * (i + 1), 5d, 0, 0));
			xyplot.addDomainMarker(marker);
			_alternativesMarkers.add(marker);
		}
	}
}
