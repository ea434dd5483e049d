package miriro.rcp.views.rating.steps.unification;

import miriro.dmp.framework.method.Method;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.unification.listeners.ExportUnification;
import miriro.rcp.views.rating.steps.unification.providers.EvaluationColumnLabelProvider;
import miriro.rcp.views.rating.steps.unification.providers.ViewerContentProvider;
import miriro.valuation.NotApplicable;
import miriro.valuation.TwoTuple;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Step that asks the selected method to unify the evaluations and shows each evaluation beside
 * its unified value. A unified fuzzy set opens into one "label/measure" child per label. The
 * unified evaluations can be exported to an .xls file.
 */
public class UnificationStep extends Step {

	private static final String DESCRIPTION = Messages.EvaluationsUnification;
	private CTabFolder _container;
	private TreeViewer _viewer;
	private ExportUnification _exportUnification;
	/**
	 * Rows {expertId, alternativeId, criterionId, Valuation} of the unified problem. Null until
	 * the method has unified, and again after clear().
	 */
	private Object[][] _unification = null;

	/**
	 * Shows the unified value of a row, a 2-tuple as (label, alpha), or the "label/measure" text of
	 * a child. A unified fuzzy set shows nothing in its own row, since its children show it.
	 */
	private class UnifiedColumnLabelProvider extends ColumnLabelProvider {
		private ColumnLabelProvider _twoTupleProvider = new miriro.rcp.views.rating.steps.aggregationprocess.providers.EvaluationColumnLabelProvider();

		@Override
		public String getText(Object element) {
			if (element instanceof String)
				return (String) element;
			Object unified = ((Object[]) element)[5];
			if (unified == null)
				return Messages.NotEvaluate;
			else if (unified instanceof NotApplicable)
				return Messages.NA;
			else if (unified instanceof TwoTuple)
				return _twoTupleProvider.getText(new Object[] { null, null, unified });
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Text of one id column of a row; children rows leave it empty.
	 */
	private class IdColumnLabelProvider extends ColumnLabelProvider {
		private int _pos;

		private IdColumnLabelProvider(int pos) {
			_pos = pos;
		}

		@Override
		public String getText(Object element) {
			if (element instanceof Object[])
				return (String) ((Object[]) element)[_pos];
			return ""; //$NON-NLS-1$
		}
	}

	private UnificationStep() {
		super("Unification", DESCRIPTION);
	}

	public UnificationStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	@Override
	public void create() {
		_unification = null;
		createPanel(_viewPart, _container, 1);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;

		_viewer = new TreeViewer(_panel, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		_viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		_viewer.getTree().setHeaderVisible(true);
		_viewer.getTree().setLinesVisible(true);
		_viewer.setContentProvider(new ViewerContentProvider(null));
		createColumn(Messages.Expert, new IdColumnLabelProvider(0));
		createColumn(Messages.Alternative, new IdColumnLabelProvider(1));
		createColumn(Messages.Criterion, new IdColumnLabelProvider(2));
		createColumn(Messages.Domain, new IdColumnLabelProvider(3));
		createColumn(Messages.Evaluation, new EvaluationColumnLabelProvider());
		createColumn(Messages.Unified, new UnifiedColumnLabelProvider());

		Button exportButton = new Button(_panel, SWT.PUSH);
		exportButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		exportButton.setText(Messages.Save);
		_exportUnification = new ExportUnification();
		exportButton.addSelectionListener(_exportUnification);

		_panel.setVisible(false);
	}

	private void createColumn(String title, ColumnLabelProvider labelProvider) {
		TreeViewerColumn column = new TreeViewerColumn(_viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(120);
		column.setLabelProvider(labelProvider);
	}

	private void unification() {
		Method method = _viewPart.getMethod();
		_unification = (Object[][]) method.step(_name, _problem);
		_exportUnification.setUnification(_unification);
		if (_unification != null) {
			_viewer.setContentProvider(new ViewerContentProvider(_unification));
			_viewer.setInput(_unification);
			for (TreeColumn column : _viewer.getTree().getColumns())
				column.pack();
			_completed = true;
		} else {
			_viewer.setInput(null);
			_completed = false;
		}
		_viewPart.modifyState();
	}

	@Override
	public void activate() {
		// The method unifies again only after a clear(), when an earlier step has changed.
		if (_unification == null)
			unification();
		_panel.setVisible(true);
	}

	@Override
	public void clear() {
		_unification = null;
		if (_panel != null) {
			_exportUnification.setUnification(null);
			_viewer.setInput(null);
		}
		_completed = false;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);
	}
}
