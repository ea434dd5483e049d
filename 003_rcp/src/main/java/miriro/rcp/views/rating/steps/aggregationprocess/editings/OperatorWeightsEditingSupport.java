/*
 * Gives a tree column an editor that opens a weights dialog for the row's aggregation operator and
 * writes the accepted weights back into the AggregationProcess. The _type string chooses which
 * side is read and written: expert operators and weights when it equals
 * AggregationProcess.EXPERTS, criterion ones otherwise. A row that is not a ProblemElement becomes
 * null, which the dialogs label as all experts or all criteria. canEdit allows editing only for
 * weighted operators. setValue picks the dialog by operator id and stores new weights only when
 * the dialog returns ACCEPT.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.editings;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.Activator;
import miriro.rcp.dialogs.ChoquetIntegralWeightsDialog;
import miriro.rcp.dialogs.HLOWAWeightsDialog;
import miriro.rcp.dialogs.NuclearWeightsDialog;
import miriro.rcp.dialogs.QuantifiersDialog;
import miriro.rcp.dialogs.WeightsDialog;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class OperatorWeightsEditingSupport extends EditingSupport {
	private TreeViewer _viewer;
	/**
	 * Replaced by a new editor on every getCellEditor call.
	 */
	private CheckboxCellEditor _cellEditor;
	private AggregationProcess _aggregationProcess;
	private String _type;
	private Problem _problem;
	private ElementManager _elementManager;
	/**
	 * Hierarchy whose leaves become the secondary axis of the map-based weights dialogs.
	 */
	private ElementManager _otherElementManager;
	/**
	 * Selects NuclearWeightsDialog instead of WeightsDialog for the "weighted mean" operator.
	 */
	private boolean _nuclear;

	/**
	 * Collects the leaves under root depth first, in the order getElementSons returns them, and
	 * leaves out inner nodes; for example, sons A (sons A1, A2) and B (no sons) give [A1, A2, B],
	 * and a root with no sons gives an empty array.
	 */
	static private ProblemElement[] getLeafElements(ElementManager manager, ProblemElement root) {
		ProblemElement[] elements = manager.getElementSons(root);
		List<ProblemElement> result = new LinkedList<ProblemElement>();
		
		for(ProblemElement element : elements) {
			if (manager.getElementSons(element).length != 0) {
				for(ProblemElement son : getLeafElements(manager, element))
					result.add(son);
			}
			else result.add(element);
		}
		return result.toArray(new ProblemElement[0]);

	}

	public OperatorWeightsEditingSupport(TreeViewer viewer, String type, AggregationProcess aggregationProcess, ElementManager elementManager, ElementManager otherElementManager, boolean nuclear) {
		super(viewer);
		Activator activator = Activator.getDefault();
		_problem = activator.getProblem();
		_aggregationProcess = aggregationProcess; 
		_type = type;
		_viewer = viewer; 
		_nuclear = nuclear;
		_elementManager = elementManager;
		_otherElementManager = otherElementManager;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {		
		// The checkbox only triggers the edit: setValue ignores the toggled value apart from its
		// null check and opens a dialog instead.
		_cellEditor = new CheckboxCellEditor(_viewer.getTree());
		return _cellEditor;
		
	}

	@Override
	protected boolean canEdit(Object element) {
		ProblemElement problemElement = null;
		// Any other row object, such as the "" root, stays null and stands for the all-elements
		// configuration.
		if (element instanceof ProblemElement) problemElement = (ProblemElement) element;
		AggregationOperator operator;
		
		if (AggregationProcess.EXPERTS.equals(_type))
			operator = _aggregationProcess.getExpertOperator(problemElement);
		else
			operator = _aggregationProcess.getCriterionOperator(problemElement);
		
		// Editing is allowed only when an operator is assigned and it is a
		// WeightedAggregationOperator.
		if (operator == null ||  !(operator instanceof WeightedAggregationOperator)) return false;
		else return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		// Constant, so the cell's value never reflects the stored weights.
		return true;
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element == null || value == null) return;

		ProblemElement problemElement = null;
		if (element instanceof ProblemElement) problemElement = (ProblemElement) element;
		AggregationOperator operator;

		if (AggregationProcess.EXPERTS.equals(_type))
			operator = _aggregationProcess.getExpertOperator(problemElement);
		else
			operator = _aggregationProcess.getCriterionOperator(problemElement);

		List<Double> weights = null;
		Map<String, List<Double>> mapWeights = null;
		Object aux = null;
		if (AggregationProcess.EXPERTS.equals(_type)) 
			aux = _aggregationProcess.getExpertOperatorWeights(problemElement);
		else
			aux = _aggregationProcess.getCriterionOperatorWeights(problemElement);

		// Weights are stored either as a list (owa and the fallback dialog) or as a string-keyed
		// map (hlwa, hlowa, weighted mean); whichever form does not match stays null.
		if (aux instanceof List<?>) 
			weights = (List<Double>) aux;
		else if (aux instanceof Map<?,?>)
			mapWeights = (Map<String, List<Double>>) aux;
		
		String elementType;
		if (AggregationProcess.EXPERTS.equals(_type)) 
			elementType = Messages.expert;
		else 
			elementType = Messages.criterion;
		
		String elementId;
		// A null element labels the dialog for all experts or all criteria instead of a single id.
		if (problemElement == null)
			if (AggregationProcess.EXPERTS.equals(_type)) 
				elementId = Messages.allExperts;
			else
				elementId = Messages.allCriteria;
		else
			elementId = problemElement.getId();
		// operator is dereferenced without a check, so this path expects the non-null weighted
		// operator that canEdit requires.
		if (operator.getId().equals("owa")) {

			// Takes the first two stored values as the starting alpha and beta, so an owa entry
			// needs a list of at least two weights.
			QuantifiersDialog dialog = new QuantifiersDialog(Display.getCurrent().getActiveShell(), weights.get(0), weights.get(1), 1, elementType, elementId);
			if (dialog.open() == QuantifiersDialog.ACCEPT) {
				// The accepted result is stored as the two-element list [alpha, beta] under the
				// same operator.
				weights = new LinkedList<Double>();
				weights.add(dialog.getAlpha());
				weights.add(dialog.getBeta());
				if (AggregationProcess.EXPERTS.equals(_type)) 
					_aggregationProcess.setExpertOperator(problemElement, operator, weights);
				else
					_aggregationProcess.setCriterionOperator(problemElement, operator, weights);
			}
		}
		else if (operator.getId().equals("hlwa")) {
			ProblemElement nullElement = null;
			// A null root starts from the top level of the other hierarchy, the same root the
			// content provider uses.
			ProblemElement[] secondary = OperatorWeightsEditingSupport.getLeafElements(_otherElementManager, nullElement);
			// Rows are the direct sons of the edited element, columns are the leaves of the other
			// hierarchy, and the stored map supplies the initial values.
			WeightsDialog dialog = new WeightsDialog(Display.getCurrent().getActiveShell(), _elementManager.getElementSons(problemElement), secondary, mapWeights, 1, elementType, elementId);
			if (dialog.open() == WeightsDialog.ACCEPT) {
				mapWeights = dialog.getWeights();
				if (AggregationProcess.EXPERTS.equals(_type)) 
					_aggregationProcess.setExpertOperator(problemElement, operator, mapWeights);
				else
					_aggregationProcess.setCriterionOperator(problemElement, operator, mapWeights);
			}
		}
		else if (operator.getId().equals("hlowa")) {
			ProblemElement nullElement = null;
			ProblemElement[] secondary = OperatorWeightsEditingSupport.getLeafElements(_otherElementManager, nullElement);
			HLOWAWeightsDialog dialog = new HLOWAWeightsDialog(Display.getCurrent().getActiveShell(), _elementManager.getElementSons(problemElement), secondary, mapWeights, 1, elementType, elementId);
			if (dialog.open() == HLOWAWeightsDialog.ACCEPT) {
				mapWeights = dialog.getWeights();
				if (AggregationProcess.EXPERTS.equals(_type)) 
					_aggregationProcess.setExpertOperator(problemElement, operator, mapWeights);
				else
					_aggregationProcess.setCriterionOperator(problemElement, operator, mapWeights);
			}
		}
		else if (operator.getId().equals("weighted mean")) {
			ProblemElement nullElement = null;
			ProblemElement[] secondary = OperatorWeightsEditingSupport.getLeafElements(_otherElementManager, nullElement);
			if (!_nuclear) {
				WeightsDialog dialog = new WeightsDialog(Display.getCurrent().getActiveShell(), _elementManager.getElementSons(problemElement), secondary, mapWeights, 1, elementType, elementId);
				if (dialog.open() == WeightsDialog.ACCEPT) {
					mapWeights = dialog.getWeights();
					if (AggregationProcess.EXPERTS.equals(_type)) 
						_aggregationProcess.setExpertOperator(problemElement, operator, mapWeights);
					else
						_aggregationProcess.setCriterionOperator(problemElement, operator, mapWeights);
				}
			}
			else {
				NuclearWeightsDialog dialog = new NuclearWeightsDialog(Display.getCurrent().getActiveShell(), _elementManager.getElementSons(problemElement), secondary, mapWeights, 1, elementType, elementId);
				if (dialog.open() == NuclearWeightsDialog.ACCEPT) {
					mapWeights = dialog.getWeights();
					if (AggregationProcess.EXPERTS.equals(_type)) 
						_aggregationProcess.setExpertOperator(problemElement, operator, mapWeights);
					else
						_aggregationProcess.setCriterionOperator(problemElement, operator, mapWeights);
				}
			}
		}
		else {
			// Any other operator id lands here; this dialog uses list weights and only the edited
			// element's sons, with no secondary axis.
			ChoquetIntegralWeightsDialog dialog = new ChoquetIntegralWeightsDialog(Display.getCurrent().getActiveShell(), _elementManager.getElementSons(problemElement), weights, 1, elementType, elementId);
			if (dialog.open() == ChoquetIntegralWeightsDialog.ACCEPT) {
				weights = dialog.getWeights();
				if (AggregationProcess.EXPERTS.equals(_type)) 
					_aggregationProcess.setExpertOperator(problemElement, operator, weights);
				else
					_aggregationProcess.setCriterionOperator(problemElement, operator, weights);
			}
		}
		
		
		
	}

}
