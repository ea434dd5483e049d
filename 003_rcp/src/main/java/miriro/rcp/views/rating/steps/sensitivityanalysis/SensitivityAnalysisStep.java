/*
 * Runs the rating method's sensitivity analysis once and shows the result as a criteria weight
 * table beside a chart for one criterion. create builds the widgets and hides the panel; activate
 * shows it and, while no result is stored, calls sensitivityAnalysis, which asks the view's Method
 * for a two-part result, fills the table and draws the chart. refreshChart disposes the chart and
 * builds a new one whenever the table selection changes, the checkbox is toggled or the chart area
 * is resized. The spinner moves the weight marker in place while the checkbox is checked, and
 * clear drops the stored result so the next activate computes it again.
 */
package miriro.rcp.views.rating.steps.sensitivityanalysis;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.SensitivityAnalysisChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class contains the implementation of SensitivityAnalysisStep.
 */
public class SensitivityAnalysisStep extends Step {

	private static final String DESCRIPTION = Messages.SensitivityAnalysis;

	/** This attribute contains topsis results. */
	private Map<String, Object> _topsisMaps = null;

	/** This attribute contains sensitvity analysis results. */
	private Map<String, Object> _sensitivityAnalysisMap = null;

	/**
	 * Tab folder given to the constructor and used only later, when create builds the panel inside
	 * it.
	 */
	private CTabFolder _container;

	private Composite _sensitivityAnalysisPanel;

	/** Sensitivity analysis chart displaying the results. */
	private SensitivityAnalysisChart _sensitivityAnalysisChart;

	/** Chart composite listener. */
	private ControlAdapter _controlListener = null;

	/** Selected global weight on spinner. */
	private Double _weightSelection = -1.;

	/** Selected criterion. */
	private ProblemElement _selectedCriterion = null;

	/**
	 * Constructor.
	 * <li>Calls Step constructor</li>
	 */
	private SensitivityAnalysisStep() {
		super("Sensitivity analysis", DESCRIPTION);
		// Stays null until the first refreshChart, which is why removeChart checks it before
		// disposing.
		_sensitivityAnalysisChart = null;
	}

	/** Criteria weights content provider. */
	private IStructuredContentProvider criteriaWeightsProvider = new IStructuredContentProvider() {
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			return;
		}

		@Override
		public void dispose() {
			return;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// A null input yields a null element array.
			if (inputElement == null)
				return null;
			// The input is the "Criteria weight" entry of the TOPSIS results, mapping each
			// criterion to its weight.
			Map<ProblemElement, Object> map = (Map<ProblemElement, Object>) inputElement;
			List<ProblemElement> keys = new LinkedList<ProblemElement>(map.keySet());
			// Sorting by the natural order of ProblemElement fixes the row order, the same order
			// refreshChart uses to pick its default criterion.
			Collections.sort(keys);
			Object[] result = new Object[keys.size()];
			int keyCounter = 0;
			for (ProblemElement key : keys) {
				// Each row is a two-entry array {criterion, weight}; MyColumnLabelProvider reads
				// it by column index and the selection listener reads entry 0.
				Object[] element = new Object[2];
				element[0] = key;
				element[1] = map.get(key);
				result[keyCounter++] = element;
			}
			return result;
		}
	};

	/** Criteria with weights table view. */
	private TableViewer _criteriaWeightsTableViewer;

	/** Chart composite. */
	private Composite _chartComposite;

	/** Displays selected global weight button. */
	private Button _displaySelectedWeightButton;

	/**
	 * Creates SensitivityAnalysisStep.
	 * 
	 * @param viewPart
	 *            {@link RatingView} of this step
	 */
	public SensitivityAnalysisStep(RatingView viewPart, CTabFolder container) {
		// The private constructor sets the step name and description before the view and container
		// are stored.
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		// The cast below relies on createPanel giving _panel a GridLayout with the requested
		// single column.
		createPanel(_viewPart, _container, 1);
		GridLayout layout = (GridLayout) _panel.getLayout();

		// set here your margins
		layout.marginLeft = 20;
		layout.marginRight = 15;
		layout.marginBottom = 15;
		layout.marginTop = 20;

		createViews(1);

		// Kept hidden until activate makes it visible.
		_panel.setVisible(false);
	}

	/**
	 * Creates table views and other components.
	 */
	private void createViews(int size) {
		// create the main panel
		_sensitivityAnalysisPanel = new Composite(_panel, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		_sensitivityAnalysisPanel.setLayoutData(gridData);

		final GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		_sensitivityAnalysisPanel.setLayout(layout);

		createViews();
	}

	/**
	 * Creates table views and other components.
	 */
	private void createViews() {
		Composite composite = new Composite(_sensitivityAnalysisPanel, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Two columns: the weights table on the left, the chart area on the right.
		composite.setLayout(new GridLayout(2, false));

		// create tables
		createWeightsTable(composite);

		// create result chart
		createChart(composite);
	}

	/**
	 * Creates result chart.
	 * 
	 * @param composite
	 *            parent composite
	 */
	private void createChart(Composite composite) {
		Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two equal columns: the chart spans both, with the spinner and the checkbox side by side
		// beneath it.
		comp.setLayout(new GridLayout(2, true));

		_chartComposite = new Composite(comp, SWT.NONE);
		_chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Spinner spinner = new Spinner(comp, SWT.BORDER);
		// Arguments are selection 500, minimum 0, maximum 1000, 3 digits, increment 1, page 1, so
		// the spinner shows 0.500 within 0.000 to 1.000 in steps of 0.001.
		spinner.setValues(500, 0, 1000, 3, 1, 1);
		spinner.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selection = ((Spinner) e.getSource()).getSelection();
				// The raw integer is scaled by 1000, so a spinner value of 750 becomes a weight of
				// 0.75.
				_weightSelection = (selection) / 1000.;
				// With the checkbox unchecked the value is only stored; refreshChart applies it
				// once the marker is shown.
				if (_displaySelectedWeightButton.getSelection())
					_sensitivityAnalysisChart.setWeightSelection(_weightSelection);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		spinner.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 1, 1));

		_displaySelectedWeightButton = new Button(comp, SWT.CHECK);
		_displaySelectedWeightButton.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 1, 1));
		_displaySelectedWeightButton.setText("Display selected weight");
		_displaySelectedWeightButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A full rebuild lets refreshChart add or remove the marker according to the new
				// checkbox state.
				refreshChart();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Customized column label provider showing one entry of a table row.
	 */
	class MyColumnLabelProvider extends ColumnLabelProvider {
		/**
		 * Index of the row entry displayed by this label provider.
		 */
		int column;

		/**
		 * Constructor of dedicated label provider.
		 * 
		 * @param column
		 *            - {@link #column}
		 */
		public MyColumnLabelProvider(int column) {
			this.column = column;
		}

		@Override
		public String getText(Object element) {
			// The element is a row array from the content provider, and column selects the
			// criterion (0) or the weight (1).
			Object v = ((Object[]) element)[column];
			if (v instanceof ProblemElement) {
				// The id is cut at its first "[", every "*" becomes "C" and "R and D" becomes
				// "R&D"; for example "Price*[x]" is shown as "PriceC".
				return ((ProblemElement) v).getId().split("\\[")[0].replace("*", "C").replace("R and D", "R&D");
			} else if (v instanceof String) {
				return (String) v;
			} else if (v instanceof TrapezoidalMembershipFunction) {
				Double coverageMin = ((TrapezoidalMembershipFunction) v).getCoverage().getMin();
				Double coreMin = ((TrapezoidalMembershipFunction) v).getCenter().getMin();
				Double coreMax = ((TrapezoidalMembershipFunction) v).getCenter().getMax();
				Double coverageMax = ((TrapezoidalMembershipFunction) v).getCoverage().getMax();
				// The four trapezoid points are printed in order coverage min, core min, core max,
				// coverage max; "0.00#" keeps two to three decimals, so 0.5 prints as "0.50" and
				// 0.1234 as "0.123".
				DecimalFormat df = new DecimalFormat("0.00#");
				return "(" + df.format(coverageMin) + "," + df.format(coreMin) + "," + df.format(coreMax) + ","
						+ df.format(coverageMax) + ")";
			} else if (v instanceof Double) {
				DecimalFormat df = new DecimalFormat("0.00#");
				return df.format(v);
			} else {
				// Any other value type leaves the cell without text.
				return null;
			}
		}
	}

	/**
	 * This method creates table displaying criteria with weights.
	 * 
	 * @param container
	 *            parent container
	 */
	private void createWeightsTable(Composite container) {
		_criteriaWeightsTableViewer = new TableViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = _criteriaWeightsTableViewer.getTable();
		// The table does not grab horizontal space, so the chart column takes the remaining width.
		table.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// These widths only last until packTables sizes the columns to their content after the
		// input is set.
		createColumn(_criteriaWeightsTableViewer, "Criterion", 325, new MyColumnLabelProvider(0));
		createColumn(_criteriaWeightsTableViewer, "Weight", 100, new MyColumnLabelProvider(1));
		_criteriaWeightsTableViewer.setContentProvider(criteriaWeightsProvider);
		_criteriaWeightsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected row counts, even if several are selected.
				StructuredSelection selection = (StructuredSelection) _criteriaWeightsTableViewer.getSelection();
				if (selection.isEmpty()) {
					_selectedCriterion = null;
				} else {
					// Entry 0 of the row array is the criterion.
					_selectedCriterion = (ProblemElement) ((Object[]) selection.getFirstElement())[0];
				}
				// An empty selection makes refreshChart fall back to its default criterion.
				refreshChart();
			}
		});

	}

	/**
	 * Creates table column with given properties.
	 * 
	 * @param viewer
	 *            {@link TableViewer} to setup column in
	 * @param title
	 *            column title
	 * @param width
	 *            column width
	 * @param clp
	 *            column label provider
	 * @return created table column
	 */
	private TableViewerColumn createColumn(TableViewer viewer, String title, int width, ColumnLabelProvider clp) {
		final TableViewerColumn result = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = result.getColumn();
		column.setText(title);
		column.setMoveable(false);
		// Users cannot drag the width, but packTable still changes it programmatically.
		column.setResizable(false);
		column.setWidth(width);
		result.setLabelProvider(clp);
		return result;
	}

	/**
	 * Sets the input for criteria table viewer.
	 */
	private void setCriteriaTableValues() {
		// Needs _topsisMaps, so it may only run after sensitivityAnalysis has stored the method's
		// result.
		_criteriaWeightsTableViewer.setInput(_topsisMaps.get("Criteria weight"));
	}

	/**
	 * Packs tables to optimal size.
	 */
	private void packTables() {
		packTable(_criteriaWeightsTableViewer);
	}

	/**
	 * Packs all table columns.
	 * 
	 * @param tv
	 *            {@link TableViewer}
	 */
	private void packTable(TableViewer tv) {
		for (TableColumn c : tv.getTable().getColumns()) {
			// Each column is fitted to its header and cell text, replacing the width set in
			// createColumn.
			c.pack();
		}
	}

	@Override
	public void clear() {
		// The stored results are dropped too, so the next activate computes them again.
		_completed = false;
		// The table and chart keep showing the old data until activate runs the analysis again.
		_sensitivityAnalysisMap = null;
		_viewPart.modifyState();
	}

	/**
	 * Executes sensitivity analysis calculations. Displays sensitivity analysis results on chart.
	 */
	private void sensitivityAnalysis() {
		Method method = _viewPart.getMethod();
		// The method is expected to return an array holding the TOPSIS maps at index 0 and the
		// sensitivity maps at index 1.
		Object[] result = (Object[]) method.step(_name, _problem);
		_topsisMaps = (Map<String, Object>) result[0];
		_sensitivityAnalysisMap = (Map<String, Object>) result[1];
		// The step counts as completed exactly when the method returned sensitivity results.
		if (_sensitivityAnalysisMap != null) {
			_completed = true;
		} else {
			_completed = false;
		}

		setCriteriaTableValues();
		packTables();

		// The marker value goes back to 0.5, the spinner's initial value, while the spinner itself
		// keeps its current position.
		_weightSelection = 0.5;
		refreshChart();

		_viewPart.modifyState();
	}

	/**
	 * Removes chart composite from this step.
	 */
	private void removeChart() {
		if (_sensitivityAnalysisChart != null) {
			// Disposing the old chart's composite keeps charts from piling up inside
			// _chartComposite on each refresh.
			_sensitivityAnalysisChart.getChartComposite().dispose();
		}
	}

	/**
	 * Recreates the chart for the selected criterion.
	 */
	private void refreshChart() {
		removeChart();

		// The new chart is built at the chart area's current size, so a resize needs a rebuild.
		Point size = _chartComposite.getSize();

		Map<ProblemElement, Double> min = null;
		Map<ProblemElement, Double> max = null;
		Double weight = null;
		ProblemElement criterion;
		String name = null;
		// Without results the chart is still built, with a null name, null bounds and a null
		// weight.
		if (_sensitivityAnalysisMap != null) {
			// Outer keys are criteria; each inner map holds the lower (or, below, upper) TOPSIS
			// values keyed by problem element.
			Map<ProblemElement, Map<ProblemElement, Double>> lowerTOPSIS = (Map<ProblemElement, Map<ProblemElement, Double>>) _sensitivityAnalysisMap.get("Criteria lower TOPSIS");
			Map<ProblemElement, Map<ProblemElement, Double>> upperTOPSIS = (Map<ProblemElement, Map<ProblemElement, Double>>) _sensitivityAnalysisMap.get("Criteria upper TOPSIS");
			if (_selectedCriterion != null) {
				criterion = _selectedCriterion;
			} else {
				List<ProblemElement> criteria = new LinkedList<ProblemElement>(lowerTOPSIS.keySet());
				Collections.sort(criteria);
				// Without a table selection, the fifth criterion in sorted order is charted, or
				// the last one when there are fewer than five.
				criterion = criteria.get(Math.min(4, criteria.size() - 1));
			}
			// The title uses the same id cleanup as the table's criterion column.
			name = criterion.getId().split("\\[")[0].replace("*", "C").replace("R and D", "R&D");
			min = lowerTOPSIS.get(criterion);
			max = upperTOPSIS.get(criterion);
			Map<ProblemElement, Double> cw = (Map<ProblemElement, Double>) _topsisMaps.get("Criteria weight");
			weight = cw.get(criterion);
		}

		_sensitivityAnalysisChart = new SensitivityAnalysisChart(name, min, max, weight, _chartComposite, size.x,
				size.y, SWT.BORDER);
		// add control adapter
		if (_controlListener == null) {
			_controlListener = new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					refreshChart();
				}
			};
			_chartComposite.addControlListener(_controlListener);
		}

		// The marker appears only while the checkbox is checked; passing null takes it off the new
		// chart.
		if (_displaySelectedWeightButton.getSelection()) {
			_sensitivityAnalysisChart.setWeightSelection(_weightSelection);
		} else {
			_sensitivityAnalysisChart.setWeightSelection(null);
		}
	}

	@Override
	public void activate() {
		_panel.setVisible(true);
		// The analysis runs only on the first activation and again after clear has dropped the
		// stored result.
		if (_sensitivityAnalysisMap == null)
			sensitivityAnalysis();
	}

}
