package miriro.rcp.views.evaluations.comparator;

import miriro.rcp.views.evaluations.providers.EvaluationColumnLabelProvider;
import miriro.valuation.Hesitant;
import miriro.valuation.Interval;
import miriro.valuation.Linguistic;
import miriro.valuation.Numeric;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * 
 * Sorts the rows of the evaluations table by one column. The rows are Object[6]: expert,
 * alternative, criterion and domain name (Strings) at 0 to 3, the lock flag at 4 and the valuation
 * at 5. The table starts in ascending order of expert.
 * 
 */
public class EvaluationsViewerComparator extends ViewerComparator {

	/** The row index sorted by. */
	private int _column;
	/** True while the order is descending. */
	private boolean _descending;
	/** Text of the valuations that have no order of their own. */
	private EvaluationColumnLabelProvider _evaluationLabelProvider;

	/**
	 * Instantiates a new {@link EvaluationsViewerComparator}.
	 */
	public EvaluationsViewerComparator() {
		_column = 0;
		_descending = false;
		_evaluationLabelProvider = new EvaluationColumnLabelProvider();
	}

	/**
	 * Sorts by the given row index. The same index again reverses the order; another one sorts
	 * ascending.
	 * 
	 * @param column
	 *            the row index, 0 to 3 or 5.
	 */
	public void setColumn(int column) {
		if (column == _column) {
			_descending = !_descending;
		} else {
			_column = column;
			_descending = false;
		}
	}

	/**
	 * Gets the sort direction, as Table.setSortDirection takes it.
	 * 
	 * @return SWT.UP when ascending, SWT.DOWN when descending.
	 */
	public int getDirection() {
		return _descending ? SWT.DOWN : SWT.UP;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers
	 * .Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		Object value1 = ((Object[]) e1)[_column];
		Object value2 = ((Object[]) e2)[_column];
		int result;

		// Empty cells (no domain, not evaluated) come first.
		if (value1 == null || value2 == null) {
			result = (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
		} else if (value1 instanceof Valuation) {
			result = compareValuations(e1, e2, (Valuation) value1, (Valuation) value2);
		} else {
			result = getComparator().compare((String) value1, (String) value2);
		}

		return _descending ? -result : result;
	}

	/**
	 * Valuations of one kind compare by value: numbers by measure, intervals by bounds, labels by
	 * position in their domain, hesitant values by their own order, and other ones by the text the
	 * table shows. Different kinds compare by kind.
	 */
	private int compareValuations(Object row1, Object row2, Valuation valuation1, Valuation valuation2) {
		if (valuation1.getClass() == valuation2.getClass()) {
			if (valuation1 instanceof Numeric) {
				return ((Numeric) valuation1).compareTo((Numeric) valuation2);
			} else if (valuation1 instanceof Interval) {
				int result = Double.compare(((Interval) valuation1).getMin(), ((Interval) valuation2).getMin());
				return (result != 0) ? result
						: Double.compare(((Interval) valuation1).getMax(), ((Interval) valuation2).getMax());
			} else if (valuation1 instanceof Linguistic) {
				return ((FuzzySet) valuation1.getDomain()).getPos(((Linguistic) valuation1).getLabel())
						- ((FuzzySet) valuation2.getDomain()).getPos(((Linguistic) valuation2).getLabel());
			} else if (valuation1 instanceof Hesitant) {
				return ((Hesitant) valuation1).compareTo((Hesitant) valuation2);
			}
		} else {
			return valuation1.getClass().getSimpleName().compareTo(valuation2.getClass().getSimpleName());
		}
		return getComparator().compare(_evaluationLabelProvider.getText(row1),
				_evaluationLabelProvider.getText(row2));
	}
}
