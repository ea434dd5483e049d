package miriro.rcp.views.evaluations.listeners;

import java.util.HashMap;
import java.util.Map;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.views.evaluations.EvaluationsView;
import miriro.rcp.views.evaluations.filters.Filter;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewer;

/**
 * 
 * Class that implements the listeners that will update the controlls of check
 * trees representing the states of elements.
 * 
 */
public class CheckStateListener implements ICheckStateListener {

	/**
	 * Levels are summed over sons in selection(), so FULL must stay 2 and NOTHING 0.
	 */
	private static final int NOTHING = 0;
	private static final int PARTIAL = 1;
	private static final int FULL = 2;

	public static final String EXPERT = "expert";
	public static final String ALTERNATIVE = "alternative";
	public static final String CRITERION = "criterion";

	/** Map with parsed check tree elements. */
	private Map<String, Boolean> _search;
	/** The check tree viewer. */
	private CheckboxTreeViewer _treeViewer;
	/** The element manager of check tree viewer. */
	private ElementManager _elementManager;

	/** The filter manager of table. */
	private Filter _filter;
	/** The table with elements filtered. */
	private TableViewer _tableViewer;
	/** The evaluations view. */
	private EvaluationsView _evaluationsView;
	/** The id of view. */
	private String _type;

	/**
	 * Instantiates a new check state listener.
	 */
	private CheckStateListener() {
		super();
	}

	/**
	 * The constructor of {@link CheckStateListener} class.
	 * 
	 * @param type
	 *            the id of view.
	 * @param treeViewer
	 *            the check tree viewer.
	 * @param elementManager
	 *            the element manager of check tree viewer.
	 * @param filter
	 *            the filter manager of table.
	 * @param tableViewer
	 *            the table with elements filtered.
	 * @param evaluationsView
	 *            the evaluations view.
	 */
	public CheckStateListener(String type, CheckboxTreeViewer treeViewer,
			ElementManager elementManager, Filter filter,
			TableViewer tableViewer, EvaluationsView evaluationsView) {
		this();

		this._type = type;

		// The filter is given this same map instance, so its entries are what the table filters
		// on.
		this._search = new HashMap<String, Boolean>();

		this._treeViewer = treeViewer;
		this._elementManager = elementManager;

		this._filter = filter;
		this._tableViewer = tableViewer;
		this._evaluationsView = evaluationsView;
	}

	/**
	 * Check the sons of the {@link ProblemElement}.
	 * 
	 * @param element
	 *            the {@link ProblemElement} with sons to be checked.
	 * @param check
	 *            the check state that will be pass to sons.
	 */
	private void checkSon(ProblemElement element, boolean check) {

		// The sons are set before the element itself, so the whole subtree ends up with the same
		// state and no gray.
		for (ProblemElement son : _elementManager.getElementSons(element)) {

			checkSon(son, check);
		}

		_treeViewer.setGrayChecked(element, false);
		_treeViewer.setChecked(element, check);

		_search.put(element.getId(), check);
	}

	/**
	 * Calculate the grey value of element, based on the descendants check
	 * states and returns a integer labeling the grey level.
	 * <ul>
	 * <li>0: there is not element or the sons are unchecked;</li>
	 * <li>1: there are checked and unchecked sons;</li>
	 * <li>2: all the sons are checked.</li>
	 * </ul>.
	 * 
	 * @param element
	 *            the {@link ProblemElement} with descendants to be checked.
	 * 
	 * @return integer labeling the grey level: <li>0: there is not element or
	 *         the sons are unchecked;</li>
	 *         <li>1: there are checked and unchecked sons;</li>
	 *         <li>2: all the sons are checked;</li>
	 */
	private int selection(ProblemElement element) {

		int result;
		ProblemElement[] sons = _elementManager.getElementSons(element);

		// A leaf has no gray level; its own check state gives FULL or NOTHING.
		if (sons.length == 0) {
			if (_treeViewer.getChecked(element))
				result = FULL;
			else
				result = NOTHING;
		} else {

			result = FULL;
			int selection = 0;

			// A parent level depends only on its leaves. For example, with three sons at FULL,
			// PARTIAL and NOTHING the sum is 3. That is neither 0 nor 3 * 2, so the result is
			// PARTIAL.
			for (ProblemElement son : sons)
				selection = selection + selection(son);

			if (selection == NOTHING)
				result = NOTHING;
			else if (selection == sons.length * FULL)
				result = FULL;
			else
				result = PARTIAL;
		}

		return result;
	}

	/**
	 * Sets the hierarchic box of tree, completing the descendants box with
	 * levels: unchecked for NOTHING, grayed for PARTIAL and checked for FULL.
	 * 
	 * @param element
	 *            the {@link ProblemElement} with descendants to be set.
	 */
	private void setCheckState(ProblemElement element) {

		ProblemElement[] sons = _elementManager.getElementSons(element);

		if (sons.length != 0) {

			for (ProblemElement son : sons)
				setCheckState(son);

			// A grayed parent keeps false in the map, so rows are matched only by fully checked
			// elements.
			switch (selection(element)) {

			case NOTHING:
				_treeViewer.setGrayChecked(element, false);
				_treeViewer.setChecked(element, false);
				_search.put(element.getId(), false);
				break;
			case PARTIAL:
				// This sets both the gray and the checked state of the box.
				_treeViewer.setGrayChecked(element, true);
				_search.put(element.getId(), false);
				break;
			case FULL:
				_treeViewer.setGrayChecked(element, false);
				_treeViewer.setChecked(element, true);
				_search.put(element.getId(), true);
				break;
			}

		} else {

			// The leaf keeps its current check, but any gray on it is cleared.
			boolean checked = _treeViewer.getChecked(element);

			_treeViewer.setGrayChecked(element, false);
			_treeViewer.setChecked(element, checked);

			_search.put(element.getId(), checked);

		}
	}

	/**
	 * Rebuilds the hierarchic boxes of tree, completing the descendants boxes.
	 * It is removed the check state listener and it refresh the filter.
	 */
	public void rebuildTreeState() {

		// The listener is detached while the tree is rewritten and added again afterwards.
		_treeViewer.removeCheckStateListener(this);

		{
			// The variable is typed as ProblemElement so that this overload of getElementSons is
			// used.
			ProblemElement element = null;

			for (ProblemElement son : _elementManager.getElementSons(element))
				setCheckState(son);
		}

		_treeViewer.addCheckStateListener(this);

		refreshFilter();
	}

	/**
	 * Check all elements on the check tree.
	 */
	public void checkAll() {

		// The map is refilled from every element the manager holds, not only from the tree roots.
		_search.clear();
		_treeViewer.removeCheckStateListener(this);

		for (ProblemElement element : _elementManager.getAll()) {
			_treeViewer.setGrayChecked(element, false);
			_treeViewer.setChecked(element, true);
			_search.put(element.getId(), true);
		}

		_treeViewer.addCheckStateListener(this);

		refreshFilter();
	}

	/**
	 * Deselect all elements on the check tree.
	 */
	public void deselectAll() {

		// The map is refilled from every element the manager holds, with every entry false.
		_search.clear();
		_treeViewer.removeCheckStateListener(this);

		for (ProblemElement element : _elementManager.getAll()) {
			_treeViewer.setGrayChecked(element, false);
			_treeViewer.setChecked(element, false);
			_search.put(element.getId(), false);
		}

		_treeViewer.addCheckStateListener(this);

		refreshFilter();
	}

	/**
	 * Refresh the filter.
	 */
	private void refreshFilter() {

		boolean doit = false;

		// Only a type of EXPERT, ALTERNATIVE or CRITERION installs the map and refreshes the
		// table. Any other type does neither.
		if (EXPERT.equals(_type)) {
			_filter.setExpertSearch(_search);
			doit = true;
		} else if (ALTERNATIVE.equals(_type)) {
			_filter.setAlternativeSearch(_search);
			doit = true;
		} else if (CRITERION.equals(_type)) {
			_filter.setCriterionSearch(_search);
			doit = true;
		}

		if (doit) {
			// The table is not refreshed while the view reports refreshingView().
			if (!_evaluationsView.refreshingView())
				_tableViewer.refresh();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged
	 * (org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {

		_treeViewer.removeCheckStateListener(this);

		ProblemElement element = (ProblemElement) event.getElement();
		boolean checked = event.getChecked();

		// The clicked state is pushed down to the whole subtree first. The rebuild then recomputes
		// the gray level of every parent from the leaves.
		checkSon(element, checked);

		rebuildTreeState();
		_treeViewer.addCheckStateListener(this);
	}
}
