/*
 * Runs the current method's oil classification step and shows the results for each alternative in
 * a wide table. Below that table sit a small reference table of class thresholds and a chart of
 * the results domain. create() builds the hidden panel, and activate() calls classifyOil(), which
 * fetches the results, resolves the domain through getDomain(), fills _classify, draws the chart
 * and then shows the panel. Selecting a results row stores that alternative's attributes in _item,
 * rebuilds the threshold rows so the matching class is flagged, and redraws the chart with the
 * alternative's features. The fields _domain and _item are shared state: getDomain() writes
 * _domain, and obtainClassify() and setChart() read the fields rather than their parameters.
 */
package miriro.rcp.views.rating.steps.classifyoil;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.classifyoil.providers.AlternativeLabelProvider;
import miriro.rcp.views.rating.steps.classifyoil.providers.ClassifyContentProvider;
import miriro.rcp.views.rating.steps.classifyoil.providers.ClassifyLabelProvider;
import miriro.rcp.views.rating.steps.classifyoil.providers.StringLabelProvider;
import miriro.rcp.views.rating.steps.classifyoil.providers.ValuationLabelProvider;
import miriro.rcp.views.rating.steps.classifyoil.providers.ViewerContentProvider;
import miriro.valuation.Interval;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.Valuation;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ClassifyOilStep extends Step {

	/**
	 * Passed to the superclass constructor as the step's description.
	 */
	private static final String DESCRIPTION = "Clasificar aceite";

	private TableViewer _tableViewer;
	private Table _table;
	
	/**
	 * The chart currently drawn inside _chartView, replaced on every setChart call that finds a
	 * chartable domain.
	 */
	private DomainChart _chart; 
	/**
	 * Results domain last resolved by getDomain(); null when the method offers none or the lookup
	 * fails.
	 */
	private IDomain _domain;
	private Composite _chartView;

	private TableViewerColumn _tableViewerAlternativeColumn;
	private TableColumn _tableAlternativeColumn;

	private TableViewerColumn _tableViewerClassColumn;
	private TableColumn _tableClassColumn;

	private TableViewerColumn _tableViewerMethodColumn;
	private TableColumn _tableMethodColumn;

	private TableViewerColumn _tableViewerNegativeFeaturesColumn;
	private TableColumn _tableNegativeFeaturesColumn;

	private TableViewerColumn _tableViewerF1Column;
	private TableColumn _tableF1Column;

	private TableViewerColumn _tableViewerF2Column;
	private TableColumn _tableF2Column;

	private TableViewerColumn _tableViewerF3Column;
	private TableColumn _tableF3Column;

	private TableViewerColumn _tableViewerF4Column;
	private TableColumn _tableF4Column;

	private TableViewerColumn _tableViewerF5Column;
	private TableColumn _tableF5Column;

	private TableViewerColumn _tableViewerF6Column;
	private TableColumn _tableF6Column;

	private TableViewerColumn _tableViewerPositiveFeaturesColumn;
	private TableColumn _tablePositiveFeaturesColumn;

	private TableViewerColumn _tableViewerF7Column;
	private TableColumn _tableF7Column;

	private TableViewerColumn _tableViewerF8Column;
	private TableColumn _tableF8Column;

	private TableViewerColumn _tableViewerF9Column;
	private TableColumn _tableF9Column;

	private Label _debug;

	private CTabFolder _container;
	
	/**
	 * Resize listener that redraws the chart at the new size; it is null whenever no listener is
	 * registered.
	 */
	private ControlAdapter _controlListener;

	/**
	 * Results returned by the method step, keyed by problem element; each value maps attribute
	 * names such as "Class", "Negative features" and "Positive features" to values.
	 */
	private Map<ProblemElement, Map<String, Object>> _input;
	/**
	 * Attributes of the alternative selected in the results table, or null when nothing usable is
	 * selected.
	 */
	private Map<String, Object> _item;

	private Composite _resultsPanel;

	private Composite _classifyView;

	private TableViewer _classifyViewer;

	private Table _classifyTable;

	private TableViewerColumn _classifyViewerClassViewerColumn;

	private TableColumn _classifyViewerClassColumn;

	private TableViewerColumn _classifyViewerMaxNFViewerColumn;

	private TableColumn _classifyViewerMaxNFColumn;

	private TableViewerColumn _classifyViewerFruityViewerColumn;

	private TableColumn _classifyViewerFruityColumn;

	/**
	 * Five rows of four strings each: class name, maximum negative feature condition, fruity
	 * median condition, and "true" or "false" for whether the row matches the selected
	 * alternative.
	 */
	private String[][] _classify;

	/**
	 * Fixes the step name and description; only the public constructor below is used from outside.
	 */
	private ClassifyOilStep() {
		super("Clasificate oil", DESCRIPTION);
	}

	/**
	 * Stores the owning view and tab folder only; no widgets exist until create() is called.
	 */
	public ClassifyOilStep(RatingView viewPart, CTabFolder container) {
		this();

		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		// Builds the step panel in the tab folder with one grid column, then widens its margins.
		createPanel(_viewPart, _container,1);

		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 15;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		createViews(1);

		// Kept hidden until activate() has results to show.
		_panel.setVisible(false);
	}

	/**
	 * Stacks the results table above the classification view inside a zero-margin, zero-spacing
	 * container.
	 */
	private void createViews(int size) {
		_resultsPanel = new Composite(_panel, SWT.NONE);
		GridData gd__resultsPanel = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		_resultsPanel.setLayoutData(gd__resultsPanel);
		GridLayout gl__resultsPanel = new GridLayout(1, false);
		gl__resultsPanel.marginTop = 0;
		gl__resultsPanel.marginBottom = 0;
		gl__resultsPanel.marginLeft = 0;
		gl__resultsPanel.marginRight = 0;
		gl__resultsPanel.verticalSpacing = 0;
		gl__resultsPanel.marginWidth = 0;
		gl__resultsPanel.marginHeight = 0;
		gl__resultsPanel.horizontalSpacing = 0;
		_resultsPanel.setLayout(gl__resultsPanel);
		
		createClassifyTable();
		createClassifyView();
		
	}

	private void createClassifyTable() {
		Composite container = new Composite(_resultsPanel, SWT.NONE);
		GridData gd__container = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		// The results table gets a fixed 180 pixel height, so the classification view and chart
		// below take the remaining vertical space.
		gd__container.heightHint = 180;
		gd__container.verticalIndent = 0;
		container.setLayoutData(gd__container);
		GridLayout gl__container = new GridLayout(1, false);
		gl__container.marginTop = 0;
		gl__container.marginLeft = 0;
		gl__container.marginRight = 0;
		gl__container.marginBottom = 10;
		gl__container.verticalSpacing = 0;
		gl__container.marginWidth = 0;
		gl__container.marginHeight = 0;
		gl__container.horizontalSpacing = 0;
		container.setLayout(gl__container);

		_tableViewer = new TableViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		_table = _tableViewer.getTable();
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		_table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// The alternative column has its own provider; the other columns read positions 1 to 13 of
		// the row through index-based providers.
		_tableViewerAlternativeColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableAlternativeColumn = _tableViewerAlternativeColumn.getColumn();
		_tableAlternativeColumn.setWidth(125);
		_tableAlternativeColumn.setText("Alternative");
		// Index 1 holds the class and index 2 the method; indices 3 to 13 hold valuations shown by
		// ValuationLabelProvider.
		_tableViewerAlternativeColumn.setLabelProvider(new AlternativeLabelProvider());

		_tableViewerClassColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableClassColumn = _tableViewerClassColumn.getColumn();
		_tableClassColumn.setWidth(125);
		_tableClassColumn.setText("Class");
		_tableViewerClassColumn.setLabelProvider(new StringLabelProvider(1));

		_tableViewerMethodColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableMethodColumn = _tableViewerMethodColumn.getColumn();
		_tableMethodColumn.setWidth(125);
		_tableMethodColumn.setText("CM");
		_tableViewerMethodColumn.setLabelProvider(new StringLabelProvider(2));

		_tableViewerNegativeFeaturesColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableNegativeFeaturesColumn = _tableViewerNegativeFeaturesColumn.getColumn();
		_tableNegativeFeaturesColumn.setWidth(125);
		_tableNegativeFeaturesColumn.setText("Max. NF");
		_tableViewerNegativeFeaturesColumn.setLabelProvider(new ValuationLabelProvider(3));

		_tableViewerF1Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF1Column = _tableViewerF1Column.getColumn();
		_tableF1Column.setWidth(125);
		_tableF1Column.setText("NF (f1)");
		_tableViewerF1Column.setLabelProvider(new ValuationLabelProvider(4));

		_tableViewerF2Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF2Column = _tableViewerF2Column.getColumn();
		_tableF2Column.setWidth(125);
		_tableF2Column.setText("NF (f2)");
		_tableViewerF2Column.setLabelProvider(new ValuationLabelProvider(5));

		_tableViewerF3Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF3Column = _tableViewerF3Column.getColumn();
		_tableF3Column.setWidth(125);
		_tableF3Column.setText("NF (f3)");
		_tableViewerF3Column.setLabelProvider(new ValuationLabelProvider(6));

		_tableViewerF4Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF4Column = _tableViewerF4Column.getColumn();
		_tableF4Column.setWidth(125);
		_tableF4Column.setText("NF (f4)");
		_tableViewerF4Column.setLabelProvider(new ValuationLabelProvider(7));

		_tableViewerF5Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF5Column = _tableViewerF5Column.getColumn();
		_tableF5Column.setWidth(125);
		_tableF5Column.setText("NF (f5)");
		_tableViewerF5Column.setLabelProvider(new ValuationLabelProvider(8));

		_tableViewerF6Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF6Column = _tableViewerF6Column.getColumn();
		_tableF6Column.setWidth(125);
		_tableF6Column.setText("NF (f6)");
		_tableViewerF6Column.setLabelProvider(new ValuationLabelProvider(9));

		_tableViewerPositiveFeaturesColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tablePositiveFeaturesColumn = _tableViewerPositiveFeaturesColumn.getColumn();
		_tablePositiveFeaturesColumn.setWidth(125);
		_tablePositiveFeaturesColumn.setText("Max. PF");
		_tableViewerPositiveFeaturesColumn.setLabelProvider(new ValuationLabelProvider(10));

		_tableViewerF7Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF7Column = _tableViewerF7Column.getColumn();
		_tableF7Column.setWidth(125);
		_tableF7Column.setText("PF (f7)");
		_tableViewerF7Column.setLabelProvider(new ValuationLabelProvider(11));

		_tableViewerF8Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF8Column = _tableViewerF8Column.getColumn();
		_tableF8Column.setWidth(125);
		_tableF8Column.setText("PF (f8)");
		_tableViewerF8Column.setLabelProvider(new ValuationLabelProvider(12));

		_tableViewerF9Column = new TableViewerColumn(_tableViewer, SWT.NONE);
		_tableF9Column = _tableViewerF9Column.getColumn();
		_tableF9Column.setWidth(125);
		_tableF9Column.setText("PF (f9)");
		_tableViewerF9Column.setLabelProvider(new ValuationLabelProvider(13));

		// Lets the label providers supply cell tooltips; NO_RECREATE reuses the tooltip while the
		// pointer stays over the same cell.
		ColumnViewerToolTipSupport.enableFor(_tableViewer, ToolTip.NO_RECREATE);

		_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = _tableViewer.getSelection();
				// Clearing the selection drops _item, so no row is flagged and setChart draws the
				// domain without any alternative markers.
				if (selection.isEmpty()) {
					_item = null;
					obtainClassify(getDomain());
					_classifyViewer.setInput(_classify);
					setChart(null);
				} else {
					// Each row element is an Object[] whose first entry is the problem element
					// used as the key into _input.
					Object selectedItem = _input
							.get(((Object[]) ((IStructuredSelection) selection).getFirstElement())[0]);

					if (selectedItem != null) {
						_item = (Map<String, Object>) selectedItem;
						IDomain domain = getDomain();
						obtainClassify(domain);
						_classifyViewer.setInput(_classify);
						setChart(getDomain());
						
					} else {
						// A row with no entry in _input is handled like an empty selection, except
						// the domain is not looked up again.
						_item = null;
						obtainClassify(_domain);
						_classifyViewer.setInput(_classify);
						setChart(null);
					}
				}
			}
		});
		
	}

	@SuppressWarnings("unchecked")
	private void classifyOil() {
		Method method = _viewPart.getMethod();
		_input = (Map<ProblemElement, Map<String, Object>>) method.step(_name, _problem);
		
		_panel.layout();
		
		// Resolves the domain before building threshold rows and the chart, because both read the
		// _domain field it sets.
		IDomain domain = getDomain();
		
		obtainClassify(domain);
		
		setChart(domain);
		// The step counts as completed only when the method returned a results map; the view is
		// then told to refresh its state.
		_completed = _input != null;
		_viewPart.modifyState();
	}
	
	/**
	 * Allocates a fresh five-row array each call; if _domain is null, or is neither a fuzzy set
	 * nor a numeric domain, every row stays null. The parameter is not consulted.
	 */
	private void obtainClassify(IDomain domain) {
		_classify = new String[5][];
		if (_domain != null) {
			
			String selectedClass = null;
			if (_item != null) {
				// Example: a selection with class "Virgin" and Numeric negative features of 0.0
				// becomes "Virgin1", so only row 1 gets "true" in its fourth entry.
				selectedClass = (String) _item.get("Class");
				
				// "Virgin" has two rows: suffix "1" when the negative features are zero, "2" otherwise
				if ("Virgin".equals(selectedClass)) {
					Valuation valuation = (Valuation) _item.get("Negative features");
					
					if (valuation instanceof Numeric) {
						if (((Numeric) valuation).getMeasure() == 0.0) {
							selectedClass += "1";
						} else {
							selectedClass += "2";
						}
					} else if (valuation instanceof Interval) {
						// The expression (max - min) + min reduces to max, so an interval counts
						// as zero only when its upper bound is 0.0.
						if ((((Interval) valuation).getMax() - ((Interval)valuation).getMin()) + ((Interval) valuation).getMin() == 0.0) {
							selectedClass += "1";
						} else {
							selectedClass += "2";
						}
					} else if (valuation instanceof TwoTuple) {
						// Valuation types other than these three leave the plain "Virgin" name,
						// which matches neither Virgin row.
						if (((TwoTuple) valuation).inverseDelta() == 0.0) {
							selectedClass += "1";
						} else {
							selectedClass += "2";
						}
					}
				}
				
			}
			
			// For a linguistic domain, each threshold is expressed as a 2-tuple by unifying a
			// value on a [0, 1] numeric domain into the fuzzy set and converting the result back.
			if (_domain instanceof FuzzySet) {
							
				Activator activator = Activator.getActivator();
				DomainFactory domainFactory = activator.getDomainFactory();
				NumericDomain numericDomain = domainFactory.buildNumericDomain();
				numericDomain.setType(1);
				numericDomain.setInRange(true);
				numericDomain.setMinMax(0.0, 1.0);
				
				// First threshold at 0.35; it separates the second Virgin row from Ordinary
				// Virgin.
				Numeric numeric = new Numeric(numericDomain, 0.35);
				FuzzySet unified = numeric.unification((FuzzySet) _domain);
				TwoTuple twoTuple = Valuation.disunification(unified);
				int pos = ((FuzzySet) _domain).getPos(twoTuple.getLabel());
				// Alpha is cut to four characters, so 0.123456 prints as "0.12", and -0.04 becomes
				// "-0.0", which the next check turns into "0".
				String alpha = BigDecimal.valueOf(twoTuple.getAlpha()).toPlainString();
				if (alpha.length() > 4) {
					alpha = alpha.substring(0, 4);
				}
				if (alpha.equals("-0.0")) {
					alpha = "0";
				}
				// An alpha of exactly zero prints as "0.0", which is also normalised to "0".
				if (alpha.equals("0.0")) {
					alpha = "0";
				}
				// Formatted as "(s" + label position + "," + alpha + ")", for example "(s2,0.12)".
				String threshold1 = "(s" + pos + "," + alpha + ")";
				
				// Second threshold at 0.6, computed the same way; it separates Ordinary Virgin
				// from Lampant Virgin.
				numeric = new Numeric(numericDomain, 0.6);
				unified = numeric.unification((FuzzySet) _domain);
				twoTuple = Valuation.disunification(unified);
				pos = ((FuzzySet) _domain).getPos(twoTuple.getLabel());
				alpha = BigDecimal.valueOf(twoTuple.getAlpha()).toPlainString();
				if (alpha.length() > 4) {
					alpha = alpha.substring(0, 4);
				}
				if (alpha.equals("-0.0")) {
					alpha = "0";
				}
				if (alpha.equals("0.0")) {
					alpha = "0";
				}
				String threshold2 = "(s" + pos + "," + alpha + ")";
				
				String className = "Extra Virgin";
				// The Extra Virgin and first Virgin rows share the negative feature condition and
				// differ only in the fruity condition.
				_classify[0] = new String[] {className, "Med=(s0, 0)","Med>(s0, 0)",Boolean.toString(className.equals(selectedClass))};
				
				className = "Virgin";
				_classify[1] = new String[] {className, "Med=(s0, 0)","Med=(s0, 0)",Boolean.toString((className + "1").equals(selectedClass))};
				
				className = "Virgin";
				// The second Virgin row has no fruity condition; only the median negative feature
				// range applies.
				_classify[2] = new String[] {className, "(s0, 0)<Med<=" + threshold1,"",Boolean.toString((className + "2").equals(selectedClass))};
				
				className = "Ordinary Virgin";
				_classify[3] = new String[] {className, threshold1 + "<Med<=" + threshold2,"",Boolean.toString(className.equals(selectedClass))};
				
				className = "Lampant Virgin";
				_classify[4] = new String[] {className, threshold2 + "<Med","", Boolean.toString(className.equals(selectedClass))};
				
								
			} else if (_domain instanceof NumericDomain) {
				
				// Numeric domains use fixed literal thresholds 3.5 and 6 instead of converted
				// 2-tuples.
				String className = "Extra Virgin";
				_classify[0] = new String[] {className, "Med=0","Med>0",Boolean.toString(className.equals(selectedClass))};
				
				className = "Virgin";
				_classify[1] = new String[] {className, "Med=0","Med=0",Boolean.toString((className + "1").equals(selectedClass))};
				
				className = "Virgin";
				_classify[2] = new String[] {className, "0<Med<=3.5","",Boolean.toString((className + "2").equals(selectedClass))};
				
				className = "Ordinary Virgin";
				_classify[3] = new String[] {className, "3.5<Med<=6","",Boolean.toString(className.equals(selectedClass))};
				
				className = "Lampant Virgin";
				_classify[4] = new String[] {className, "6<Med","", Boolean.toString(className.equals(selectedClass))};
				
			}
			
		}
		
	}

	/**
	 * A 14-column grid with equal widths: the threshold table spans 6 columns and the chart spans
	 * 8, a 6 to 8 split of the width.
	 */
	private void createClassifyView() {
		_classifyView = new Composite(_resultsPanel, SWT.NONE);
		GridLayout gl__classifyView = new GridLayout(14, true);
		gl__classifyView.marginTop = 0;
		gl__classifyView.marginLeft = 0;
		gl__classifyView.marginRight = 0;
		gl__classifyView.marginBottom = 0;
		gl__classifyView.verticalSpacing = 0;
		gl__classifyView.marginWidth = 0;
		gl__classifyView.marginHeight = 0;
		gl__classifyView.horizontalSpacing = 0;
		_classifyView.setLayout(gl__classifyView);
		_classifyView.setLayoutData(new GridData(GridData.FILL_BOTH));
				
		createClassifyValuesView();
		createChartView();
	}
	
	private void createClassifyValuesView() {
		Composite composite = new Composite(_classifyView, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginTop = 0;
		gl_composite.marginLeft = 0;
		gl_composite.marginRight = 10;
		gl_composite.marginBottom = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		gl_composite.horizontalSpacing = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		composite.setLayoutData(gd_composite);
		
		_classifyViewer = new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		_classifyTable = _classifyViewer.getTable();
		_classifyTable.setHeaderVisible(true);
		_classifyTable.setLinesVisible(true);
		// The fetched font data is edited to 8 points, and a new Font is built from it for the
		// threshold table.
		Font font = _classifyTable.getFont();
		FontData[] fontData = font.getFontData();
		fontData[0].setHeight(8);
		
		// A font created here must be disposed explicitly; the dispose listener frees it together
		// with the table.
		final Font smallFont = new Font(composite.getDisplay(),fontData[0]);
		_classifyTable.setFont(smallFont);
		_classifyTable.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				smallFont.dispose();
			}
		});
		GridData gd__classifyTable = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// Height hint of 100 pixels, centred vertically in its cell.
		gd__classifyTable.heightHint = 100;
		_classifyTable.setLayoutData(gd__classifyTable);
		
		_classifyViewerClassViewerColumn = new TableViewerColumn(_classifyViewer, SWT.NONE);
		_classifyViewerClassColumn = _classifyViewerClassViewerColumn.getColumn();
		_classifyViewerClassColumn.setWidth(125);
		_classifyViewerClassColumn.setText("Class");
		// Each ClassifyLabelProvider reads one position of a _classify row: 0 for the class, 1 for
		// negative features, 2 for fruity median.
		_classifyViewerClassViewerColumn.setLabelProvider(new ClassifyLabelProvider(0));
		
		_classifyViewerMaxNFViewerColumn = new TableViewerColumn(_classifyViewer, SWT.NONE);
		_classifyViewerMaxNFColumn = _classifyViewerMaxNFViewerColumn.getColumn();
		_classifyViewerMaxNFColumn.setWidth(125);
		_classifyViewerMaxNFColumn.setText("Max. NF");
		_classifyViewerMaxNFViewerColumn.setLabelProvider(new ClassifyLabelProvider(1));

		_classifyViewerFruityViewerColumn = new TableViewerColumn(_classifyViewer, SWT.NONE);
		_classifyViewerFruityColumn = _classifyViewerFruityViewerColumn.getColumn();
		_classifyViewerFruityColumn.setWidth(125);
		_classifyViewerFruityColumn.setText("Med - Fruity");
		_classifyViewerFruityViewerColumn.setLabelProvider(new ClassifyLabelProvider(2));
		
		// The classification table is informative only, so selections are discarded
		_classifyViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					_classifyViewer.setSelection(StructuredSelection.EMPTY);
				}
				
			}
		});
	}

	/**
	 * Parent for the chart area; _chartView inside it is disposed of and refilled by each new
	 * chart.
	 */
	private void createChartView() {
		Composite chartViewParent = new Composite(_classifyView, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		
		chartViewParent.setLayout(gridLayout);
		chartViewParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		
		_chartView = new Composite(chartViewParent, SWT.NONE);
		_chartView.setLayoutData(new GridData(GridData.FILL_BOTH));
		// No alternative is selected yet, so the first setChart call cannot draw alternative
		// markers; at creation _domain is still null, so no chart is drawn.
		_item = null;
		
		setChart(null);
		
	}	

	/**
	 * Disposes the previous chart's widget and lays out the area again so the new chart takes its
	 * place.
	 */
	private void removeOldChart() {
		if (_chart != null) {
			_chart.getChartComposite().dispose();
			_chartView.layout();
		}
	}

	
	/**
	 * Looks up the current method's results domain and stores it in _domain as a side effect
	 * before returning it.
	 */
	private IDomain getDomain() {
		
		Method method = _viewPart.getMethod();
		try {		
			
			// Not every method offers a results domain, so it is looked up reflectively
			java.lang.reflect.Method resultsMethod = (method.getClass()).getMethod("getResultsDomain");
			
			if (resultsMethod != null) {
				_domain = (IDomain) resultsMethod.invoke(method);
				
				// An interval numeric domain is replaced by a numeric domain with the same minimum
				// and maximum, so the numeric threshold rows and numeric chart apply to it.
				if (_domain != null && (_domain instanceof IntervalNumericDomain)) {
					Activator activator = Activator.getActivator();
					DomainFactory domainFactory = activator.getDomainFactory();
					IDomain domain = domainFactory.buildNumericDomain();
					((NumericDomain) domain).setInRange(true);
					((NumericDomain) domain).setType(1);
					((NumericDomain) domain).setMin(((IntervalNumericDomain) _domain).getMin());
					((NumericDomain) domain).setMax(((IntervalNumericDomain) _domain).getMax());
					_domain = domain;
				}
				
			}
		} catch (Exception e) {
			_domain = null;
		}
		
		return _domain;
	}

	/**
	 * Chooses the chart type from the _domain field; the parameter is not read. Any other domain
	 * type leaves the old chart removed and draws nothing.
	 */
	private void setChart(IDomain domain) {
		
		removeOldChart();
		
		boolean exit = false;
		if (_domain instanceof FuzzySet) {
			// The chart is created at the current pixel size of _chartView, so it must be rebuilt
			// after each resize.
			_chart = new FuzzySetChart((FuzzySet) _domain, _chartView, _chartView.getSize().x, _chartView.getSize().y, SWT.BORDER);
		} else if (_domain instanceof NumericDomain) {
			_chart = new NumericDomainChart((NumericDomain) _domain, _chartView, _chartView.getSize().x, _chartView.getSize().y, SWT.BORDER);
		} else {
			exit = true;
		}
		
		// The resize listener is added only while no reference is held. clear() removes it and
		// drops the reference, so the next drawn chart registers one again.
		if (!exit) {
			// The resize listener is added only while no reference is held. clear() removes it
			// and drops the reference, so the next drawn chart registers one again.
			if (_controlListener == null) {
				_controlListener = new ControlAdapter() {
					
					@Override
					public void controlResized(ControlEvent e) {
						setChart(getDomain());
						
					}
				};
				
				_chartView.addControlListener(_controlListener);
			}
			
			// With an alternative selected, its negative and positive feature values are plotted
			// as two markers on the chart.
			if (_item != null) {
				String[] names = new String[2];
				int[] pos = new int[2];
				double[] measures = new double[2];
				double[] alpha = new double[2];
				Color[] colors = new Color[2];
				
				Valuation valuation = null;
	
				
				for (int i = 0; i < 2; i++) {
					if (i == 0) {
						names[i] = "Negative features";
					} else {
						names[i] = "Positive features";
					}
					
					
					valuation = (Valuation) _item.get(names[i]);
					
					if (valuation instanceof TwoTuple) {
						// A 2-tuple is placed by its label's position in the fuzzy set plus its
						// alpha; this cast assumes the domain is a fuzzy set.
						pos[i] = ((FuzzySet) _domain).getPos(((TwoTuple) valuation).getLabel());
						alpha[i] = ((TwoTuple) valuation).getAlpha();
					} else if (valuation instanceof Numeric) {
						measures[i] = ((Numeric) valuation).getMeasure();
						colors[i] = NumericDomainChart.colors[i % NumericDomainChart.colors.length];
					} else if (valuation instanceof Interval) {
						// An interval is plotted at its midpoint, for example [2, 6] gives (6 - 2)
						// / 2 + 2 = 4.
						measures[i] = (((Interval) valuation).getMax() - ((Interval)valuation).getMin())/2 + ((Interval) valuation).getMin();
						// Marker colours come from the chart palette by index, wrapping around if
						// the palette is shorter than two.
						colors[i] = NumericDomainChart.colors[i % NumericDomainChart.colors.length];
					}
				}
				
				// The second name is relabelled for display only after both values have been read
				// with the attribute keys.
				names[1] = "Fruity";
				if (_chart instanceof FuzzySetChart) {
					((FuzzySetChart) _chart).displayAlternatives(names, pos, alpha);
				} else if (_chart instanceof NumericDomainChart) {
					((NumericDomainChart) _chart).displayAlternatives(names, measures, colors);
				}				
			}
			
		}
	}
	
	/**
	 * Packs named columns of both tables to their content; the method column is packed only by the
	 * loops in activate().
	 */
	private void compactTable() {
		_tableAlternativeColumn.pack();
		_tableClassColumn.pack();
		_tableNegativeFeaturesColumn.pack();
		_tableF1Column.pack();
		_tableF2Column.pack();
		_tableF3Column.pack();
		_tableF4Column.pack();
		_tableF5Column.pack();
		_tableF6Column.pack();
		_tablePositiveFeaturesColumn.pack();
		_tableF7Column.pack();
		_tableF8Column.pack();
		_tableF9Column.pack();
		
		_classifyViewerClassColumn.pack();
		_classifyViewerMaxNFColumn.pack();
		_classifyViewerFruityColumn.pack();
		
	}
	
	@Override
	public void clear() {
		// Marks the step incomplete and unregisters the resize listener so later resizes stop
		// redrawing a stale chart.
		_completed = false;
		if (_controlListener != null)
			_chartView.removeControlListener(_controlListener);
		_controlListener = null;
		
		_viewPart.modifyState();
		// Asks the view to clear the steps after this one, since their input came from this step's
		// results.
		_viewPart.clearNextStep(this);
	}

	@Override
	public void activate() {
		// Must run first: it fills _input and _classify, which the content providers below are
		// built from.
		classifyOil();
		
		compactTable();
		_tableViewer.setContentProvider(new ViewerContentProvider(_input));
		_tableViewer.setInput(_input);
		
		_classifyViewer.setContentProvider(new ClassifyContentProvider(_classify));
		_classifyViewer.setInput(_classify);
		
		// Columns are packed again after the inputs are set, so their widths fit the loaded rows
		// rather than only the headers.
		for (TableColumn column : _table.getColumns()) {
			column.pack();
		}
		
		for (TableColumn column : _classifyTable.getColumns()) {
			column.pack();
		}
		
		_viewPart.modifyState();
		_panel.setVisible(true);
	}	
	
}
