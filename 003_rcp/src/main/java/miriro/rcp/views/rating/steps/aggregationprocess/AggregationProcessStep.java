package miriro.rcp.views.rating.steps.aggregationprocess;

import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.ProblemResult;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.adjustments.AggregationProcessListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.Images;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.aggregationprocess.editings.AggregationOperatorEditingSupport;
import miriro.rcp.views.rating.steps.aggregationprocess.editings.BlockEditingSupport;
import miriro.rcp.views.rating.steps.aggregationprocess.editings.OperatorWeightsEditingSupport;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.AggregationElementViewerContentProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.AlternativeColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.ElementColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.EvaluationColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.OperatorColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.RankingColumnLabelProvider;
import miriro.rcp.views.rating.steps.aggregationprocess.providers.RankingViewerProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Step where the user sets the aggregation process of the main problem: an operator with its
 * weights for the whole set and for each group of experts and of criteria, which operators are
 * fixed, and whether the experts or the criteria are aggregated last. Each change ranks the
 * alternatives again with the selected method.
 */
public class AggregationProcessStep extends Step implements AggregationProcessListener {

	private static final String DESCRIPTION = Messages.AggregateProcess;
	private CTabFolder _container;
	private AggregationProcess _aggregationProcess;
	private TreeViewer _expertsViewer;
	private TreeViewer _criteriaViewer;
	private Button _aggregateByExpertsButton;
	private Button _aggregateByCriteriaButton;
	private TableViewer _rankingViewer;

	/**
	 * The weights cell of a weighted operator shows the edit icon; clicking it opens the weights
	 * dialog of the operator.
	 */
	private class WeightsColumnLabelProvider extends ColumnLabelProvider {
		private String _type;

		private WeightsColumnLabelProvider(String type) {
			_type = type;
		}

		@Override
		public String getText(Object element) {
			return ""; //$NON-NLS-1$
		}

		@Override
		public Image getImage(Object element) {
			ProblemElement problemElement = (element instanceof ProblemElement) ? (ProblemElement) element : null;
			Object operator = AggregationProcess.EXPERTS.equals(_type) ? _aggregationProcess
					.getExpertOperator(problemElement) : _aggregationProcess.getCriterionOperator(problemElement);
			return (operator instanceof WeightedAggregationOperator) ? Images.Edit : null;
		}
	}

	/**
	 * The fixed cell shows a closed or an open lock.
	 */
	private class BlockColumnLabelProvider extends ColumnLabelProvider {
		private String _type;

		private BlockColumnLabelProvider(String type) {
			_type = type;
		}

		@Override
		public String getText(Object element) {
			return ""; //$NON-NLS-1$
		}

		@Override
		public Image getImage(Object element) {
			ProblemElement problemElement = (element instanceof ProblemElement) ? (ProblemElement) element : null;
			boolean fixed = AggregationProcess.EXPERTS.equals(_type) ? _aggregationProcess
					.getFixedExpertOperator(problemElement) : _aggregationProcess
					.getFixedCriterionOperator(problemElement);
			return fixed ? Images.Locked : Images.Unlocked;
		}
	}

	private AggregationProcessStep() {
		super("Aggregation process", DESCRIPTION);
	}

	public AggregationProcessStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		createPanel(_viewPart, _container, 2);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;

		// The process was built with the problem, before its groups existed, so it is built again
		// from the current hierarchies, with no operator set.
		_aggregationProcess = _adjustments.getAggregationProcess();
		_aggregationProcess.clear();
		Method method = _viewPart.getMethod();
		boolean nuclear = "Nuclear safeguards evaluation".equals(method.getName()); //$NON-NLS-1$
		FrameworkElements frameworkElements = _framework.getFrameworkElements();
		ElementManager expertsManager = frameworkElements.getElementManager(ProblemElementType.Expert);
		ElementManager criteriaManager = frameworkElements.getElementManager(ProblemElementType.Criterion);

		Composite operatorsPanel = new Composite(_panel, SWT.NONE);
		operatorsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		operatorsPanel.setLayout(new GridLayout(1, false));
		_expertsViewer = createOperatorsTree(operatorsPanel, Messages.ExpertsAggregation, Messages.Experts,
				AggregationProcess.EXPERTS, expertsManager, criteriaManager, nuclear);
		_criteriaViewer = createOperatorsTree(operatorsPanel, Messages.CriteriaAggregation, Messages.Criteria,
				AggregationProcess.CRITERIA, criteriaManager, expertsManager, nuclear);

		Group aggregateBy = new Group(operatorsPanel, SWT.NONE);
		aggregateBy.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		aggregateBy.setLayout(new GridLayout(2, true));
		aggregateBy.setText(Messages.AggregateBy);
		_aggregateByExpertsButton = new Button(aggregateBy, SWT.RADIO);
		_aggregateByExpertsButton.setText(Messages.experts);
		_aggregateByCriteriaButton = new Button(aggregateBy, SWT.RADIO);
		_aggregateByCriteriaButton.setText(Messages.criteria);
		boolean byExperts = AggregationProcess.EXPERTS.equals(_aggregationProcess.getAggregateBy());
		_aggregateByExpertsButton.setSelection(byExperts);
		_aggregateByCriteriaButton.setSelection(!byExperts);
		SelectionAdapter aggregateByListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons report both the one left and the one chosen.
				if (((Button) e.getSource()).getSelection())
					_aggregationProcess
							.aggregateBy(e.getSource() == _aggregateByExpertsButton ? AggregationProcess.EXPERTS
									: AggregationProcess.CRITERIA);
			}
		};
		_aggregateByExpertsButton.addSelectionListener(aggregateByListener);
		_aggregateByCriteriaButton.addSelectionListener(aggregateByListener);

		Composite rankingPanel = new Composite(_panel, SWT.NONE);
		rankingPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		rankingPanel.setLayout(new GridLayout(1, false));
		Label ranking = new Label(rankingPanel, SWT.NONE);
		ranking.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		ranking.setText(Messages.Ranking);
		_rankingViewer = new TableViewer(rankingPanel, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		_rankingViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		_rankingViewer.getTable().setHeaderVisible(true);
		_rankingViewer.getTable().setLinesVisible(true);
		_rankingViewer.setContentProvider(new RankingViewerProvider());
		createRankingColumn(Messages.Ranking, new RankingColumnLabelProvider());
		createRankingColumn(Messages.Alternative, new AlternativeColumnLabelProvider());
		createRankingColumn(Messages.Evaluation, new EvaluationColumnLabelProvider());

		// The listener is told of the current state at once, and is dropped with the panel, since
		// the process outlives this step.
		_aggregationProcess.addAggregationProcessListener(this);
		_panel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				_aggregationProcess.removeAggregationProcessListener(AggregationProcessStep.this);
			}
		});

		_panel.setVisible(false);
	}

	private TreeViewer createOperatorsTree(Composite parent, String title, String elementsTitle, String type,
			ElementManager elementManager, ElementManager otherElementManager, boolean nuclear) {
		Label label = new Label(parent, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		label.setText(title);
		TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		viewer.setContentProvider(new AggregationElementViewerContentProvider(elementManager));
		createTreeColumn(viewer, elementsTitle, 150, new ElementColumnLabelProvider(), null);
		createTreeColumn(viewer, Messages.AggregationOperator, 200, new OperatorColumnLabelProvider(
				_aggregationProcess, type), new AggregationOperatorEditingSupport(_viewPart, viewer, _problem, type,
				nuclear));
		createTreeColumn(viewer, Messages.SetWeights, 80, new WeightsColumnLabelProvider(type),
				new OperatorWeightsEditingSupport(viewer, type, _aggregationProcess, elementManager,
						otherElementManager, nuclear));
		createTreeColumn(viewer, Messages.Block, 60, new BlockColumnLabelProvider(type), new BlockEditingSupport(
				_aggregationProcess, viewer, type));
		// Not "": the provider's only root row is "", and an input equal to it is expanded forever.
		viewer.setInput(elementManager);
		viewer.expandAll();
		return viewer;
	}

	private void createTreeColumn(TreeViewer viewer, String title, int width, ColumnLabelProvider labelProvider,
			EditingSupport editingSupport) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
		if (editingSupport != null)
			column.setEditingSupport(editingSupport);
	}

	private void createRankingColumn(String title, ColumnLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(_rankingViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(120);
		column.setLabelProvider(labelProvider);
	}

	/**
	 * Ranks the alternatives when every operator of the process and its weights are set. The
	 * problem solves itself with its active method, which aggregates its unified evaluations with
	 * this process.
	 */
	private void aggregate() {
		ProblemResult result = null;
		if (_aggregationProcess.isValid()) {
			_frameworkMethod.setActiveMethod(_viewPart.getMethod());
			result = _problem.evaluateProblem();
		}
		_rankingViewer.setInput(result);
		for (TableColumn column : _rankingViewer.getTable().getColumns())
			column.pack();
		_completed = result != null;
		_viewPart.modifyState();
	}

	@Override
	public void aggregationProcessChange(Object source, String property, Object oldValue, Object newValue) {
		_expertsViewer.refresh();
		_criteriaViewer.refresh();
		// While the step is not shown, activate() ranks when it is shown again.
		if (_active) {
			_viewPart.clearNextStep(this);
			aggregate();
		}
	}

	@Override
	public void activate() {
		// Earlier steps may have unified again, so the ranking is always computed anew.
		aggregate();
		_panel.setVisible(true);
	}

	@Override
	public void clear() {
		if (_panel != null)
			_rankingViewer.setInput(null);
		_completed = false;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);
	}
}
