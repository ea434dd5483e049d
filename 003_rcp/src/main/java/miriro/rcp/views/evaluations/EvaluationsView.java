/*
 * Shows every evaluation of the decision problem as a table row of expert, alternative, criterion,
 * domain and valuation, filtered by three checkbox trees of experts, alternatives and criteria.
 * Selecting rows that share one domain opens a preview below the table: an editor built for the
 * domain's type (numeric, interval, linguistic or hesitant), a chart of that domain, and Evaluate
 * and Clear buttons that write to or remove from the Evaluations model. createPartControl builds
 * the filters, table and preview, then registers the view as a listener on the problem's domains,
 * elements, domain assignments and evaluations. Model callbacks refresh through syncExec on the
 * default display, and only while the view is the active part. The boolean fields _hookListeners
 * and _changeValues mute those callbacks while the view itself is registering or writing.
 */
package miriro.rcp.views.evaluations;

import miriro.dmp.Evaluations;
import miriro.dmp.EvaluationsListener;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.adjustments.ElementsDomainsListener;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.HesitantFuzzySetChart;
import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.evaluations.actions.DeselectAllAction;
import miriro.rcp.views.evaluations.actions.SelectAllAction;
import miriro.rcp.views.evaluations.comparator.EvaluationsViewerComparator;
import miriro.rcp.views.evaluations.editings.DomainEditingSupport;
import miriro.rcp.views.evaluations.filters.Filter;
import miriro.rcp.views.evaluations.listeners.CheckStateListener;
import miriro.rcp.views.evaluations.providers.AlternativeColumnLabelProvider;
import miriro.rcp.views.evaluations.providers.CriterionColumnLabelProvider;
import miriro.rcp.views.evaluations.providers.DomainColumnLabelProvider;
import miriro.rcp.views.evaluations.providers.EvaluationColumnLabelProvider;
import miriro.rcp.views.evaluations.providers.ExpertColumnLabelProvider;
import miriro.rcp.views.evaluations.providers.FilterContentProvider;
import miriro.rcp.views.evaluations.providers.FilterLabelProvider;
import miriro.rcp.views.evaluations.providers.ViewContentProvider;
import miriro.valuation.Hesitant;
import miriro.valuation.Hesitant.UnaryRelationType;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.NotApplicable;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Listens to four model sources and to workbench part events; each callback sends its UI work to
 * the display thread through syncExec.
 */
public class EvaluationsView extends ViewPart implements ElementsDomainsListener, FrameworkDomainsListener,
		FrameworkElementsListener, EvaluationsListener, IPartListener2 {
	public static final String ID = "miriro.rcp.views.EvaluationsView";

	private Table _table;

	private TableViewer _tableViewer;

	/**
	 * Each column is kept both as its viewer wrapper, which carries the label provider, and as its
	 * SWT column, which carries width, header text and the sort listener.
	 */
	private TableViewerColumn _tableViewerExpertColumn;

	private TableColumn _tableExpertColumn;

	private TableViewerColumn _tableViewerCriterionColumn;

	private TableColumn _tableAlternativeColumn;

	private TableViewerColumn _tableViewerDomainColumn;

	private TableColumn _tableCriterionColumn;

	private TableViewerColumn _tableViewerAlternativeColumn;

	private TableColumn _tableDomainColumn;

	private Activator _activator;

	/**
	 * Model objects are looked up once in the constructor and kept for the life of the view, so
	 * dispose removes the listener from the same objects it was added to.
	 */
	private Problem _problem;

	private FrameworkElements _frameworkElements;

	private ElementManager _expertManager;

	private ElementManager _alternativeManager;

	private ElementManager _criterionManager;

	private Evaluations _evaluations;

	private FrameworkDomains _frameworkDomains;

	private ElementsDomains _elementsDomains;

	private TableViewerColumn _tableViewerEvaluationColumn;

	private TableColumn _tableEvaluationColumn;

	private SashForm _sashForm;

	private SashForm _filtersForm;

	private Composite _expertsComposite;

	private Composite _alternativesComposite;

	private Composite _criteriaComposite;

	private CheckboxTreeViewer _expertsCheckboxTreeViewer;

	private CheckboxTreeViewer _alternativesCheckboxTreeViewer;

	private CheckboxTreeViewer _criteriaCheckboxTreeViewer;

	private CheckStateListener _expertsCheckStateListener;

	private CheckStateListener _alternativesCheckStateListener;

	private CheckStateListener _criteriaCheckStateListener;

	private SashForm _evaluationsForm;

	private Composite _evaluationsPreviewComposite;

	/**
	 * Chart of the domain now in the preview; its concrete class follows the domain type, and the
	 * editor listeners cast it to the class they expect. It is null before the first preview and
	 * after removeChart.
	 */
	private DomainChart _domainChart;

	private Composite _evaluationValuesComposite;

	private Composite _evaluationChartComposite;

	private Composite _evaluationButtonsComposite;

	private Composite _numericDomainComposite;

	private Composite _intervalNumericDomainComposite;

	private Composite _fuzzySetComposite;

	private Composite _hesitantFuzzySetComposite;

	/**
	 * The editor widgets are recreated for every preview by the create*Values methods; these
	 * fields point to the latest ones, which may already be disposed once an editor for another
	 * domain type is shown.
	 */
	private Spinner _numericEvaluationSpinner;

	private Button _naNumericEvaluationCheckbox;

	private Combo _fuzzyEvaluationCombo;

	private Button _naFuzzyEvaluationCheckbox;

	private Button _naIntervalEvaluationCheckbox;

	private Spinner _intervalEvaluationLowerLimitSpinner;

	private Spinner _intervalEvaluationUpperLimitSpinner;

	private Label _intervalEvaluationLowerLimitLabel;

	private Label _intervalEvaluationUpperLimitLabel;

	/**
	 * Set by the Evaluate button whenever it writes a valuation. The next
	 * refreshEvaluationContainer with a non-empty selection then only enables the preview and
	 * clears the flag, so the editor the user just used is kept rather than rebuilt from the
	 * model; while it is set, the preview is also not hidden.
	 */
	private boolean _selectionEvaluationUpdate;

	/**
	 * In the hesitant editor combo 2 exists in every form and holds labels; combo 1 exists only in
	 * the composite forms, holding relation names (unary) or the lower labels (binary).
	 */
	private Combo _hesitantEvaluationCombo2;

	private Button _naHesitantEvaluationCheckbox;

	private Button _primaryButton;

	private Button _compositeButton;

	private Button _unaryButton;

	private Button _binaryButton;

	private Combo _hesitantEvaluationCombo1;

	private Label _betweenLabel;

	private Label _andLabel;

	/**
	 * Row holding the hesitant value widgets; adjustHesitantValues disposes and rebuilds it
	 * whenever the form changes.
	 */
	private Composite _hesitantValuesComposite;

	/**
	 * Holds the Unary and Binary radios; it is enabled only in composite form, and the radio
	 * listeners test its enabled state to learn the current form.
	 */
	private Composite _hesitantCompositeFormComposite;

	private SelectAllAction _selectAllCriteria;

	private DeselectAllAction _deselectAllCriteria;

	private SelectAllAction _selectAllExperts;

	private DeselectAllAction _deselectAllExperts;

	private SelectAllAction _selectAllAlternatives;

	private DeselectAllAction _deselectAllAlternatives;

	/**
	 * True only while hookListeners registers the model listeners; model callbacks and
	 * refreshEvaluationPart do nothing during that window.
	 */
	private boolean _hookListeners;

	/**
	 * True when the workbench's active part has the Evaluations title; every refresh triggered by
	 * a model event or a selection is skipped while it is false.
	 */
	private boolean _active;

	/**
	 * True while refreshView resets the filter trees and checks all their items; readable through
	 * refreshingView.
	 */
	private boolean _refreshView;

	/**
	 * True while Evaluate or Clear loops over the selected rows, so the model callbacks caused by
	 * their own writes are ignored; one refreshTable follows the loop instead.
	 */
	private boolean _changeValues;

	/**
	 * Lets the first partActivated skip its refresh, since createPartControl has already filled
	 * the view.
	 */
	private boolean _firstTime = true;
	
	/**
	 * Both hesitant combo listeners are kept in fields so that, in binary form, either one can
	 * remove and re-add both while it re-splits the label lists.
	 */
	private ModifyListener _hesitantEvaluationCombo2ModifyListener;

	private ModifyListener _hesitantEvaluationCombo1ModifyListener;

	/**
	 * Builds no widgets; it only resets the flags and fetches the problem, its element managers,
	 * domains, domain assignments and evaluations from the Activator.
	 */
	public EvaluationsView() {
		_changeValues = false;

		_hookListeners = false;

		_refreshView = false;

		_active = false;

		_activator = Activator.getDefault();

		_problem = _activator.getProblem();

		_frameworkElements = _problem.getFramework().getFrameworkElements();

		_expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);

		_alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);

		_criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);

		_frameworkDomains = _problem.getFramework().getFrameworkDomains();

		_elementsDomains = _problem.getAdjustments().getElementsDomains();

		_evaluations = _problem.getEvaluations();

		_selectionEvaluationUpdate = false;
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Order matters here: the table and the filter trees must exist before hookListeners wraps
		// the trees in check-state listeners bound to the table. SashForm weights follow creation
		// order, so 25:75 gives the filter column a quarter of the width.
		_sashForm = new SashForm(parent, SWT.BORDER);

		createFilters();

		createEvaluations();

		_sashForm.setWeights(new int[] { 25, 75 });

		// Runs last because it ends with refreshView, which needs the trees, the table and the
		// check-state listeners.
		hookListeners();

		IWorkbenchWindow workbenchWindow = this.getSite().getWorkbenchWindow();

		// Part events drive _active, which gates every later refresh.
		workbenchWindow.getPartService().addPartListener(this);
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Removes the model and part listeners added in createPartControl, so a closed view hears no
	 * more changes.
	 */
	@Override
	public void dispose() {
		_frameworkDomains.removeFrameworkDomainsListener(this);

		_elementsDomains.removeElementsDomainsListener(this);

		_frameworkElements.removeFrameworkElementsListener(this);

		_evaluations.removeEvaluationsListener(this);

		getSite().getWorkbenchWindow().getPartService().removePartListener(this);

		super.dispose();
	}

	private void hookListeners() {
		// Must come first: it creates the check-state listeners that refreshView calls checkAll on
		// and that makeActions binds the context-menu actions to.
		hookFilters();

		// Raised around registration so that any callback fired during it is ignored; the explicit
		// refresh below replaces those.
		_hookListeners = true;

		_frameworkDomains.addFrameworkDomainsListener(this);

		_elementsDomains.addElementsDomainsListener(this);

		_frameworkElements.addFrameworkElementsListener(this);

		_evaluations.addEvaluationsListener(this);

		_hookListeners = false;

		// Fills the trees and the table once; called from the UI thread, syncExec runs the
		// runnable at once.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	private void createFilters() {
		// Three stacked panels of the same shape, experts, alternatives and criteria, each a bold
		// title over a checkbox tree whose content comes from the matching element manager.
		_filtersForm = new SashForm(_sashForm, SWT.VERTICAL | SWT.BORDER);

		_expertsComposite = new Composite(_filtersForm, SWT.BORDER);

		// Zero margins and spacing let the title label and tree fill the panel edge to edge; a
		// fresh layout object is made for each panel.
		GridLayout filterLayout = new GridLayout(1, false);

		filterLayout.verticalSpacing = 0;

		filterLayout.marginWidth = 0;

		filterLayout.marginHeight = 0;

		filterLayout.horizontalSpacing = 0;

		_expertsComposite.setLayout(filterLayout);

		Label label = new Label(_expertsComposite, SWT.BORDER | SWT.CENTER);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		label.setText(Messages.Experts);

		_expertsCheckboxTreeViewer = new CheckboxTreeViewer(_expertsComposite, SWT.NONE);

		_expertsCheckboxTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		// The provider is bound to the manager here, but the tree stays empty until refreshView
		// sets the manager as input.
		_expertsCheckboxTreeViewer.setContentProvider(new FilterContentProvider(_expertManager));

		_expertsCheckboxTreeViewer.setLabelProvider(new FilterLabelProvider());

		_alternativesComposite = new Composite(_filtersForm, SWT.BORDER);

		filterLayout = new GridLayout(1, false);

		filterLayout.verticalSpacing = 0;

		filterLayout.marginWidth = 0;

		filterLayout.marginHeight = 0;

		filterLayout.horizontalSpacing = 0;

		_alternativesComposite.setLayout(filterLayout);

		label = new Label(_alternativesComposite, SWT.BORDER | SWT.CENTER);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		label.setText(Messages.Alternatives);

		_alternativesCheckboxTreeViewer = new CheckboxTreeViewer(_alternativesComposite, SWT.NONE);

		_alternativesCheckboxTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		_alternativesCheckboxTreeViewer.setContentProvider(new FilterContentProvider(_alternativeManager));

		_alternativesCheckboxTreeViewer.setLabelProvider(new FilterLabelProvider());

		_criteriaComposite = new Composite(_filtersForm, SWT.BORDER);

		filterLayout = new GridLayout(1, false);

		filterLayout.verticalSpacing = 0;

		filterLayout.marginWidth = 0;

		filterLayout.marginHeight = 0;

		filterLayout.horizontalSpacing = 0;

		_criteriaComposite.setLayout(filterLayout);

		label = new Label(_criteriaComposite, SWT.BORDER | SWT.CENTER);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		label.setText(Messages.Criteria);

		_criteriaCheckboxTreeViewer = new CheckboxTreeViewer(_criteriaComposite, SWT.NONE);

		_criteriaCheckboxTreeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		_criteriaCheckboxTreeViewer.setContentProvider(new FilterContentProvider(_criterionManager));

		_criteriaCheckboxTreeViewer.setLabelProvider(new FilterLabelProvider());
	}

	private void hookContextMenu(final CheckboxTreeViewer viewer, final SelectAllAction selectAll,
			final DeselectAllAction deselectAll) {
		// setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu adds the
		// same two actions afresh every time.
		MenuManager menuMgr = new MenuManager("#PopupMenu");

		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager, selectAll, deselectAll);
			}
		});

		Menu menu = menuMgr.createContextMenu(viewer.getControl());

		viewer.getControl().setMenu(menu);

		// Registering with the site lets menu contributions made for this view appear at the
		// additions group.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * Select All, Deselect All, then the standard additions separator where contributed items are
	 * placed.
	 */
	private void fillContextMenu(IMenuManager manager, SelectAllAction selectAll, DeselectAllAction deselectAll) {
		manager.add(selectAll);

		manager.add(deselectAll);

		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void configureActions() {
		_selectAllCriteria.setText(Messages.SelectAll);

		_selectAllExperts.setText(Messages.SelectAll);

		_selectAllAlternatives.setText(Messages.SelectAll);

		_deselectAllCriteria.setText(Messages.DeselectAll);

		_deselectAllExperts.setText(Messages.DeselectAll);

		_deselectAllAlternatives.setText(Messages.DeselectAll);
	}

	/**
	 * Each Select/Deselect pair is bound to one tree's check-state listener, so this must run
	 * after hookFilters created those listeners; it finishes by setting the action labels.
	 */
	private void makeActions() {
		_selectAllCriteria = new SelectAllAction(_criteriaCheckStateListener);

		_deselectAllCriteria = new DeselectAllAction(_criteriaCheckStateListener);

		_selectAllExperts = new SelectAllAction(_expertsCheckStateListener);

		_deselectAllExperts = new DeselectAllAction(_expertsCheckStateListener);

		_selectAllAlternatives = new SelectAllAction(_alternativesCheckStateListener);

		_deselectAllAlternatives = new DeselectAllAction(_alternativesCheckStateListener);

		configureActions();
	}

	private void createEvaluations() {
		// Table above preview; the 200:99 weights give the table about two thirds of the height.
		_evaluationsForm = new SashForm(_sashForm, SWT.VERTICAL | SWT.BORDER);

		createEvaluationsTable();

		createEvaluationsPreview();

		_evaluationsForm.setWeights(new int[] { 200, 99 });

		// Hooked after both parts exist, since the selection handler rebuilds the preview.
		hookSelectAction();
	}

	private void createEvaluationsTable() {
		Composite container = new Composite(_evaluationsForm, SWT.NONE);
		{
			GridLayout gl_container = new GridLayout(1, false);

			gl_container.verticalSpacing = 0;

			gl_container.marginWidth = 0;

			gl_container.marginHeight = 0;

			gl_container.horizontalSpacing = 0;

			container.setLayout(gl_container);
		}

		// Multi-selection lets Evaluate and Clear act on many rows at once. Each row element is an
		// Object[]: slots 0 to 2 hold the expert, alternative and criterion names, slot 3 the
		// domain name and slot 5 the valuation, as read throughout this class.
		_tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		_tableViewer.setUseHashlookup(true);

		_tableViewer.setComparator(new EvaluationsViewerComparator());

		_tableViewer.setContentProvider(new ViewContentProvider(_evaluations));

		_tableViewer.setInput(_evaluations);

		_table = _tableViewer.getTable();
		{
			GridData gd__table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);

			gd__table.verticalIndent = 0;

			_table.setHeaderVisible(true);

			_table.setLinesVisible(true);

			_table.setLayoutData(gd__table);
		}

		{
			// The sort indexes handed to the comparator are 0, 1, 2, 3 and 5, matching the row
			// slots the columns show; index 4 is not used by any column here.
			_tableViewerExpertColumn = new TableViewerColumn(_tableViewer, SWT.NONE);

			_tableExpertColumn = _tableViewerExpertColumn.getColumn();

			_tableExpertColumn.setWidth(135);

			_tableExpertColumn.setText(Messages.Expert);

			_tableExpertColumn.setImage(Images.ExpertGroup);

			_tableExpertColumn.addSelectionListener(getSelectionAdapter(_tableExpertColumn, 0));

			_tableViewerExpertColumn.setLabelProvider(new ExpertColumnLabelProvider());

			_tableViewerAlternativeColumn = new TableViewerColumn(_tableViewer, SWT.NONE);

			_tableAlternativeColumn = _tableViewerAlternativeColumn.getColumn();

			_tableAlternativeColumn.setWidth(135);

			_tableAlternativeColumn.setText(Messages.Alternative);

			_tableAlternativeColumn.setImage(Images.Alternative);

			_tableAlternativeColumn.addSelectionListener(getSelectionAdapter(_tableAlternativeColumn, 1));

			_tableViewerAlternativeColumn.setLabelProvider(new AlternativeColumnLabelProvider());

			_tableViewerCriterionColumn = new TableViewerColumn(_tableViewer, SWT.NONE);

			_tableCriterionColumn = _tableViewerCriterionColumn.getColumn();

			_tableCriterionColumn.setWidth(135);

			_tableCriterionColumn.setText(Messages.Criterion);

			_tableCriterionColumn.setImage(Images.Criteria);

			_tableCriterionColumn.addSelectionListener(getSelectionAdapter(_tableCriterionColumn, 2));

			_tableViewerCriterionColumn.setLabelProvider(new CriterionColumnLabelProvider());

			_tableViewerDomainColumn = new TableViewerColumn(_tableViewer, SWT.NONE);

			_tableDomainColumn = _tableViewerDomainColumn.getColumn();

			_tableDomainColumn.setWidth(135);

			_tableDomainColumn.setText(Messages.Domain);

			_tableDomainColumn.setImage(Images.Domain);

			_tableDomainColumn.addSelectionListener(getSelectionAdapter(_tableDomainColumn, 3));

			_tableViewerDomainColumn.setLabelProvider(new DomainColumnLabelProvider());

			// The domain column is the only one editable in place; valuations are edited through
			// the preview.
			_tableViewerDomainColumn.setEditingSupport(new DomainEditingSupport(_tableViewer));

			_tableViewerEvaluationColumn = new TableViewerColumn(_tableViewer, SWT.NONE);

			_tableEvaluationColumn = _tableViewerEvaluationColumn.getColumn();

			_tableEvaluationColumn.setWidth(135);

			_tableEvaluationColumn.setText(Messages.Evaluation);

			_tableEvaluationColumn.setImage(Images.Valuation);

			_tableEvaluationColumn.addSelectionListener(getSelectionAdapter(_tableEvaluationColumn, 5));

			_tableViewerEvaluationColumn.setLabelProvider(new EvaluationColumnLabelProvider());
		}
	}

	/**
	 * A header click tells the comparator which index to sort by, then reads the direction the
	 * comparator now holds and copies it and the column to the table's sort indicator; refresh
	 * re-sorts the rows.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EvaluationsViewerComparator comparator = (EvaluationsViewerComparator) _tableViewer.getComparator();

				comparator.setColumn(index);

				int dir = comparator.getDirection();

				_tableViewer.getTable().setSortDirection(dir);

				_tableViewer.getTable().setSortColumn(column);

				_tableViewer.refresh();
			}
		};
	}

	/**
	 * The 21 equal grid columns are shared out as 8 for the values editor, 9 for the chart and 4
	 * for the buttons. The preview stays hidden until a selection with a usable domain shows it.
	 */
	private void createEvaluationsPreview() {
		_evaluationsPreviewComposite = new Composite(_evaluationsForm, SWT.BORDER);

		GridLayout gl_container = new GridLayout(21, true);

		gl_container.verticalSpacing = 0;

		gl_container.marginWidth = 0;

		gl_container.marginHeight = 0;

		gl_container.horizontalSpacing = 0;

		_evaluationsPreviewComposite.setLayout(gl_container);

		_evaluationsPreviewComposite.setVisible(false);

		createEvaluationPreviewValues();

		createEvaluationPreviewChart();

		createEvaluationPreviewButtons();
	}

	/**
	 * Only an empty holder; setEvaluationValues places one editor inside it per preview. The right
	 * margin of 10 separates the editor from the chart.
	 */
	private void createEvaluationPreviewValues() {
		_evaluationValuesComposite = new Composite(_evaluationsPreviewComposite, SWT.NONE);

		_evaluationValuesComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 8, 1));

		// layout
		GridLayout layout = new GridLayout(1, false);

		layout.verticalSpacing = 0;

		layout.marginWidth = 0;

		layout.marginHeight = 0;

		layout.horizontalSpacing = 0;

		layout.marginLeft = 0;

		layout.marginRight = 10;

		_evaluationValuesComposite.setLayout(layout);
	}

	/**
	 * Spinners hold integers, so domain type 0 is shown as whole numbers and type 1 as hundredths
	 * with two decimal digits. With a null domain the spinner keeps SWT's default range and value.
	 */
	private void createNumericValues(final IDomain domain, Valuation valuation) {
		_numericDomainComposite = new Composite(_evaluationValuesComposite, SWT.NONE);

		_numericDomainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// container layout
		GridLayout layout = new GridLayout(1, false);

		layout.verticalSpacing = 15;

		_numericDomainComposite.setLayout(layout);

		// title
		Label label = new Label(_numericDomainComposite, SWT.NONE);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		label.setText(Messages.NumericEvaluation);

		// spinner
		_numericEvaluationSpinner = new Spinner(_numericDomainComposite, SWT.BORDER);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);

		gridData.widthHint = 80;

		_numericEvaluationSpinner.setLayoutData(gridData);

		// not applicable checkbox
		_naNumericEvaluationCheckbox = new Button(_numericDomainComposite, SWT.CHECK);

		_naNumericEvaluationCheckbox.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));

		_naNumericEvaluationCheckbox.setText(Messages.NotApplicable);

		// Ticking Not applicable disables the spinner and clears the chart marker; unticking puts
		// the marker back at the spinner's value.
		_naNumericEvaluationCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = _naNumericEvaluationCheckbox.getSelection();

				_numericEvaluationSpinner.setEnabled(!selection);

				if (selection) {
					((NumericDomainChart) _domainChart).setNumSelection(null);

				} else {
					// The domain is read again from slot 3 of the first selected row, so this
					// handler needs a row to be selected.
					ISelection currentSelection = _tableViewer.getSelection();

					Object obj = ((IStructuredSelection) currentSelection).getFirstElement();

					String domainName = (String) ((Object[]) obj)[3];

					IDomain domain = _frameworkDomains.get(domainName);

					double value = _numericEvaluationSpinner.getSelection();

					// Type 1 values come back from the spinner in hundredths: a selection of 75 is
					// 0.75.
					if (((NumericDomain) domain).getType() == 1 && value != 0) {
						value = value / 100;
					}

					((NumericDomainChart) _domainChart).setNumSelection(value);
				}
			}
		});

		if (domain != null) {
			double min = ((NumericDomain) domain).getMin();

			double max = ((NumericDomain) domain).getMax();

			int type = ((NumericDomain) domain).getType();

			// Without a valuation the spinner starts at the midpoint; for type 0 the cast
			// truncates it, so a domain of 1 to 4 starts at 2.
			double value = (max + min) / 2;

			if (valuation != null) {
				if (valuation instanceof NotApplicable) {
					_naNumericEvaluationCheckbox.setSelection(true);

					_numericEvaluationSpinner.setEnabled(false);

				} else {
					value = ((Numeric) valuation).getMeasure();
				}
			}

			// Type 1 bounds and value are scaled by 100 and rounded: a domain of 0 to 1 becomes 0
			// to 100, and 0.29 becomes 29, where plain truncation of 0.29 * 100 could give 28.
			if (type == 0) {
				_numericEvaluationSpinner.setMinimum((int) min);

				_numericEvaluationSpinner.setMaximum((int) max);

				_numericEvaluationSpinner.setSelection((int) value);

			} else if (type == 1) {
				_numericEvaluationSpinner.setDigits(2);

				_numericEvaluationSpinner.setMinimum((int) Math.round(min * 100));

				_numericEvaluationSpinner.setMaximum((int) Math.round(max * 100));

				_numericEvaluationSpinner.setSelection((int) Math.round(value * 100));
			}
		}

		// event on modify spinner
		_numericEvaluationSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				ISelection currentSelection = _tableViewer.getSelection();

				Object obj = ((IStructuredSelection) currentSelection).getFirstElement();

				String domainName = (String) ((Object[]) obj)[3];

				IDomain domain = _frameworkDomains.get(domainName);

				double value = _numericEvaluationSpinner.getSelection();

				if (((NumericDomain) domain).getType() == 1 && value != 0) {
					value = value / 100;
				}

				((NumericDomainChart) _domainChart).setNumSelection(value);
			}
		});
	}

	/**
	 * Two spinners, lower and upper limit, in a two-column grid; their bounds are kept so that
	 * lower never exceeds upper.
	 */
	private void createIntervalValues(final IDomain domain, Valuation valuation) {
		_intervalNumericDomainComposite = new Composite(_evaluationValuesComposite, SWT.NONE);

		_intervalNumericDomainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// container layout
		GridLayout layout = new GridLayout(2, false);

		layout.verticalSpacing = 15;

		_intervalNumericDomainComposite.setLayout(layout);

		// title
		Label label = new Label(_intervalNumericDomainComposite, SWT.NONE);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 2, 1));

		label.setText(Messages.IntervalEvaluation);

		// spinner lower limit
		_intervalEvaluationLowerLimitLabel = new Label(_intervalNumericDomainComposite, SWT.NONE);

		_intervalEvaluationLowerLimitLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		_intervalEvaluationLowerLimitLabel.setText(Messages.LowerLimit);

		_intervalEvaluationLowerLimitSpinner = new Spinner(_intervalNumericDomainComposite, SWT.BORDER);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);

		gridData.widthHint = 80;

		_intervalEvaluationLowerLimitSpinner.setLayoutData(gridData);

		// spinner upper limit
		_intervalEvaluationUpperLimitLabel = new Label(_intervalNumericDomainComposite, SWT.NONE);

		_intervalEvaluationUpperLimitLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		_intervalEvaluationUpperLimitLabel.setText(Messages.UpperLimit);

		_intervalEvaluationUpperLimitSpinner = new Spinner(_intervalNumericDomainComposite, SWT.BORDER);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1);

		gridData.widthHint = 80;

		_intervalEvaluationUpperLimitSpinner.setLayoutData(gridData);

		// not applicable checkbox
		_naIntervalEvaluationCheckbox = new Button(_intervalNumericDomainComposite, SWT.CHECK);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, true, 2, 1);

		_naIntervalEvaluationCheckbox.setLayoutData(gridData);

		_naIntervalEvaluationCheckbox.setText(Messages.NotApplicable);

		// Ticking Not applicable greys out both limits and their labels and clears the chart's
		// interval; unticking redraws it from the spinners.
		_naIntervalEvaluationCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = _naIntervalEvaluationCheckbox.getSelection();

				_intervalEvaluationLowerLimitLabel.setEnabled(!selection);

				_intervalEvaluationUpperLimitLabel.setEnabled(!selection);

				_intervalEvaluationLowerLimitSpinner.setEnabled(!selection);

				_intervalEvaluationUpperLimitSpinner.setEnabled(!selection);

				if (selection) {
					((NumericDomainChart) _domainChart).setIntervalSelection(null, null);

				} else {
					ISelection currentSelection = _tableViewer.getSelection();

					Object obj = ((IStructuredSelection) currentSelection).getFirstElement();

					String domainName = (String) ((Object[]) obj)[3];

					IDomain domain = _frameworkDomains.get(domainName);

					double start = _intervalEvaluationLowerLimitSpinner.getSelection();

					double end = _intervalEvaluationUpperLimitSpinner.getSelection();

					// Type 1 limits are in hundredths, as in the numeric editor: 25 and 80 become
					// 0.25 and 0.8.
					if (((IntervalNumericDomain) domain).getType() == 1) {
						if (start != 0) {
							start = start / 100;
						}

						if (end != 0) {
							end = end / 100;
						}
					}

					((NumericDomainChart) _domainChart).setIntervalSelection(start, end);
				}
			}
		});

		if (domain != null) {
			double min = ((IntervalNumericDomain) domain).getMin();

			double max = ((IntervalNumericDomain) domain).getMax();

			int type = ((IntervalNumericDomain) domain).getType();

			// From here on min and max are in spinner units; for type 1 a domain of 0 to 1 becomes
			// 0 to 100.
			if (type == 1) {
				min = Math.round(min * 100);

				max = Math.round(max * 100);

				_intervalEvaluationLowerLimitSpinner.setDigits(2);

				_intervalEvaluationUpperLimitSpinner.setDigits(2);
			}

			// Both spinners start at the domain minimum, with the lower maximum pinned there for
			// now; the branches below set the real limits.
			_intervalEvaluationLowerLimitSpinner.setMinimum((int) min);

			_intervalEvaluationLowerLimitSpinner.setSelection((int) min);

			_intervalEvaluationLowerLimitSpinner.setMaximum((int) min);

			_intervalEvaluationUpperLimitSpinner.setMinimum((int) min);

			_intervalEvaluationUpperLimitSpinner.setSelection((int) min);

			_intervalEvaluationUpperLimitSpinner.setMaximum((int) max);

			if (valuation != null) {
				if (valuation instanceof NotApplicable) {
					_naIntervalEvaluationCheckbox.setSelection(true);

					_intervalEvaluationLowerLimitLabel.setEnabled(false);

					_intervalEvaluationUpperLimitLabel.setEnabled(false);

					_intervalEvaluationLowerLimitSpinner.setEnabled(false);

					_intervalEvaluationUpperLimitSpinner.setEnabled(false);

				} else {
					// The lower spinner may rise only to the stored upper limit and the upper fall
					// only to the stored lower one: for a domain of 0 to 10 and an interval of 2
					// to 7, lower spans 0..7 at 2 and upper spans 2..10 at 7.
					double minInterval = ((Interval) valuation).getMin();

					double maxInterval = ((Interval) valuation).getMax();

					if (type == 1) {
						minInterval = Math.round(minInterval * 100);

						maxInterval = Math.round(maxInterval * 100);
					}

					_intervalEvaluationLowerLimitSpinner.setMaximum((int) maxInterval);

					_intervalEvaluationUpperLimitSpinner.setMinimum((int) minInterval);

					_intervalEvaluationLowerLimitSpinner.setSelection((int) minInterval);

					_intervalEvaluationUpperLimitSpinner.setSelection((int) maxInterval);
				}
			} else {
				// Both limits start at the centre: for 0 to 10, lower spans 0..5 and upper 5..10,
				// both at 5. For type 1 min and max are already scaled, so 0 to 1 gives a centre
				// of 50.
				double center = (max + min) / 2;

				_intervalEvaluationLowerLimitSpinner.setMaximum((int) center);

				_intervalEvaluationUpperLimitSpinner.setMinimum((int) center);

				_intervalEvaluationLowerLimitSpinner.setSelection((int) center);

				_intervalEvaluationUpperLimitSpinner.setSelection((int) center);
			}
		}

		// event on modify spinner
		ModifyListener spinnerLimitsModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				_intervalEvaluationLowerLimitSpinner.setMaximum(_intervalEvaluationUpperLimitSpinner.getSelection());

				_intervalEvaluationUpperLimitSpinner.setMinimum(_intervalEvaluationLowerLimitSpinner.getSelection());

				ISelection currentSelection = _tableViewer.getSelection();

				Object obj = ((IStructuredSelection) currentSelection).getFirstElement();

				String domainName = (String) ((Object[]) obj)[3];

				IDomain domain = _frameworkDomains.get(domainName);

				double start = _intervalEvaluationLowerLimitSpinner.getSelection();

				double end = _intervalEvaluationUpperLimitSpinner.getSelection();

				if (((IntervalNumericDomain) domain).getType() == 1) {
					if (start != 0) {
						start = start / 100;
					}

					if (end != 0) {
						end = end / 100;
					}
				}

				((NumericDomainChart) _domainChart).setIntervalSelection(start, end);
			}
		};

		_intervalEvaluationLowerLimitSpinner.addModifyListener(spinnerLimitsModifyListener);

		_intervalEvaluationUpperLimitSpinner.addModifyListener(spinnerLimitsModifyListener);
	}

	/**
	 * Combo items follow the domain's label order, so a combo index is also the label position the
	 * chart's setSelection expects; -1 clears the chart's selection.
	 */
	private void createFuzzyValues(final IDomain domain, Valuation valuation) {
		_fuzzySetComposite = new Composite(_evaluationValuesComposite, SWT.NONE);

		_fuzzySetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// container layout
		GridLayout layout = new GridLayout(1, false);

		layout.verticalSpacing = 15;

		_fuzzySetComposite.setLayout(layout);

		// title
		Label label = new Label(_fuzzySetComposite, SWT.NONE);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));

		label.setText(Messages.LinguisticEvaluation);

		// combo
		_fuzzyEvaluationCombo = new Combo(_fuzzySetComposite, SWT.BORDER);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		gridData.widthHint = 150;

		_fuzzyEvaluationCombo.setLayoutData(gridData);

		// not applicable checkbox
		_naFuzzyEvaluationCheckbox = new Button(_fuzzySetComposite, SWT.CHECK);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		_naFuzzyEvaluationCheckbox.setLayoutData(gridData);

		_naFuzzyEvaluationCheckbox.setText(Messages.NotApplicable);

		// Ticking Not applicable disables the combo and clears the chart; unticking selects the
		// combo's current label again.
		_naFuzzyEvaluationCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = _naFuzzyEvaluationCheckbox.getSelection();

				_fuzzyEvaluationCombo.setEnabled(!selection);

				if (selection) {
					((FuzzySetChart) _domainChart).setSelection(-1);

				} else {
					((FuzzySetChart) _domainChart).setSelection(_fuzzyEvaluationCombo.getSelectionIndex());
				}
			}
		});

		if (domain != null) {
			String[] items = new String[((FuzzySet) domain).cardinality()];

			for (int i = 0; i < items.length; i++) {
				items[i] = ((FuzzySet) domain).getLabel(i).getName();
			}

			_fuzzyEvaluationCombo.setItems(items);

			// Index 0, the first label, is the default when there is no valuation.
			_fuzzyEvaluationCombo.select(0);

			if (valuation != null) {
				if (valuation instanceof NotApplicable) {
					_naFuzzyEvaluationCheckbox.setSelection(true);

					_fuzzyEvaluationCombo.setEnabled(false);

				} else {
					// getPos turns the stored label back into its position, which is also its
					// combo index.
					int pos = ((FuzzySet) domain).getPos(((Linguistic) valuation).getLabel());

					_fuzzyEvaluationCombo.select(pos);
				}
			}
		}

		// event on modify combo
		_fuzzyEvaluationCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				((FuzzySetChart) _domainChart).setSelection(_fuzzyEvaluationCombo.getSelectionIndex());
			}
		});
	}

	/**
	 * Builds a title and two radio groups, the form (Primary or Composite) and the composite kind
	 * (Unary or Binary); setHesitantForm then builds the value row for the valuation. The radio
	 * listeners rebuild that row with default selections whenever the form changes.
	 */
	private void createHesitantValues(final IDomain domain, Valuation valuation) {
		_hesitantFuzzySetComposite = new Composite(_evaluationValuesComposite, SWT.NONE);

		_hesitantFuzzySetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// container layout
		GridLayout layout = new GridLayout(4, false);

		layout.verticalSpacing = 5;

		_hesitantFuzzySetComposite.setLayout(layout);

		// title
		Label label = new Label(_hesitantFuzzySetComposite, SWT.NONE);

		label.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));

		label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 4, 1));

		label.setText(Messages.HesitantEvaluation);

		// form buttons
		Composite buttonsComposite = new Composite(_hesitantFuzzySetComposite, SWT.NONE);

		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));

		// Two equal columns put the form radios beside the composite-kind radios.
		buttonsComposite.setLayout(new GridLayout(2, true));

		Composite hesitantFormComposite = new Composite(buttonsComposite, SWT.NONE);
		{
			hesitantFormComposite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));

			hesitantFormComposite.setLayout(new GridLayout(1, false));

			_primaryButton = new Button(hesitantFormComposite, SWT.RADIO);

			_primaryButton.setText(Messages.Primary);

			_compositeButton = new Button(hesitantFormComposite, SWT.RADIO);

			_compositeButton.setText(Messages.Composite);
		}

		_hesitantCompositeFormComposite = new Composite(buttonsComposite, SWT.NONE);
		{
			_hesitantCompositeFormComposite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));

			_hesitantCompositeFormComposite.setLayout(new GridLayout(1, false));

			_unaryButton = new Button(_hesitantCompositeFormComposite, SWT.RADIO);

			_unaryButton.setText(Messages.Unary);

			_binaryButton = new Button(_hesitantCompositeFormComposite, SWT.RADIO);

			_binaryButton.setText(Messages.Binary);
		}

		// Builds the value row and sets the radios from the valuation before any radio listener is
		// attached.
		setHesitantForm(domain, valuation);

		// Switching to Primary disables the composite group, then rebuilds the row as a single
		// combo of all labels; the six-argument overload does not reload the valuation, so the
		// first label is selected.
		_primaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (_hesitantCompositeFormComposite.getEnabled()) {
					_hesitantCompositeFormComposite.setEnabled(false);
					_unaryButton.setEnabled(false);
					_binaryButton.setEnabled(false);
				}

				adjustHesitantValues(false, false, false, true, domain, valuation);

				modifyHesitantSelection(domain);
			}
		});

		// Acts only when the composite group is disabled, that is when coming from Primary; it
		// rebuilds the row in the kind whose radio is selected: four fields for binary, relation
		// plus label for unary.
		_compositeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!_hesitantCompositeFormComposite.getEnabled()) {
					_hesitantCompositeFormComposite.setEnabled(true);
					_unaryButton.setEnabled(true);
					_binaryButton.setEnabled(true);

					if (_binaryButton.getSelection()) {
						adjustHesitantValues(true, true, true, true, domain, valuation);

					} else {
						adjustHesitantValues(false, true, false, true, domain, valuation);
					}

					modifyHesitantSelection(domain);
				}
			}
		});

		// Acts only while the composite group is enabled; it rebuilds the row as relation plus
		// label, or as a single label when Composite is not selected.
		_unaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (_hesitantCompositeFormComposite.getEnabled()) {
					if (_compositeButton.getSelection()) {
						adjustHesitantValues(false, true, false, true, domain, valuation);

					} else {
						adjustHesitantValues(false, false, false, true, domain, valuation);
					}

					modifyHesitantSelection(domain);
				}
			}
		});

		// Acts only while the composite group is enabled; it rebuilds the row as the four-field
		// binary form, or as a single label when Composite is not selected.
		_binaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (_hesitantCompositeFormComposite.getEnabled()) {
					if (_compositeButton.getSelection()) {
						adjustHesitantValues(true, true, true, true, domain, valuation);

					} else {
						adjustHesitantValues(false, false, false, true, domain, valuation);
					}

					modifyHesitantSelection(domain);
				}
			}
		});
	}

	/**
	 * Maps the valuation to a form. None, Not applicable and primary valuations get the
	 * single-label row with the composite group disabled and Unary preselected, so a later switch
	 * to Composite starts in unary form; unary and binary valuations get their composite rows.
	 * Every branch passes first=true, so the valuation's own labels are selected.
	 */
	private void setHesitantForm(IDomain domain, Valuation valuation) {
		if (valuation == null) {
			adjustHesitantValues(false, false, false, true, domain, valuation, true);

			_hesitantCompositeFormComposite.setEnabled(false);

			_unaryButton.setSelection(true);

			_unaryButton.setEnabled(false);

			_binaryButton.setEnabled(false);

			_primaryButton.setSelection(true);

		} else if (valuation instanceof NotApplicable) {
			adjustHesitantValues(false, false, false, true, domain, valuation, true);

			_hesitantCompositeFormComposite.setEnabled(false);

			_unaryButton.setSelection(true);

			_unaryButton.setEnabled(false);

			_binaryButton.setEnabled(false);

			_primaryButton.setSelection(true);
		} else {
			if (((Hesitant) valuation).isPrimary()) {
				adjustHesitantValues(false, false, false, true, domain, valuation, true);

				_hesitantCompositeFormComposite.setEnabled(false);

				_unaryButton.setSelection(true);

				_unaryButton.setEnabled(false);

				_binaryButton.setEnabled(false);

				_primaryButton.setSelection(true);

			} else {
				if (((Hesitant) valuation).isUnary()) {
					adjustHesitantValues(false, true, false, true, domain, valuation, true);

					_hesitantCompositeFormComposite.setEnabled(true);

					_compositeButton.setSelection(true);
					
					_unaryButton.setSelection(true);

					_unaryButton.setEnabled(true);

					_binaryButton.setEnabled(true);

				} else {
					adjustHesitantValues(true, true, true, true, domain, valuation, true);

					_hesitantCompositeFormComposite.setEnabled(true);

					_compositeButton.setSelection(true);

					_binaryButton.setSelection(true);

					_unaryButton.setEnabled(true);

					_binaryButton.setEnabled(true);
				}
			}
		}

		// A domain with a single label cannot form a relation between labels, so Composite is
		// unavailable there. Nor is it while Not applicable freezes the form.
		if (((HesitantFuzzySet) domain).cardinality() == 1) {
			_compositeButton.setEnabled(false);

		} else {
			_compositeButton.setEnabled(!(valuation instanceof NotApplicable));
		}
	}

	/**
	 * Rebuilds the row with first=false, so the valuation is not loaded and each combo starts at
	 * index 0.
	 */
	private void adjustHesitantValues(boolean between, boolean combo1, boolean and, boolean combo2,
			final IDomain domain, Valuation valuation) {
		adjustHesitantValues(between, combo1, and, combo2, domain, valuation, false);
	}

	/**
	 * Turns the hesitant editor's state into a chart selection: -1 when Not applicable is ticked,
	 * one index in primary form, a range of label indexes in the composite forms.
	 */
	private void modifyHesitantSelection(IDomain domain) {
		if (_naHesitantEvaluationCheckbox.getSelection()) {
			((HesitantFuzzySetChart) _domainChart).setSelection(-1);

		} else if (_hesitantEvaluationCombo1 == null || _hesitantEvaluationCombo1.isDisposed()) {
			((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2.getSelectionIndex());

		} else {
			// Unary form: with 5 labels and combo 2 at index 2, GreaterThan selects 3..4,
			// LowerThan 0..1, AtLeast 2..4 and AtMost 0..2.
			if (_andLabel == null || _andLabel.isDisposed()) {
				String value = _hesitantEvaluationCombo1.getItems()[_hesitantEvaluationCombo1.getSelectionIndex()];

				if (UnaryRelationType.GreaterThan.toString().equals(value)) {
					((HesitantFuzzySetChart) _domainChart).setSelection(
							_hesitantEvaluationCombo2.getSelectionIndex() + 1, ((HesitantFuzzySet) domain)
									.cardinality() - 1);
				} else if (UnaryRelationType.LowerThan.toString().equals(value)) {
					((HesitantFuzzySetChart) _domainChart).setSelection(0,
							_hesitantEvaluationCombo2.getSelectionIndex() - 1);
				} else if (UnaryRelationType.AtLeast.toString().equals(value)) {
					((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2.getSelectionIndex(),
							((HesitantFuzzySet) domain).cardinality() - 1);
				} else if (UnaryRelationType.AtMost.toString().equals(value)) {
					((HesitantFuzzySetChart) _domainChart).setSelection(0,
							_hesitantEvaluationCombo2.getSelectionIndex());
				}
			} else {
				// Binary form: combo 1 lists labels up to just below the chosen upper one and
				// combo 2 labels just above the chosen lower one, so the lists may overlap. The
				// overlap is found by locating combo 1's last item in combo 2.
				String[] items1 = _hesitantEvaluationCombo1.getItems();

				String[] items2 = _hesitantEvaluationCombo2.getItems();

				int i = 0;

				boolean find = false;

				String pivotItem = items1[items1.length - 1];

				do {
					if (items2[i].equals(pivotItem)) {
						find = true;

					} else {
						i = i + 1;
					}
				} while (!find && i < items2.length);

				// With labels a..e, combo 1 [a,b,c] at index 1 and combo 2 [c,d,e] at index 1, c
				// is found at i = 0, so pos2 = 3 + 1 - 1 = 3 and the chart selects b..d. With no
				// overlap, as for [a] and [b,c,d], pos2 is just 1 plus combo 2's index.
				int pos1 = _hesitantEvaluationCombo1.getSelectionIndex();

				int pos2 = items1.length + _hesitantEvaluationCombo2.getSelectionIndex();

				if (find) {
					pos2 = pos2 - (i + 1);
				}

				((HesitantFuzzySetChart) _domainChart).setSelection(pos1, pos2);
			}
		}
	}

	/**
	 * Disposes the old value row and the Not applicable checkbox, builds a row holding only the
	 * requested widgets, fills the combos from the domain, loads the valuation when first is true,
	 * then attaches the combo listeners. The other methods tell the current form by which of these
	 * widgets exist and are not disposed.
	 */
	private void adjustHesitantValues(boolean between, boolean combo1, boolean and, boolean combo2,
			final IDomain domain, Valuation valuation, boolean first) {
		if (_betweenLabel != null && !_betweenLabel.isDisposed()) {
			_betweenLabel.dispose();
		}

		if (_hesitantEvaluationCombo1 != null && !_hesitantEvaluationCombo1.isDisposed()) {
			_hesitantEvaluationCombo1.dispose();
		}

		if (_andLabel != null && !_andLabel.isDisposed()) {
			_andLabel.dispose();
		}

		if (_hesitantEvaluationCombo2 != null && !_hesitantEvaluationCombo2.isDisposed()) {
			_hesitantEvaluationCombo2.dispose();
		}

		if (_hesitantValuesComposite != null && !_hesitantValuesComposite.isDisposed()) {
			_hesitantValuesComposite.dispose();
		}

		if (_naHesitantEvaluationCheckbox != null && !_naHesitantEvaluationCheckbox.isDisposed()) {
			_naHesitantEvaluationCheckbox.dispose();
		}

		// The row's grid gets one column per widget: 4 in binary form, 2 in unary, 1 in primary.
		int fields = 0;

		if (between) {
			fields = fields + 1;
		}

		if (combo1) {
			fields = fields + 1;
		}

		if (and) {
			fields = fields + 1;
		}

		if (combo2) {
			fields = fields + 1;
		}

		_hesitantValuesComposite = new Composite(_hesitantFuzzySetComposite, SWT.NONE);

		_hesitantValuesComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 4, 1));

		GridLayout layout = new GridLayout(fields, false);

		_hesitantValuesComposite.setLayout(layout);

		if (between) {
			_betweenLabel = new Label(_hesitantValuesComposite, SWT.NONE);

			_betweenLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

			_betweenLabel.setText(Messages.Between);
		}

		if (combo1) {
			_hesitantEvaluationCombo1 = new Combo(_hesitantValuesComposite, SWT.BORDER);

			_hesitantEvaluationCombo1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}

		if (and) {
			_andLabel = new Label(_hesitantValuesComposite, SWT.NONE);

			_andLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));

			_andLabel.setText(Messages.and);
		}

		if (combo2) {
			_hesitantEvaluationCombo2 = new Combo(_hesitantValuesComposite, SWT.BORDER);

			_hesitantEvaluationCombo2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}

		// Recreated after the new row so it stays the last child and is laid out below it; the new
		// checkbox starts unticked.
		_naHesitantEvaluationCheckbox = new Button(_hesitantFuzzySetComposite, SWT.CHECK);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 4, 1);

		_naHesitantEvaluationCheckbox.setLayoutData(gridData);

		_naHesitantEvaluationCheckbox.setText(Messages.NotApplicable);

		// Ticking disables the value widgets and both radio groups and clears the chart. Unticking
		// re-enables them and redraws the chart from the current form.
		_naHesitantEvaluationCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = _naHesitantEvaluationCheckbox.getSelection();

				if (_hesitantEvaluationCombo1 != null && !_hesitantEvaluationCombo1.isDisposed()) {
					_hesitantEvaluationCombo1.setEnabled(!selection);
				}

				if (_betweenLabel != null && !_betweenLabel.isDisposed()) {
					_betweenLabel.setEnabled(!selection);
				}

				if (_andLabel != null && !_andLabel.isDisposed()) {
					_andLabel.setEnabled(!selection);
				}

				// Combo 2 exists in every form, so it needs no null or disposed check.
				_hesitantEvaluationCombo2.setEnabled(!selection);

				if (selection) {
					_primaryButton.setEnabled(false);

					_compositeButton.setEnabled(false);

					if (_compositeButton.getSelection()) {
						_unaryButton.setEnabled(false);

						_binaryButton.setEnabled(false);
					}

					((HesitantFuzzySetChart) _domainChart).setSelection(-1);

				} else {
					_primaryButton.setEnabled(true);

					if (_primaryButton.getSelection()) {
						// In primary form combo 2 holds every label, so more than one item means
						// the domain has more than one label, the same rule setHesitantForm
						// applies before offering Composite.
						if (_hesitantEvaluationCombo2.getItems().length > 1) {
							_compositeButton.setEnabled(true);

							if (_compositeButton.getSelection()) {
								_unaryButton.setEnabled(true);

								_binaryButton.setEnabled(true);
							}
						}
					} else {
						_compositeButton.setEnabled(true);

						if (_compositeButton.getSelection()) {
							_unaryButton.setEnabled(true);

							_binaryButton.setEnabled(true);
						}
					}

					if (_primaryButton.getSelection()) {
						((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
								.getSelectionIndex());

					} else {
						if (_unaryButton.getSelection()) {
							String value = _hesitantEvaluationCombo1.getItems()[_hesitantEvaluationCombo1
									.getSelectionIndex()];

							if (UnaryRelationType.GreaterThan.toString().equals(value)) {
								((HesitantFuzzySetChart) _domainChart).setSelection(
										_hesitantEvaluationCombo2.getSelectionIndex() + 1, ((HesitantFuzzySet) domain)
												.cardinality() - 1);
							} else if (UnaryRelationType.LowerThan.toString().equals(value)) {
								((HesitantFuzzySetChart) _domainChart).setSelection(0,
										_hesitantEvaluationCombo2.getSelectionIndex() - 1);
							} else if (UnaryRelationType.AtLeast.toString().equals(value)) {
								((HesitantFuzzySetChart) _domainChart).setSelection(
										_hesitantEvaluationCombo2.getSelectionIndex(), ((HesitantFuzzySet) domain)
												.cardinality() - 1);
							} else if (UnaryRelationType.AtMost.toString().equals(value)) {
								((HesitantFuzzySetChart) _domainChart).setSelection(0,
										_hesitantEvaluationCombo2.getSelectionIndex());
							}
						} else {
							// Combo2 indexes are shifted back to domain indexes there.
							modifyHesitantSelection(domain);
						}
					}
				}
			}
		});

		// Without a domain the combos stay empty and nothing is loaded.
		if (domain != null) {
			String[] items = new String[((HesitantFuzzySet) domain).cardinality()];

			for (int i = 0; i < items.length; i++) {
				items[i] = ((HesitantFuzzySet) domain).getLabel(i).getName();
			}

			boolean composite = false;

			if (_hesitantEvaluationCombo1 != null && !_hesitantEvaluationCombo1.isDisposed()) {
				composite = true;
			}

			if (composite) {
				boolean binary = false;

				if (_andLabel != null && !_andLabel.isDisposed()) {
					binary = true;

					// Default binary split: the first label alone in combo 1, the rest in combo 2,
					// so labels [a,b,c,d] give [a] and [b,c,d] and the range a..b.
					int length = items.length;

					int i = 0;

					String[] auxItems1 = new String[1];

					String[] auxItems2 = new String[length - 1];

					while (i < length) {
						if (i == 0) {
							auxItems1[i] = items[i];

						} else {
							auxItems2[i - 1] = items[i];
						}

						i = i + 1;
					}

					_hesitantEvaluationCombo1.setItems(auxItems1);

					_hesitantEvaluationCombo1.select(0);
					
					_hesitantEvaluationCombo1.pack();

					_hesitantEvaluationCombo2.setItems(auxItems2);

					_hesitantEvaluationCombo2.select(0);
					
					_hesitantEvaluationCombo2.pack();
				}

				if (!binary) {
					// The order here fixes the indexes used below when a valuation is loaded: 0
					// AtMost, 1 AtLeast, 2 LowerThan, 3 GreaterThan.
					String[] unaryTypes = new String[4];

					unaryTypes[0] = UnaryRelationType.AtMost.toString();

					unaryTypes[1] = UnaryRelationType.AtLeast.toString();

					unaryTypes[2] = UnaryRelationType.LowerThan.toString();

					unaryTypes[3] = UnaryRelationType.GreaterThan.toString();

					_hesitantEvaluationCombo1.setItems(unaryTypes);

					_hesitantEvaluationCombo1.select(0);
					
					_hesitantEvaluationCombo1.pack();

					_hesitantEvaluationCombo2.setItems(items);

					_hesitantEvaluationCombo2.select(0);
					
					_hesitantEvaluationCombo2.pack();
				}
			} else {
				_hesitantEvaluationCombo2.setItems(items);

				_hesitantEvaluationCombo2.select(0);
				
				_hesitantEvaluationCombo2.pack();
			}

			// Only the initial build from setHesitantForm loads the valuation; rebuilds after
			// radio changes keep the defaults.
			if (first) {
				if (valuation != null) {
					if (valuation instanceof NotApplicable) {
						_primaryButton.setEnabled(false);

						_compositeButton.setEnabled(false);

						_naHesitantEvaluationCheckbox.setSelection(true);

						_hesitantEvaluationCombo2.setEnabled(false);

					} else {
						// The envelope holds the first and last label indexes the valuation
						// covers.
						int[] pos = ((Hesitant) valuation).getEnvelopeIndex();

						if (((Hesitant) valuation).isPrimary()) {
							_hesitantEvaluationCombo2.select(pos[1]);

						} else if (((Hesitant) valuation).isUnary()) {
							// The unary term is recovered from the envelope: GreaterThan starts
							// one past the term, so with 5 labels an envelope of [2,4] gives term
							// 1; LowerThan ends one before it (pos[1] + 1); AtLeast starts at it
							// and AtMost ends at it.
							if (UnaryRelationType.GreaterThan.equals(((Hesitant) valuation).getUnaryRelation())) {
								_hesitantEvaluationCombo1.select(3);

								_hesitantEvaluationCombo2.select(pos[0] - 1);

							} else if (UnaryRelationType.LowerThan.equals(((Hesitant) valuation).getUnaryRelation())) {
								_hesitantEvaluationCombo1.select(2);

								_hesitantEvaluationCombo2.select(pos[1] + 1);

							} else if (UnaryRelationType.AtLeast.equals(((Hesitant) valuation).getUnaryRelation())) {
								_hesitantEvaluationCombo1.select(1);

								_hesitantEvaluationCombo2.select(pos[0]);

							} else if (UnaryRelationType.AtMost.equals(((Hesitant) valuation).getUnaryRelation())) {
								_hesitantEvaluationCombo1.select(0);

								_hesitantEvaluationCombo2.select(pos[1]);
							}
						} else {
							// Rebuilds the two lists around the stored range: for labels
							// [a,b,c,d,e] and envelope [1,3], combo 1 gets [a,b,c] at index 1 (b)
							// and combo 2 gets [c,d,e] at index 3 - 2 = 1 (d).
							int length = items.length;

							int i = 0;

							int j = 0;

							String[] auxItems1 = new String[pos[1]];

							String[] auxItems2 = new String[length - (pos[0] + 1)];

							while (i < length) {
								if (i < pos[1]) {
									auxItems1[i] = items[i];
								}

								if (i > pos[0]) {
									auxItems2[j] = items[i];

									j = j + 1;
								}

								i = i + 1;
							}

							_hesitantEvaluationCombo1.setItems(auxItems1);

							_hesitantEvaluationCombo1.select(pos[0]);

							_hesitantEvaluationCombo2.setItems(auxItems2);

							_hesitantEvaluationCombo2.select(pos[1] - (pos[0] + 1));
						}
					}
				}
			}
		}

		if (_hesitantEvaluationCombo1 != null && !_hesitantEvaluationCombo1.isDisposed()) {
			// Binary form: recomputes the chosen range, updates the chart, then re-splits the
			// labels so combo 1 only offers labels below the chosen upper one and combo 2 only
			// those above the chosen lower one. Unary form: only updates the chart.
			_hesitantEvaluationCombo1ModifyListener = new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// binary composite
					boolean binary = false;

					if (_andLabel != null && !_andLabel.isDisposed()) {
						binary = true;

						String[] items1 = _hesitantEvaluationCombo1.getItems();

						String[] items2 = _hesitantEvaluationCombo2.getItems();

						int i = 0;

						boolean find = false;

						// The overlap search and pos2 work as in modifyHesitantSelection.
						String pivotItem = items1[items1.length - 1];

						do {
							if (items2[i].equals(pivotItem)) {
								find = true;

							} else {
								i = i + 1;
							}
						} while (!find && i < items2.length);

						int pos1 = _hesitantEvaluationCombo1.getSelectionIndex();

						int pos2 = items1.length + _hesitantEvaluationCombo2.getSelectionIndex();

						if (find) {
							pos2 = pos2 - (i + 1);
						}

						((HesitantFuzzySetChart) _domainChart).setSelection(pos1, pos2);

						// Both listeners are detached while the items are replaced and reselected,
						// so those changes do not re-enter this handler.
						_hesitantEvaluationCombo1.removeModifyListener(_hesitantEvaluationCombo1ModifyListener);

						_hesitantEvaluationCombo2.removeModifyListener(_hesitantEvaluationCombo2ModifyListener);

						// Length of the merged label list: for [a,b,c] and [c,d,e] with the
						// overlap ending at i = 0 it is 3 + 3 - 1 = 5, giving [a,b,c,d,e].
						int length = items2.length + items1.length;

						if (find) {
							length = length - (i + 1);
						}

						String[] items = new String[length];

						int pos = 0;

						int j = 0;

						while (pos < length) {
							if (pos < items1.length) {
								items[pos] = items1[pos];

							} else {
								if (find) {
									items[pos] = items2[j + (i + 1)];

								} else {
									items[pos] = items2[j];
								}

								j = j + 1;
							}

							pos = pos + 1;
						}

						// Re-split around the new choice: pos1 = 1 and pos2 = 3 give combo 1
						// items[0..2] = [a,b,c] and combo 2 the items after index 1, [c,d,e],
						// selected at 3 - 2 = 1.
						String[] auxItems1 = new String[pos2];

						String[] auxItems2 = new String[length - (pos1 + 1)];

						i = 0;

						j = 0;

						while (i < length) {
							if (i < pos2) {
								auxItems1[i] = items[i];
							}

							if (i > pos1) {
								auxItems2[j] = items[i];

								j = j + 1;
							}

							i = i + 1;
						}

						_hesitantEvaluationCombo1.setItems(auxItems1);

						_hesitantEvaluationCombo1.select(pos1);

						_hesitantEvaluationCombo2.setItems(auxItems2);

						_hesitantEvaluationCombo2.select(pos2 - (pos1 + 1));

						_hesitantEvaluationCombo1.addModifyListener(_hesitantEvaluationCombo1ModifyListener);

						_hesitantEvaluationCombo2.addModifyListener(_hesitantEvaluationCombo2ModifyListener);
					}

					// unary composite
					if (!binary) {
						String value = _hesitantEvaluationCombo1.getItems()[_hesitantEvaluationCombo1.getSelectionIndex()];

						if (UnaryRelationType.GreaterThan.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
									.getSelectionIndex() + 1, ((HesitantFuzzySet) domain).cardinality() - 1);

						} else if (UnaryRelationType.LowerThan.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(0, _hesitantEvaluationCombo2
									.getSelectionIndex() - 1);

						} else if (UnaryRelationType.AtLeast.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
									.getSelectionIndex(), ((HesitantFuzzySet) domain).cardinality() - 1);

						} else if (UnaryRelationType.AtMost.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(0, _hesitantEvaluationCombo2
									.getSelectionIndex());
						}
					}
				}
			};
			
			_hesitantEvaluationCombo1.addModifyListener(_hesitantEvaluationCombo1ModifyListener);
		}

		// Binary form works as combo 1's handler does; otherwise a present combo 1 means unary
		// form, and without it the single label index goes to the chart.
		_hesitantEvaluationCombo2ModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// binary composite
				boolean binary = false;

				if (_andLabel != null && !_andLabel.isDisposed()) {
					binary = true;

					String[] items1 = _hesitantEvaluationCombo1.getItems();

					String[] items2 = _hesitantEvaluationCombo2.getItems();

					int i = 0;

					boolean find = false;

					String pivotItem = items1[items1.length - 1];

					do {
						if (items2[i].equals(pivotItem)) {
							find = true;

						} else {
							i = i + 1;
						}
					} while (!find && i < items2.length);

					int pos1 = _hesitantEvaluationCombo1.getSelectionIndex();

					int pos2 = items1.length + _hesitantEvaluationCombo2.getSelectionIndex();

					if (find) {
						pos2 = pos2 - (i + 1);
					}

					((HesitantFuzzySetChart) _domainChart).setSelection(pos1, pos2);

					_hesitantEvaluationCombo1.removeModifyListener(_hesitantEvaluationCombo1ModifyListener);

					_hesitantEvaluationCombo2.removeModifyListener(_hesitantEvaluationCombo2ModifyListener);

					int length = items2.length + items1.length;

					if (find) {
						length = length - (i + 1);
					}

					String[] items = new String[length];

					int pos = 0;

					int j = 0;

					while (pos < length) {
						if (pos < items1.length) {
							items[pos] = items1[pos];

						} else {
							if (find) {
								items[pos] = items2[j + (i + 1)];

							} else {
								items[pos] = items2[j];
							}

							j = j + 1;
						}

						pos = pos + 1;
					}

					String[] auxItems1 = new String[pos2];

					String[] auxItems2 = new String[length - (pos1 + 1)];

					i = 0;

					j = 0;

					while (i < length) {
						if (i < pos2) {
							auxItems1[i] = items[i];
						}

						if (i > pos1) {
							auxItems2[j] = items[i];

							j = j + 1;
						}

						i = i + 1;
					}

					_hesitantEvaluationCombo1.setItems(auxItems1);

					_hesitantEvaluationCombo1.select(pos1);

					_hesitantEvaluationCombo2.setItems(auxItems2);

					_hesitantEvaluationCombo2.select(pos2 - (pos1 + 1));

					_hesitantEvaluationCombo1.addModifyListener(_hesitantEvaluationCombo1ModifyListener);

					_hesitantEvaluationCombo2.addModifyListener(_hesitantEvaluationCombo2ModifyListener);
				}

				// unary composite
				if (!binary) {
					boolean unary = false;

					if (_hesitantEvaluationCombo1 != null && !_hesitantEvaluationCombo1.isDisposed()) {
						unary = true;

						String value = _hesitantEvaluationCombo1.getItems()[_hesitantEvaluationCombo1
								.getSelectionIndex()];

						if (UnaryRelationType.GreaterThan.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
									.getSelectionIndex() + 1, ((HesitantFuzzySet) domain).cardinality() - 1);

						} else if (UnaryRelationType.LowerThan.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(0, _hesitantEvaluationCombo2
									.getSelectionIndex() - 1);

						} else if (UnaryRelationType.AtLeast.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
									.getSelectionIndex(), ((HesitantFuzzySet) domain).cardinality() - 1);

						} else if (UnaryRelationType.AtMost.toString().equals(value)) {
							((HesitantFuzzySetChart) _domainChart).setSelection(0, _hesitantEvaluationCombo2
									.getSelectionIndex());
						}
					}

					// primary
					if (!unary) {
						((HesitantFuzzySetChart) _domainChart).setSelection(_hesitantEvaluationCombo2
								.getSelectionIndex());
					}
				}
			}
		};
		
		_hesitantEvaluationCombo2.addModifyListener(_hesitantEvaluationCombo2ModifyListener);

		// The row and the hesitant editor are laid out again, since their children were just
		// replaced.
		_hesitantValuesComposite.layout();

		_hesitantFuzzySetComposite.layout();
	}

	/**
	 * Holder for the chart, spanning 9 of the 21 preview columns; setEvaluationChart creates the
	 * chart inside it.
	 */
	private void createEvaluationPreviewChart() {
		_evaluationChartComposite = new Composite(_evaluationsPreviewComposite, SWT.NONE);

		_evaluationChartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));

		// layout
		GridLayout layout = new GridLayout(1, false);

		layout.verticalSpacing = 0;

		layout.marginWidth = 0;

		layout.marginHeight = 0;

		layout.horizontalSpacing = 0;

		_evaluationChartComposite.setLayout(layout);
	}

	/**
	 * Holder for the Evaluate and Clear buttons, spanning the last 4 of the 21 preview columns.
	 */
	private void createEvaluationPreviewButtons() {
		_evaluationButtonsComposite = new Composite(_evaluationsPreviewComposite, SWT.NONE);

		_evaluationButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 4, 1));

		// layout
		GridLayout layout = new GridLayout(1, true);

		layout.verticalSpacing = 15;

		layout.marginLeft = 10;

		layout.marginRight = 0;

		layout.horizontalSpacing = 0;

		_evaluationButtonsComposite.setLayout(layout);

		// contents
		createButtons();
	}

	private void createButtons() {
		// evaluate button
		Button evaluateButton = new Button(_evaluationButtonsComposite, SWT.PUSH);

		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		gridData.heightHint = 30;

		gridData.widthHint = 110;

		evaluateButton.setLayoutData(gridData);

		evaluateButton.setImage(Images.Valuation);

		evaluateButton.setText(Messages.Evaluate);

		// Applies the preview's values to every selected row. All selected rows share one domain,
		// since the preview is shown only then, so one set of widgets serves them all.
		evaluateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = _tableViewer.getSelection();

				Object[] selectValues = ((IStructuredSelection) selection).toArray();

				// Mutes this view's own model callbacks while it writes; one refreshTable after
				// the loop replaces them.
				if (selectValues.length > 0) {
					_changeValues = true;
				}

				for (Object obj : selectValues) {

					// Row slots give the element names, resolved through their managers, plus the
					// domain name and the current valuation, which may be null.
					String expertName = (String) ((Object[]) obj)[0];

					String alternativeName = (String) ((Object[]) obj)[1];

					String criterionName = (String) ((Object[]) obj)[2];

					ProblemElement expert = _expertManager.get(expertName);

					ProblemElement alternative = _alternativeManager.get(alternativeName);

					ProblemElement criterion = _criterionManager.get(criterionName);

					String domainName = (String) ((Object[]) obj)[3];

					IDomain domain = _frameworkDomains.get(domainName);

					Valuation valuation = (Valuation) ((Object[]) obj)[5];

					if (domain instanceof NumericDomain) {
						double newMeasure = 0;

						int type = ((NumericDomain) domain).getType();

						if (type == 0) {
							newMeasure = _numericEvaluationSpinner.getSelection();

						} else if (type == 1) {
							// Type 1 spinners count hundredths, so 35 is written as 0.35.
							newMeasure = _numericEvaluationSpinner.getSelection() / 100.0;
						}

						// An existing Not applicable is replaced only when the box is unticked; an
						// existing value turns into Not applicable when the box is ticked, or
						// changes only when the measure differs; a row with no valuation always
						// gets one.
						if (valuation != null) {
							if (valuation instanceof NotApplicable) {
								if (!_naNumericEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new Numeric((NumericDomain) domain, newMeasure);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);
								}
							} else {
								if (_naNumericEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new NotApplicable(domain);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);

								} else {
									double currentMeasure = ((Numeric) valuation).getMeasure();

									// The existing Numeric is changed in place and then passed to
									// setEvaluation again, so the model is told about the change.
									if (currentMeasure != newMeasure) {
										_selectionEvaluationUpdate = true;

										((Numeric) valuation).setMeasure(newMeasure);

										_evaluations.setEvaluation(expert, alternative, criterion, valuation);
									}
								}
							}
						} else {
							if (_naNumericEvaluationCheckbox.getSelection()) {
								_selectionEvaluationUpdate = true;

								valuation = new NotApplicable(domain);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);

							} else {
								_selectionEvaluationUpdate = true;

								valuation = new Numeric((NumericDomain) domain, newMeasure);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);
							}
						}
					} else if (domain instanceof HesitantFuzzySet) {
						// Exactly one of these is filled from the widgets: newLabel in primary
						// form, relationType with newTerm in unary form, lowerTerm with upperTerm
						// in binary form.
						miriro.valuation.domain.fuzzyset.Label newLabel = null;

						miriro.valuation.domain.fuzzyset.Label newTerm = null;

						miriro.valuation.domain.fuzzyset.Label lowerTerm = null;

						miriro.valuation.domain.fuzzyset.Label upperTerm = null;

						UnaryRelationType relationType = null;

						if (_primaryButton.getSelection()) {
							String labelName = _hesitantEvaluationCombo2.getText();

							newLabel = ((HesitantFuzzySet) domain).getLabel(labelName);

						} else {
							if (_unaryButton.getSelection()) {
								// The relation is matched by the text the combo shows against each
								// type's toString, the same strings the combo was filled with.
								String value = _hesitantEvaluationCombo1.getItem(_hesitantEvaluationCombo1
										.getSelectionIndex());

								if (UnaryRelationType.GreaterThan.toString().equals(value)) {
									relationType = UnaryRelationType.GreaterThan;

								} else if (UnaryRelationType.LowerThan.toString().equals(value)) {
									relationType = UnaryRelationType.LowerThan;

								} else if (UnaryRelationType.AtLeast.toString().equals(value)) {
									relationType = UnaryRelationType.AtLeast;

								} else if (UnaryRelationType.AtMost.toString().equals(value)) {
									relationType = UnaryRelationType.AtMost;
								}

								String termName = _hesitantEvaluationCombo2.getText();

								newTerm = ((HesitantFuzzySet) domain).getLabel(termName);

							} else {
								String lowerTermName = _hesitantEvaluationCombo1.getText();

								lowerTerm = ((HesitantFuzzySet) domain).getLabel(lowerTermName);

								String upperTermName = _hesitantEvaluationCombo2.getText();

								upperTerm = ((HesitantFuzzySet) domain).getLabel(upperTermName);
							}
						}

						// Same decision pattern as the numeric branch; a stored valuation is
						// changed only when its label, its term or relation, or its pair of terms
						// differs from the widgets.
						if (valuation != null) {
							if (valuation instanceof NotApplicable) {
								if (!_naHesitantEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									// A fresh Hesitant gets the form chosen in the editor; which
									// field is set tells which form that was.
									valuation = new Hesitant((HesitantFuzzySet) domain);

									if (newLabel != null) {
										((Hesitant) valuation).setLabel(newLabel);

									} else if (newTerm != null) {
										((Hesitant) valuation).setUnaryRelation(relationType, newTerm);

									} else {
										((Hesitant) valuation).setBinaryRelation(lowerTerm, upperTerm);
									}

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);
								}
							} else {
								if (_naHesitantEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new NotApplicable(domain);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);

								} else {
									if (newLabel != null) {
										miriro.valuation.domain.fuzzyset.Label currentLabel = ((Hesitant) valuation)
												.getLabel();

										if (!newLabel.equals(currentLabel)) {
											_selectionEvaluationUpdate = true;

											((Hesitant) valuation).setLabel(newLabel);

											_evaluations.setEvaluation(expert, alternative, criterion, valuation);
										}
									} else if (newTerm != null) {
										miriro.valuation.domain.fuzzyset.Label currentTerm = ((Hesitant) valuation)
												.getTerm();

										UnaryRelationType currentUnaryRelation = ((Hesitant) valuation)
												.getUnaryRelation();

										if (!newTerm.equals(currentTerm) || !relationType.equals(currentUnaryRelation)) {
											_selectionEvaluationUpdate = true;

											((Hesitant) valuation).setUnaryRelation(relationType, newTerm);

											_evaluations.setEvaluation(expert, alternative, criterion, valuation);
										}
									} else {
										miriro.valuation.domain.fuzzyset.Label currentLowerTerm = ((Hesitant) valuation)
												.getLowerTerm();

										miriro.valuation.domain.fuzzyset.Label currentUpperTerm = ((Hesitant) valuation)
												.getUpperTerm();

										if (!lowerTerm.equals(currentLowerTerm) || !upperTerm.equals(currentUpperTerm)) {
											_selectionEvaluationUpdate = true;

											((Hesitant) valuation).setBinaryRelation(lowerTerm, upperTerm);

											_evaluations.setEvaluation(expert, alternative, criterion, valuation);
										}
									}
								}
							}
						} else {
							if (_naHesitantEvaluationCheckbox.getSelection()) {
								_selectionEvaluationUpdate = true;

								valuation = new NotApplicable(domain);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);

							} else {
								_selectionEvaluationUpdate = true;

								valuation = new Hesitant((HesitantFuzzySet) domain);

								if (newLabel != null) {
									((Hesitant) valuation).setLabel(newLabel);

								} else if (newTerm != null) {
									((Hesitant) valuation).setUnaryRelation(relationType, newTerm);

								} else {
									((Hesitant) valuation).setBinaryRelation(lowerTerm, upperTerm);
								}

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);
							}
						}
					} else if (domain instanceof FuzzySet) {
						// The label is found by the text shown in the combo.
						String labelName = _fuzzyEvaluationCombo.getText();

						miriro.valuation.domain.fuzzyset.Label newLabel = ((FuzzySet) domain).getLabel(labelName);

						if (valuation != null) {
							if (valuation instanceof NotApplicable) {
								if (!_naFuzzyEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new Linguistic((FuzzySet) domain, newLabel);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);
								}
							} else if (_naFuzzyEvaluationCheckbox.getSelection()) {
								_selectionEvaluationUpdate = true;

								valuation = new NotApplicable(domain);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);

							} else {
								miriro.valuation.domain.fuzzyset.Label currentLabel = ((Linguistic) valuation)
										.getLabel();

								if (!currentLabel.equals(newLabel)) {
									_selectionEvaluationUpdate = true;

									((Linguistic) valuation).setLabel(newLabel);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);
								}
							}
						} else {
							if (_naFuzzyEvaluationCheckbox.getSelection()) {
								_selectionEvaluationUpdate = true;

								valuation = new NotApplicable(domain);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);

							} else {
								_selectionEvaluationUpdate = true;

								valuation = new Linguistic((FuzzySet) domain, newLabel);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);
							}
						}
					} else if (domain instanceof IntervalNumericDomain) {
						// Type 1 spinners count hundredths, as in the interval editor.
						double min = _intervalEvaluationLowerLimitSpinner.getSelection();

						double max = _intervalEvaluationUpperLimitSpinner.getSelection();

						if (((IntervalNumericDomain) domain).getType() == 1) {
							if (min != 0) {
								min = min / 100;
							}

							if (max != 0) {
								max = max / 100;
							}
						}

						if (valuation != null) {
							if (valuation instanceof NotApplicable) {
								if (!_naIntervalEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new Interval((IntervalNumericDomain) domain, min, max);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);
								}
							} else {
								if (_naIntervalEvaluationCheckbox.getSelection()) {
									_selectionEvaluationUpdate = true;

									valuation = new NotApplicable(domain);

									_evaluations.setEvaluation(expert, alternative, criterion, valuation);

								} else {
									double currentMin = ((Interval) valuation).getMin();

									double currentMax = ((Interval) valuation).getMax();

									if (currentMin != min || currentMax != max) {
										_selectionEvaluationUpdate = true;

										((Interval) valuation).setMinMax(min, max);

										_evaluations.setEvaluation(expert, alternative, criterion, valuation);
									}
								}
							}
						} else {
							if (_naIntervalEvaluationCheckbox.getSelection()) {
								_selectionEvaluationUpdate = true;

								valuation = new NotApplicable(domain);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);

							} else {
								_selectionEvaluationUpdate = true;

								valuation = new Interval((IntervalNumericDomain) domain, min, max);

								_evaluations.setEvaluation(expert, alternative, criterion, valuation);
							}
						}
					}
				}

				// The loop is over, so model callbacks are heard again before the table is
				// refreshed.
				_changeValues = false;

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						refreshTable();
					}
				});
			}
		});

		// clear button
		Button clearButton = new Button(_evaluationButtonsComposite, SWT.PUSH);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);

		gridData.heightHint = 30;

		gridData.widthHint = 110;

		clearButton.setLayoutData(gridData);

		clearButton.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));

		clearButton.setText(Messages.Clear);

		// Removes the evaluation of every selected row, muted by _changeValues like Evaluate, then
		// refreshes the table once.
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = _tableViewer.getSelection();

				Object[] selectValues = ((IStructuredSelection) selection).toArray();

				if (selectValues.length > 0) {
					_changeValues = true;
				}

				for (Object obj : selectValues) {

					String expertName = (String) ((Object[]) obj)[0];

					String alternativeName = (String) ((Object[]) obj)[1];

					String criterionName = (String) ((Object[]) obj)[2];

					ProblemElement expert = _expertManager.get(expertName);

					ProblemElement alternative = _alternativeManager.get(alternativeName);

					ProblemElement criterion = _criterionManager.get(criterionName);

					_evaluations.rmEvaluation(expert, alternative, criterion);
				}

				_changeValues = false;

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						refreshTable();
					}
				});
			}
		});
	}

	/**
	 * One Filter object is shared by the three check-state listeners, so the table shows only rows
	 * whose expert, alternative and criterion are all checked in their trees.
	 */
	private void hookFilters() {
		Filter filter = new Filter();

		_expertsCheckStateListener = new CheckStateListener(CheckStateListener.EXPERT, _expertsCheckboxTreeViewer,
				_expertManager, filter, _tableViewer, this);

		_expertsCheckboxTreeViewer.addCheckStateListener(_expertsCheckStateListener);

		_alternativesCheckStateListener = new CheckStateListener(CheckStateListener.ALTERNATIVE,
				_alternativesCheckboxTreeViewer, _alternativeManager, filter, _tableViewer, this);

		_alternativesCheckboxTreeViewer.addCheckStateListener(_alternativesCheckStateListener);

		_criteriaCheckStateListener = new CheckStateListener(CheckStateListener.CRITERION, _criteriaCheckboxTreeViewer,
				_criterionManager, filter, _tableViewer, this);

		_criteriaCheckboxTreeViewer.addCheckStateListener(_criteriaCheckStateListener);

		// The filter is attached after all three listeners are built around it.
		_tableViewer.addFilter(filter);

		makeActions();

		// Each tree gets its own pair of Select All and Deselect All actions.
		hookContextMenu(_expertsCheckboxTreeViewer, _selectAllExperts, _deselectAllExperts);

		hookContextMenu(_criteriaCheckboxTreeViewer, _selectAllCriteria, _deselectAllCriteria);

		hookContextMenu(_alternativesCheckboxTreeViewer, _selectAllAlternatives, _deselectAllAlternatives);
	}

	/**
	 * Disposes whichever editor is present and builds the one matching the domain's class; a
	 * domain of none of the four classes leaves the area empty.
	 */
	private void setEvaluationValues(IDomain domain, Valuation valuation) {
		if (_numericDomainComposite != null && !_numericDomainComposite.isDisposed()) {
			_numericDomainComposite.setVisible(false);

			_numericDomainComposite.dispose();

			_evaluationValuesComposite.layout();
		}

		if (_intervalNumericDomainComposite != null && !_intervalNumericDomainComposite.isDisposed()) {
			_intervalNumericDomainComposite.setVisible(false);

			_intervalNumericDomainComposite.dispose();

			_evaluationValuesComposite.layout();
		}

		if (_fuzzySetComposite != null && !_fuzzySetComposite.isDisposed()) {
			_fuzzySetComposite.setVisible(false);

			_fuzzySetComposite.dispose();

			_evaluationValuesComposite.layout();
		}

		if (_hesitantFuzzySetComposite != null && !_hesitantFuzzySetComposite.isDisposed()) {
			_hesitantFuzzySetComposite.setVisible(false);

			_hesitantFuzzySetComposite.dispose();

			_evaluationValuesComposite.layout();
		}

		// NumericDomain is tested before IntervalNumericDomain and HesitantFuzzySet before
		// FuzzySet; reordering would matter for any domain that passes both tests.
		if (domain instanceof NumericDomain) {
			createNumericValues(domain, valuation);

		} else if (domain instanceof IntervalNumericDomain) {
			createIntervalValues(domain, valuation);

		} else if (domain instanceof HesitantFuzzySet) {
			createHesitantValues(domain, valuation);

		} else if (domain instanceof FuzzySet) {
			createFuzzyValues(domain, valuation);
		}

		_evaluationValuesComposite.layout();

		_evaluationsPreviewComposite.layout();

		_evaluationsForm.layout();
	}

	/**
	 * Disposes the chart's composite and clears the field, so the next chart starts from an empty
	 * holder.
	 */
	private void removeChart() {
		if (_domainChart != null) {
			_evaluationChartComposite.setVisible(false);

			_domainChart.getChartComposite().dispose();

			_domainChart = null;

			_evaluationChartComposite.redraw();

			_evaluationsPreviewComposite.redraw();
		}
	}

	/**
	 * Must run after setEvaluationValues, because the new chart takes its initial selection from
	 * the editor widgets just built.
	 */
	private void setEvaluationChart(IDomain domain, Point size) {
		removeChart();

		_evaluationChartComposite.setVisible(true);

		// The chart gets 9 of the preview's 21 columns, with 21.5 as divisor: a preview 860 wide
		// gives 860 / 21.5 * 9 = 360.
		Point chartSize = new Point((int) ((size.x / 21.5) * 9), size.y);

		if (domain instanceof NumericDomain) {
			_domainChart = new NumericDomainChart(domain, _evaluationChartComposite, chartSize.x, chartSize.y,
					SWT.BORDER);

			if (_naNumericEvaluationCheckbox.getSelection()) {
				((NumericDomainChart) _domainChart).setNumSelection(null);

			} else {
				double value = _numericEvaluationSpinner.getSelection();

				if (((NumericDomain) domain).getType() == 1 && value != 0) {
					value = value / 100;
				}

				((NumericDomainChart) _domainChart).setNumSelection(value);
			}
		} else if (domain instanceof IntervalNumericDomain) {
			_domainChart = new NumericDomainChart(domain, _evaluationChartComposite, chartSize.x, chartSize.y,
					SWT.BORDER);

			if (_naIntervalEvaluationCheckbox.getSelection()) {
				((NumericDomainChart) _domainChart).setIntervalSelection(null, null);

			} else {
				double start = _intervalEvaluationLowerLimitSpinner.getSelection();

				double end = _intervalEvaluationUpperLimitSpinner.getSelection();

				if (((IntervalNumericDomain) domain).getType() == 1) {
					if (start != 0) {
						start = start / 100;
					}

					if (end != 0) {
						end = end / 100;
					}
				}

				((NumericDomainChart) _domainChart).setIntervalSelection(start, end);
			}
		}else if (domain instanceof HesitantFuzzySet) {
			_domainChart = new HesitantFuzzySetChart((HesitantFuzzySet) domain, _evaluationChartComposite,
					chartSize.x, chartSize.y, SWT.BORDER);

			// The hesitant chart takes its selection from the current form, the same way the
			// editor listeners compute it.
			modifyHesitantSelection(domain);

		} else if (domain instanceof FuzzySet) {
			_domainChart = new FuzzySetChart((FuzzySet) domain, _evaluationChartComposite, chartSize.x, chartSize.y,
					SWT.BORDER);

			if (_naFuzzyEvaluationCheckbox.getSelection()) {
				((FuzzySetChart) _domainChart).setSelection(-1);

			} else {
				((FuzzySetChart) _domainChart).setSelection(_fuzzyEvaluationCombo.getSelectionIndex());
			}
		}

		// Any resize of the chart rebuilds it at the preview's current size, from the first
		// selected row's domain. Nothing is rebuilt when no row is selected (the hidden preview is
		// laid out too, e.g. on a perspective switch) or slot 3 is null, for rows without a domain.
		_domainChart.getChartComposite().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				ISelection selection = _tableViewer.getSelection();

				Object obj = ((IStructuredSelection) selection).getFirstElement();

				String domainName = (obj == null) ? null : (String) ((Object[]) obj)[3];

				if (domainName != null) {
					IDomain domain = _frameworkDomains.get(domainName);

					Point size = _evaluationsPreviewComposite.getSize();

					setEvaluationChart(domain, size);
				}
			}
		});
	}

	/**
	 * The values editor is built first, since the chart reads its widgets.
	 */
	private void setEvaluationContent(IDomain domain, Valuation valuation, Point size) {
		setEvaluationValues(domain, valuation);

		setEvaluationChart(domain, size);
	}

	/**
	 * Decides whether the preview is shown, with which domain and valuation, from the current
	 * table selection.
	 */
	private void refreshEvaluationContainer() {
		if (!_tableViewer.getSelection().isEmpty()) {
			// Right after Evaluate wrote values, the preview is left as it is instead of being
			// rebuilt from the model.
			if (_selectionEvaluationUpdate) {
				_evaluationsPreviewComposite.setEnabled(true);

				_selectionEvaluationUpdate = false;

			} else {
				ISelection selection = _tableViewer.getSelection();

				Object[] selectionValues = ((IStructuredSelection) selection).toArray();

				int length = selectionValues.length;

				// Several rows can be edited together only when every one has the same non-null
				// domain name.
				if (length > 1) {
					String auxDomainName = null;

					int i = 0;

					boolean valid = true;

					// The first row sets the name and every later row must equal it: domains D1,
					// D1, D2 stop the loop at the third row as invalid, and a null in the first
					// row is invalid at once.
					do {
						if (auxDomainName == null) {
							auxDomainName = (String) ((Object[]) selectionValues[i])[3];

							if (auxDomainName == null) {
								valid = false;
							}
						} else {
							valid = auxDomainName.equals(((Object[]) selectionValues[i])[3]);
						}

						i = i + 1;
					} while (valid && i < length);

					if (valid) {
						// The selected rows may hold different valuations, so the editor starts
						// from defaults.
						Valuation valuation = null;

						IDomain domain = _frameworkDomains.get(auxDomainName);

						Point size = _evaluationsPreviewComposite.getSize();

						// A width of 0 means the preview has never been laid out; its size is then
						// taken as a third of the table part's height, and the sash weights are
						// set from the table's size: a 900 by 600 table gives a preview size of
						// 900 by 199 and weights of 900 and 401.
						if (_evaluationsPreviewComposite.getSize().x == 0) {
							size = new Point(_evaluationsForm.getChildren()[0].getSize().x, (int) (_evaluationsForm
									.getChildren()[0].getSize().y / 3.01));

							_evaluationsForm.setWeights(new int[] { _evaluationsForm.getChildren()[0].getSize().x,
									(_evaluationsForm.getChildren()[0].getSize().y - size.y) });
						} else {
							// Otherwise the form's second child, the preview composite, gives the
							// size.
							size = _evaluationsForm.getChildren()[1].getSize();
						}

						_evaluationsPreviewComposite.setEnabled(true);

						_evaluationsPreviewComposite.setVisible(true);

						setEvaluationContent(domain, valuation, size);

					} else {
						_evaluationsPreviewComposite.setEnabled(false);

						if (!_selectionEvaluationUpdate) {
							_evaluationsPreviewComposite.setVisible(false);
						}

						_evaluationsForm.layout();
					}
				} else {
					// A single row edits its own stored valuation from slot 5.
					Object obj = selectionValues[0];

					String domainName = (String) ((Object[]) obj)[3];

					Valuation valuation = (Valuation) ((Object[]) obj)[5];

					if (domainName != null) {
						IDomain domain = _frameworkDomains.get(domainName);

						Point size = _evaluationsPreviewComposite.getSize();

						if (_evaluationsPreviewComposite.getSize().x == 0) {
							size = new Point(_evaluationsForm.getChildren()[0].getSize().x, (int) (_evaluationsForm
									.getChildren()[0].getSize().y / 3.01));

							_evaluationsForm.setWeights(new int[] { _evaluationsForm.getChildren()[0].getSize().x,
									(_evaluationsForm.getChildren()[0].getSize().y - size.y) });
						} else {
							size = _evaluationsForm.getChildren()[1].getSize();
						}

						_evaluationsPreviewComposite.setEnabled(true);

						_evaluationsPreviewComposite.setVisible(true);

						setEvaluationContent(domain, valuation, size);

					} else {
						_evaluationsPreviewComposite.setEnabled(false);

						if (!_selectionEvaluationUpdate) {
							_evaluationsPreviewComposite.setVisible(false);
						}

						_evaluationsForm.layout();
					}
				}
			}
		} else {
			// With no selection the preview is disabled and hidden, unless an Evaluate has just
			// run.
			_evaluationsPreviewComposite.setEnabled(false);

			if (!_selectionEvaluationUpdate) {
				_evaluationsPreviewComposite.setVisible(false);
			}

			_evaluationsForm.layout();
		}
	}

	/**
	 * Every selection change in the table rebuilds the preview through refreshEvaluationPart.
	 */
	private void hookSelectAction() {
		_tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				refreshEvaluationPart();
			}
		});
	}

	/**
	 * Refreshes the rows, then selects again the row that was first in the old selection, matched
	 * by expert, alternative and criterion names, since its Object[] may have been replaced. Only
	 * that one row is reselected.
	 */
	private void refreshTable() {
		if (_evaluations != null) {
			IStructuredSelection selection = (IStructuredSelection) _tableViewer.getSelection();

			_tableViewer.refresh();

			if (selection != null) {
				Object[] oldSelection = (Object[]) selection.getFirstElement();

				// Linear search through the table items; nothing is selected when the row is gone,
				// for example after its element was filtered out.
				if (oldSelection != null && _table.getItemCount() > 0) {
					int i = 0;

					boolean find = false;

					do {
						TableItem item = _table.getItem(i);

						Object[] itemData = (Object[]) item.getData();

						if (itemData[0].equals(oldSelection[0]) && itemData[1].equals(oldSelection[1])
								&& itemData[2].equals(oldSelection[2])) {
							find = true;

						} else {
							i = i + 1;
						}
					} while (!find && i < _table.getItemCount());

					if (find) {
						// Setting the table selection directly fires no selection event, so the
						// preview is refreshed by hand.
						_table.setSelection(i);

						refreshEvaluationPart();
					}
				}
			}
		}
	}

	/**
	 * Resets the filter trees from the element managers and checks every item, so all rows pass
	 * the filter, then refreshes the table; any earlier unchecking is lost.
	 */
	public void refreshView() {
		_refreshView = true;

		_expertsCheckboxTreeViewer.setInput(_expertManager);

		_alternativesCheckboxTreeViewer.setInput(_alternativeManager);

		_criteriaCheckboxTreeViewer.setInput(_criterionManager);

		_expertsCheckStateListener.checkAll();

		_alternativesCheckStateListener.checkAll();

		_criteriaCheckStateListener.checkAll();

		_refreshView = false;

		refreshTable();
	}

	public boolean refreshingView() {
		return _refreshView;
	}

	/**
	 * Skipped while the view writes or registers listeners, and while another part is active.
	 */
	public void refreshEvaluationPart() {
		if (!(_changeValues || _hookListeners)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active) {
						refreshEvaluationContainer();
					}
				}
			});
		}
	}

	/**
	 * A change in the domains assigned to elements rebuilds the whole view.
	 */
	@Override
	public void elementsDomainsChange(Object source, String property, Object oldValue, Object newValue) {
		if (!(_changeValues || _hookListeners)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active) {
						refreshView();
					}
				}
			});
		}
	}

	@Override
	public void frameworkDomainsChange(Object source, String property, Object oldValue, Object newValue) {
		// Unlike the other callbacks, _changeValues is tested inside the runnable, at the time it
		// runs.
		if (!_hookListeners) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active && !_changeValues) {
						refreshView();
					}
				}
			});
		}
	}

	/**
	 * A change to the problem's elements rebuilds the trees and the table.
	 */
	@Override
	public void frameworkChange(Object source, String property, Object oldValue, Object newValue) {
		if (!(_changeValues || _hookListeners)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active) {
						refreshView();
					}
				}
			});
		}
	}

	/**
	 * Evaluation changes only need the rows refreshed; the trees are unaffected.
	 */
	@Override
	public void evaluationsChange(Object source, String property, Object oldValue, Object newValue) {
		if (!(_changeValues || _hookListeners)) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active) {
						refreshTable();
					}
				}
			});
		}
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		String activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart()
				.getTitle();

		_active = Messages.Evaluations.equals(activePart);

		if (!_changeValues) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (_active) {
						// The first activation is skipped because createPartControl has just
						// filled the view.
						if (_firstTime) {
							_firstTime = false;

						} else {
							refreshView();
						}
					}
				}
			});
		}
	}

	/**
	 * Only activation matters to this view; the other part events need no handling.
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}
}
