/*
 * Shows the operator assigned to a tree row, reading the expert or criterion operator as _type
 * selects. A non-ProblemElement row is looked up as null, the all-elements configuration. Rows
 * without an operator show an unassigned message. Otherwise the id is shown with a capitalised
 * first letter and a "(W) " prefix for weighted operators.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * This is a label provider for showing problem's chosen operator in a cell of the operators definitions table. 
 *
 */
public class OperatorColumnLabelProvider extends ColumnLabelProvider {
	/**
	 * Compared against AggregationProcess.EXPERTS; any other value selects criterion operators.
	 */
	private String _type;
	private AggregationProcess _aggregationProcess;
	
	private OperatorColumnLabelProvider() {
		super();
	}
	
	public OperatorColumnLabelProvider(AggregationProcess aggregationProcess, String type) {
		this();
		_aggregationProcess = aggregationProcess;
		_type = type;
	}
	
	@Override
	public String getText(Object element) {
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement) 
			problemElement = (ProblemElement) element;
			
		AggregationOperator operator;
		if (AggregationProcess.EXPERTS.equals(_type))
			operator = _aggregationProcess.getExpertOperator(problemElement);
		else
			operator = _aggregationProcess.getCriterionOperator(problemElement);
		
		if (operator == null) {
			return Messages.Unassigned;
		}
		else { 
			String id = operator.getId();
			// Capitalises only the first character; for example, "weighted mean" becomes "Weighted
			// mean".
			id = id.substring(0, 1).toUpperCase() + id.substring(1);
			// Marks exactly the operators that OperatorWeightsEditingSupport lets the user edit.
			if (operator instanceof WeightedAggregationOperator)
				return "(W) " + id;
			else
				return id;
		}

	}

	

}
