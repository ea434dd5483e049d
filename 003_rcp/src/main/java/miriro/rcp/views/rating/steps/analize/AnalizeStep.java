/*
 * Builds three check trees (experts, alternatives, criteria), an evaluations table and a ranking
 * table, and ties them together through refreshRanking. That method gathers the checked leaves of
 * each tree, passes the three lists to the rating view's method under this step's name, and shows
 * the evaluation rows and the ProblemResult it returns. The evaluations table also filters its
 * rows through one filter per tree. Nothing is asked of the method until activate() runs. clear()
 * empties both tables and clears the steps after this one.
 */
package miriro.rcp.views.rating.steps.analize;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.AlternativeColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.EvaluationColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.RankingColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.RankingViewerProvider;
import miriro.rcp.views.rating.steps.analize.filters.AlternativeFilter;
import miriro.rcp.views.rating.steps.analize.filters.AnalizeFilter;
import miriro.rcp.views.rating.steps.analize.filters.CriterionFilter;
import miriro.rcp.views.rating.steps.analize.filters.ExpertFilter;
import miriro.rcp.views.rating.steps.analize.listeners.CheckStateListener;
import miriro.rcp.views.rating.steps.analize.providers.FilterContentProvider;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Last step of the rating: the user checks experts, alternatives and criteria in three trees, and
 * sees the evaluations of the checked elements and the ranking the method gives when only they
 * count.
 */
public class AnalizeStep extends Step {

	private static final String DESCRIPTION = Messages.AnalizeTheResults;
	private CTabFolder _container;
	private CheckboxTreeViewer _expertsTree;
	private CheckboxTreeViewer _alternativesTree;
	private CheckboxTreeViewer _criteriaTree;
	/**
	 * The managers are kept so getCheckedLeaves can tell a leaf from a group by asking for its
	 * sons.
	 */
	private ElementManager _expertsManager;
	private ElementManager _alternativesManager;
	private ElementManager _criteriaManager;
	/**
	 * Its input is result[0] from the method step: rows of the shape EvaluationRowLabelProvider
	 * reads.
	 */
	private TableViewer _evaluationsViewer;
	/**
	 * Its input is the ProblemResult from the method step, or null when there is nothing to rank,
	 * which empties the table.
	 */
	private TableViewer _rankingViewer;

	/**
	 * Shows the last segment of an element id, so "a:b" shows "b".
	 */
	private static class ElementLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			String[] tokens = ((ProblemElement) element).getId().split(":"); //$NON-NLS-1$
			return tokens[tokens.length - 1];
		}
	}

	/**
	 * Column of an evaluation row {expertId, alternativeId, criterionId, Valuation}.
	 */
	private static class EvaluationRowLabelProvider extends ColumnLabelProvider {
		/**
		 * Index into the row: 0 to 2 are id strings, 3 is the valuation.
		 */
		private int _pos;
		/**
		 * This provider is handed a three-slot array with the value last, as built in getText.
		 */
		private ColumnLabelProvider _valuationProvider = new EvaluationColumnLabelProvider();
		/**
		 * Values as entered (hesitant relations, labels, intervals), which the ranking provider
		 * does not show, are shown as in the unification step, N/A included.
		 */
		private ColumnLabelProvider _enteredProvider = new miriro.rcp.views.rating.steps.unification.providers.EvaluationColumnLabelProvider();

		private EvaluationRowLabelProvider(int pos) {
			_pos = pos;
		}

		@Override
		public String getText(Object element) {
			Object value = ((Object[]) element)[_pos];
			if (_pos < 3)
				return (String) value;
			// A unified fuzzy set is shown as the 2-tuple it stands for.
			if (value instanceof UnifiedValuation)
				value = Valuation.disunification((FuzzySet) ((Valuation) value).getDomain());
			// Anything still not a TwoTuple goes to the unification provider, placed at index 4 of
			// a five-slot row.
			if (!(value instanceof TwoTuple))
				return _enteredProvider.getText(new Object[] { null, null, null, null, value });
			return _valuationProvider.getText(new Object[] { null, null, value });
		}
	}

	/**
	 * Reached only through the public constructor, which also sets the view and the tab folder.
	 */
	private AnalizeStep() {
		super("Analize", DESCRIPTION); //$NON-NLS-1$
	}

	public AnalizeStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		// Three grid columns: the filter trees take one and the evaluations panel spans the other
		// two.
		createPanel(_viewPart, _container, 3);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		FrameworkElements frameworkElements = _framework.getFrameworkElements();
		_expertsManager = frameworkElements.getElementManager(ProblemElementType.Expert);
		_alternativesManager = frameworkElements.getElementManager(ProblemElementType.Alternative);
		_criteriaManager = frameworkElements.getElementManager(ProblemElementType.Criterion);

		Composite filtersPanel = new Composite(_panel, SWT.NONE);
		filtersPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		filtersPanel.setLayout(new GridLayout(1, false));
		Label selectedElements = new Label(filtersPanel, SWT.NONE);
		selectedElements.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		selectedElements.setText(Messages.SelectedElements);
		// The trees must exist before the filters at the end of this block are bound to them.
		_expertsTree = createTree(filtersPanel, Messages.Experts, _expertsManager);
		_alternativesTree = createTree(filtersPanel, Messages.Alternatives, _alternativesManager);
		_criteriaTree = createTree(filtersPanel, Messages.Criteria, _criteriaManager);

		Composite evaluationsPanel = new Composite(_panel, SWT.NONE);
		evaluationsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		evaluationsPanel.setLayout(new GridLayout(1, false));
		Label evaluations = new Label(evaluationsPanel, SWT.NONE);
		evaluations.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		evaluations.setText(Messages.Evaluations);
		// Only the evaluations table grabs extra height; the ranking table keeps the 150-pixel
		// hint.
		_evaluationsViewer = createTable(evaluationsPanel, true);
		_evaluationsViewer.setContentProvider(ArrayContentProvider.getInstance());
		String[] titles = new String[] { Messages.Expert, Messages.Alternative, Messages.Criterion,
				Messages.Evaluation };
		// One label provider per column, each reading slot i of a row.
		for (int i = 0; i < titles.length; i++)
			createColumn(_evaluationsViewer, titles[i], new EvaluationRowLabelProvider(i));
		// Each filter reads the checks of one tree, so rows of unchecked elements are hidden even
		// without a new method result.
		AnalizeFilter[] filters = new AnalizeFilter[] { new ExpertFilter(), new AlternativeFilter(),
				new CriterionFilter() };
		filters[0].setSearch(_expertsTree);
		filters[1].setSearch(_alternativesTree);
		filters[2].setSearch(_criteriaTree);
		// The three filters are applied together, so a row is shown only if its expert,
		// alternative and criterion are all checked.
		_evaluationsViewer.setFilters(filters);

		Label ranking = new Label(evaluationsPanel, SWT.NONE);
		ranking.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		ranking.setText(Messages.Ranking);
		_rankingViewer = createTable(evaluationsPanel, false);
		_rankingViewer.setContentProvider(new RankingViewerProvider());
		createColumn(_rankingViewer, Messages.Ranking, new RankingColumnLabelProvider());
		createColumn(_rankingViewer, Messages.Alternative, new AlternativeColumnLabelProvider());
		createColumn(_rankingViewer, Messages.Evaluation, new EvaluationColumnLabelProvider());

		_panel.setVisible(false);
	}

	/**
	 * The viewer input is the manager itself; FilterContentProvider turns it into the element
	 * hierarchy.
	 */
	private CheckboxTreeViewer createTree(Composite parent, String title, ElementManager manager) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(title);
		CheckboxTreeViewer tree = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL);
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tree.setContentProvider(new FilterContentProvider(manager));
		tree.setLabelProvider(new ElementLabelProvider());
		tree.setInput(manager);
		// The tree is fully expanded before the listener is attached and everything is checked, so
		// every element appears with a check.
		tree.expandAll();
		CheckStateListener listener = new CheckStateListener(this, tree, manager);
		tree.addCheckStateListener(listener);
		// Runs during create(), before the step is active, so the refreshRanking it may trigger
		// returns at once.
		listener.checkAll();
		return tree;
	}

	/**
	 * grab decides whether the table takes spare vertical space; heightHint sets its preferred
	 * height to 150 pixels.
	 */
	private TableViewer createTable(Composite parent, boolean grab) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, grab, 1, 1);
		gridData.heightHint = 150;
		viewer.getTable().setLayoutData(gridData);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		return viewer;
	}

	private void createColumn(TableViewer viewer, String title, ColumnLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		// A starting width; refreshRanking packs the columns to their content once rows are set.
		column.getColumn().setWidth(120);
		column.setLabelProvider(labelProvider);
	}

	/**
	 * The checked leaves of a tree; a grayed element is only partly checked.
	 */
	private List<ProblemElement> getCheckedLeaves(CheckboxTreeViewer tree, ElementManager manager) {
		// For example, a checked group whose two sons are both checked yields only the two sons; a
		// grayed group is skipped, and so is a checked group with sons.
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (Object element : tree.getCheckedElements())
			if (!tree.getGrayed(element) && manager.getElementSons((ProblemElement) element).length == 0)
				result.add((ProblemElement) element);
		return result;
	}

	/**
	 * Asks the method for the evaluations and the ranking of the checked experts, alternatives and
	 * criteria, and shows them. With no expert, alternative or criterion checked there is nothing
	 * to rank. Called by the check listeners of the trees on every change.
	 */
	public void refreshRanking() {
		// The trees are checked while the step is built; the method is asked once it is shown.
		if (!_active)
			return;
		List<ProblemElement> experts = getCheckedLeaves(_expertsTree, _expertsManager);
		List<ProblemElement> alternatives = getCheckedLeaves(_alternativesTree, _alternativesManager);
		List<ProblemElement> criteria = getCheckedLeaves(_criteriaTree, _criteriaManager);
		ProblemResult ranking = null;
		// All three lists must be non-empty, or the method is not called.
		if (!experts.isEmpty() && !alternatives.isEmpty() && !criteria.isEmpty()) {
			Method method = _viewPart.getMethod();
			// The input is an array of the three lists; the answer is taken as an array holding
			// the evaluation rows at index 0 and the ProblemResult at index 1.
			Object[] result = (Object[]) method.step(_name, new Object[] { experts, alternatives, criteria });
			_evaluationsViewer.setInput(result[0]);
			ranking = (ProblemResult) result[1];
		} else
			_evaluationsViewer.refresh();
		_rankingViewer.setInput(ranking);
		// Columns are packed after both inputs change so widths fit the new text.
		for (TableColumn column : _evaluationsViewer.getTable().getColumns())
			column.pack();
		for (TableColumn column : _rankingViewer.getTable().getColumns())
			column.pack();
		// The step counts as done only when a ranking was produced; modifyState lets the view
		// update from that.
		_completed = ranking != null;
		_viewPart.modifyState();
	}

	@Override
	public void activate() {
		// Earlier steps may have changed the aggregation, so the ranking is computed anew.
		refreshRanking();
		// The panel is shown only after the ranking is computed.
		_panel.setVisible(true);
	}

	@Override
	public void clear() {
		// clear() may run before create(), when no panel and no viewers exist yet.
		if (_panel != null) {
			_evaluationsViewer.setInput(null);
			_rankingViewer.setInput(null);
		}
		_completed = false;
		_viewPart.modifyState();
		// Clearing this step also clears the steps after it, since they depend on its result.
		_viewPart.clearNextStep(this);
	}
}
