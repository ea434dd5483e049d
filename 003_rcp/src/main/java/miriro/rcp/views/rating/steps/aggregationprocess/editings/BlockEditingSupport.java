/*
 * Edits a checkbox column that fixes or releases the aggregation operator of an expert or
 * criterion, depending on whether the type equals AggregationProcess.EXPERTS. The box shows
 * checked when the operator is fixed and can be toggled only on elements that already have an
 * operator. AggregationOperatorEditingSupport.canEdit refuses operator changes while that flag is
 * set.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.editings;

import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

public class BlockEditingSupport extends EditingSupport {

	private TreeViewer _viewer;
	private CheckboxCellEditor _cellEditor;
	private AggregationProcess _aggregationProcess;
	private String _type;

	public BlockEditingSupport(final AggregationProcess aggregationProcess, final TreeViewer viewer, final String type) {
		super(viewer);
		this._aggregationProcess = aggregationProcess;
		this._type = type;
		this._viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		// A new checkbox editor is created on every call, and the previous one is not disposed
		// here.
		this._cellEditor = new CheckboxCellEditor(this._viewer.getTree());
		return this._cellEditor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement)
			problemElement = (ProblemElement) element;
		// Without an operator there is nothing to fix, so the checkbox stays locked.
		if (AggregationProcess.EXPERTS.equals(this._type)) {
			if (this._aggregationProcess.getExpertOperator(problemElement) == null)
				return false;
		} else if (this._aggregationProcess.getCriterionOperator(problemElement) == null)
			return false;
		return true;
	}

	@Override
	protected Object getValue(final Object element) {
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement)
			problemElement = (ProblemElement) element;
		if (AggregationProcess.EXPERTS.equals(this._type)) {
			if (this._aggregationProcess.getFixedExpertOperator(problemElement))
				return true;
			return false;
		}
		if (this._aggregationProcess.getFixedCriterionOperator(problemElement))
			return true;
		return false;
	}

	/**
	 * Null elements and null values are ignored, and the aggregation process is written only when
	 * the checkbox value differs from the stored fixed flag.
	 */
	@Override
	protected void setValue(final Object element, final Object value) {
		if ((element == null) || (value == null))
			return;
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement)
			problemElement = (ProblemElement) element;
		boolean oldValue;
		if (AggregationProcess.EXPERTS.equals(this._type))
			oldValue = this._aggregationProcess.getFixedExpertOperator(problemElement);
		else
			oldValue = this._aggregationProcess.getFixedCriterionOperator(problemElement);
		final boolean newValue = (Boolean) value;
		if (newValue == oldValue)
			return;
		if (AggregationProcess.EXPERTS.equals(this._type))
			this._aggregationProcess.fixExpertOpertor(problemElement, newValue);
		else
			this._aggregationProcess.fixCriterionOpertor(problemElement, newValue);
	}

}
