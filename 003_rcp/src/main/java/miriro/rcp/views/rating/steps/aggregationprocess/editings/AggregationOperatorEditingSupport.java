/*
 * Lets the user pick, in a tree cell, the aggregation operator of an expert or criterion, and
 * stores it in the problem's aggregation process. getCellEditor builds a combo of display labels
 * once, and getPos maps the element's current operator back to a combo index by undoing that
 * labelling. setValue turns the chosen index into an operator id and hands it to setOperator.
 * setOperator asks for weights through a dialog when the operator is weighted, stores the
 * operator, and returns sub-elements that setValue then visits two levels deep. The fields _abort,
 * _assignAll, _weights and _mapWeights carry state across that walk and are reset at the start of
 * each setValue.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.editings;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.AggregationOperatorType;
import miriro.aggregationoperator.AggregationOperatorsManager;
import miriro.aggregationoperator.WeightedAggregationOperator;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.AggregationProcess;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.rcp.dialogs.ChoquetIntegralWeightsDialog;
import miriro.rcp.dialogs.HLOWAWeightsDialog;
import miriro.rcp.dialogs.NuclearWeightsDialog;
import miriro.rcp.dialogs.QuantifiersDialog;
import miriro.rcp.dialogs.WeightsDialog;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

public class AggregationOperatorEditingSupport extends EditingSupport {
	private final TreeViewer _viewer;
	private AggregationProcess _aggregationProcess;
	private CellEditor _cellEditor;
	/**
	 * Combo labels, built on the first getCellEditor call and reused afterwards; setValue indexes
	 * this array with the combo selection, so its order must match the editor's items.
	 */
	private String[] _aggregationOperatorsIds;
	private AggregationOperatorsManager _aggregationOperatorsManager;
	/**
	 * Compared only against AggregationProcess.EXPERTS; any other value is treated as the
	 * criterion side in every branch.
	 */
	private String _type;
	/**
	 * Set when a weights dialog is cancelled or the user answers No to the assign-to-all question;
	 * setValue then stops descending to further sub-elements.
	 */
	private boolean _abort;
	/**
	 * Once the user answers Yes, the assign-to-all question is not asked again during the same
	 * setValue.
	 */
	private boolean _assignAll;
	/**
	 * Flat weights (OWA alpha and beta, or Choquet weights), while _mapWeights holds per-element
	 * weight maps; an accepted dialog sets at most one of the two, and whichever is non-null
	 * decides which setter overload receives the operator.
	 */
	private List<Double> _weights;
	private Map<String, List<Double>> _mapWeights;
	/**
	 * Manager of the edited side (experts when _type is EXPERTS); the weight dialogs receive this
	 * manager's sons of the element together with the leaf elements of _otherElementManager.
	 */
	private ElementManager _elementManager;
	private ElementManager _otherElementManager;
	private RatingView _viewPart;
	private Problem _problem;
	/**
	 * When true, the combo offers only weighted mean, and its weights come from
	 * NuclearWeightsDialog instead of WeightsDialog.
	 */
	private boolean _nuclear;

	/**
	 * Collects the leaf descendants under root, depth first: for sons A (with sons A1 and A2) and
	 * B (with none), it returns A1, A2, B. Callers here pass a null root, so the result starts
	 * from whatever the manager returns as the sons of null.
	 */
	private static ProblemElement[] getLeafElements(final ElementManager manager, final ProblemElement root) {
		final ProblemElement[] elements = manager.getElementSons(root);
		final List<ProblemElement> result = new LinkedList<ProblemElement>();
		for (final ProblemElement element : elements)
			if (manager.getElementSons(element).length != 0)
				for (final ProblemElement son : AggregationOperatorEditingSupport.getLeafElements(manager, element))
					result.add(son);
			else
				result.add(element);
		return result.toArray(new ProblemElement[] {});
	}

	public AggregationOperatorEditingSupport(final RatingView viewPart, final TreeViewer viewer,
			final Problem problem, final String type, final boolean nuclear) {
		super(viewer);
		this._nuclear = nuclear;
		this._problem = problem;
		this._viewPart = viewPart;
		this._type = type;
		this._aggregationOperatorsIds = null;
		this._aggregationProcess = this._problem.getAdjustments().getAggregationProcess();
		this._aggregationOperatorsManager = this._problem.getAdjustments().getAggregationOperatorsManager();
		if (AggregationProcess.EXPERTS.equals(this._type)) {
			this._elementManager = this._problem.getFramework().getFrameworkElements()
					.getElementManager(ProblemElementType.Expert);
			this._otherElementManager = this._problem.getFramework().getFrameworkElements()
					.getElementManager(ProblemElementType.Criterion);
		} else {
			this._elementManager = this._problem.getFramework().getFrameworkElements()
					.getElementManager(ProblemElementType.Criterion);
			this._otherElementManager = this._problem.getFramework().getFrameworkElements()
					.getElementManager(ProblemElementType.Expert);
		}
		this._viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(final Object element) {
		// Labels are computed only once, so the method's operator type is read only on the first
		// call.
		if (this._aggregationOperatorsIds == null) {
			final Method method = this._viewPart.getMethod();
			final AggregationOperatorType operatorType = method.getOperatorType();
			if (this._nuclear)
				this._aggregationOperatorsIds = new String[] { "weighted mean" };
			else
				this._aggregationOperatorsIds = this._aggregationOperatorsManager
						.getAggregationOperatorsByType(operatorType);
			// Each id gets a capitalised first letter, and weighted operators also get a (W)
			// prefix, so an id such as owa that resolves to a weighted operator shows as (W) Owa.
			// getPos and setValue undo this by stripping the prefix and lowercasing the whole
			// label, so the round trip matches only ids that are entirely lowercase.
			for (int i = 0; i < this._aggregationOperatorsIds.length; i++) {
				final AggregationOperator operator = this._aggregationOperatorsManager
						.getAggregationOperator(this._aggregationOperatorsIds[i]);
				if (operator instanceof WeightedAggregationOperator)
					this._aggregationOperatorsIds[i] = "(W) "
							+ this._aggregationOperatorsIds[i].substring(0, 1).toUpperCase()
							+ this._aggregationOperatorsIds[i].substring(1);
				else
					this._aggregationOperatorsIds[i] = this._aggregationOperatorsIds[i].substring(0, 1).toUpperCase()
							+ this._aggregationOperatorsIds[i].substring(1);
			}
		}
		// A new editor is created on every call, after the previous one is disposed. It is kept
		// because getPos reads its items.
		if (this._cellEditor != null)
			this._cellEditor.dispose();
		this._cellEditor = new ComboBoxCellEditor(this._viewer.getTree(), this._aggregationOperatorsIds);
		return this._cellEditor;
	}

	@Override
	protected boolean canEdit(final Object element) {
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement)
			problemElement = (ProblemElement) element;
		// Editing is refused while the element's operator is fixed, which is the flag
		// BlockEditingSupport toggles.
		if (AggregationProcess.EXPERTS.equals(this._type)) {
			if (this._aggregationProcess.getFixedExpertOperator(problemElement))
				return false;
		} else if (this._aggregationProcess.getFixedCriterionOperator(problemElement))
			return false;
		return true;
	}

	@Override
	protected Object getValue(final Object element) {
		return this.getPos(element);
	}

	/**
	 * Returns the combo index of the element's current operator, or -1 when the combo is empty, no
	 * operator is set, or the operator's id matches no label. It reads the items of _cellEditor,
	 * so getCellEditor must have run first.
	 */
	private int getPos(final Object element) {
		// Items are turned back into raw ids: (W) Owa becomes owa, and Weighted mean becomes
		// weighted mean.
		final String[] auxItems = ((ComboBoxCellEditor) this._cellEditor).getItems();
		final String[] items = new String[auxItems.length];
		for (int i = 0; i < auxItems.length; i++) {
			if (auxItems[i].startsWith("(W) "))
				items[i] = auxItems[i].substring("(W) ".length());
			else
				items[i] = auxItems[i];
			items[i] = items[i].toLowerCase();
		}
		int pos = 0;
		final int length = auxItems.length;
		if (length == 0)
			return -1;
		ProblemElement problemElement = null;
		if (element instanceof ProblemElement)
			problemElement = (ProblemElement) element;
		AggregationOperator operator;
		if (AggregationProcess.EXPERTS.equals(this._type))
			operator = this._aggregationProcess.getExpertOperator(problemElement);
		else
			operator = this._aggregationProcess.getCriterionOperator(problemElement);
		if (operator != null) {
			do {
				if (items[pos].equals(operator.getId()))
					return pos;
			} while (++pos != length);
			return -1;
		}
		return -1;
	}

	/**
	 * Stores the operator for one element and returns the sub-elements the aggregation process
	 * reports, which setValue visits next. A null element is labelled in the dialogs as all
	 * experts or all criteria.
	 */
	private ProblemElement[] setOperator(final ProblemElement element,
			final AggregationOperator aggregationOperator) {
		ProblemElement[] result = new ProblemElement[] {};
		AggregationOperator operator = null;
		// Non-weighted operators are stored directly; weighted ones first need weights from a
		// dialog chosen by the operator id.
		if (aggregationOperator instanceof WeightedAggregationOperator) {
			String elementType;
			if (AggregationProcess.EXPERTS.equals(this._type))
				elementType = Messages.expert;
			else
				elementType = Messages.criterion;
			String elementId;
			if (element == null)
				if (AggregationProcess.EXPERTS.equals(this._type))
					elementId = Messages.allExperts;
				else
					elementId = Messages.allCriteria;
			else
				elementId = element.getId();
			if (aggregationOperator.getId().equals("owa")) {
				// OWA weights are asked for once per setValue: after the first accept they stay in
				// _weights, and later calls in the same cascade reuse them without opening a
				// dialog.
				if (this._weights == null) {
					final QuantifiersDialog dialog = new QuantifiersDialog(Display.getCurrent().getActiveShell(),
							null, null, 1, elementType, elementId);
					final int exitValue = dialog.open();
					if (exitValue == QuantifiersDialog.ACCEPT) {
						this._mapWeights = null;
						this._weights = new LinkedList<Double>();
						this._weights.add(dialog.getAlpha());
						this._weights.add(dialog.getBeta());
						operator = aggregationOperator;
					} else if (exitValue == QuantifiersDialog.CANCEL) {
						this._weights = null;
						this._mapWeights = null;
						this._abort = true;
					}
				} else
					operator = aggregationOperator;
			} else if (aggregationOperator.getId().equals("hlwa")) {
				// The hierarchical weight dialogs open again for each element in the cascade and
				// replace _mapWeights on each accept.
				ProblemElement nullElement = null;
				final ProblemElement[] secondary = AggregationOperatorEditingSupport.getLeafElements(
						this._otherElementManager, nullElement);
				final WeightsDialog dialog = new WeightsDialog(Display.getCurrent().getActiveShell(),
						this._elementManager.getElementSons(element), secondary, null, 1, elementType, elementId);
				final int exitValue = dialog.open();
				if (exitValue == WeightsDialog.ACCEPT) {
					this._mapWeights = dialog.getWeights();
					this._weights = null;
					operator = aggregationOperator;
				} else if (exitValue == WeightsDialog.CANCEL) {
					this._mapWeights = null;
					this._weights = null;
					this._abort = true;
				}
			} else if (aggregationOperator.getId().equals("hlowa")) {
				ProblemElement nullElement = null;
				final ProblemElement[] secondary = AggregationOperatorEditingSupport.getLeafElements(
						this._otherElementManager, nullElement);
				final HLOWAWeightsDialog dialog = new HLOWAWeightsDialog(Display.getCurrent().getActiveShell(),
						this._elementManager.getElementSons(element), secondary, null, 1, elementType, elementId);
				final int exitValue = dialog.open();
				if (exitValue == HLOWAWeightsDialog.ACCEPT) {
					this._mapWeights = dialog.getWeights();
					this._weights = null;
					operator = aggregationOperator;
				} else if (exitValue == HLOWAWeightsDialog.CANCEL) {
					this._mapWeights = null;
					this._weights = null;
					this._abort = true;
				}
			} else {
				// Weighted mean and the remaining weighted operators discard weights kept from
				// earlier elements in the cascade before their dialog opens.
				this._weights = null;
				this._mapWeights = null;
				if (aggregationOperator.getId().equals("weighted mean")) {
					ProblemElement nullElement = null;
					final ProblemElement[] secondary = AggregationOperatorEditingSupport.getLeafElements(
							this._otherElementManager, nullElement);
					if (!this._nuclear) {
						final WeightsDialog dialog = new WeightsDialog(Display.getCurrent().getActiveShell(),
								this._elementManager.getElementSons(element), secondary, null, 1, elementType,
								elementId);
						final int exitValue = dialog.open();
						if (exitValue == WeightsDialog.ACCEPT) {
							this._mapWeights = dialog.getWeights();
							this._weights = null;
							operator = aggregationOperator;
						} else if (exitValue == WeightsDialog.CANCEL) {
							this._mapWeights = null;
							this._weights = null;
							this._abort = true;
						}
					} else {
						final NuclearWeightsDialog dialog = new NuclearWeightsDialog(Display.getCurrent()
								.getActiveShell(), this._elementManager.getElementSons(element), secondary, null, 1,
								elementType, elementId);
						final int exitValue = dialog.open();
						if (exitValue == NuclearWeightsDialog.ACCEPT) {
							this._mapWeights = dialog.getWeights();
							this._weights = null;
							operator = aggregationOperator;
						} else if (exitValue == NuclearWeightsDialog.CANCEL) {
							this._mapWeights = null;
							this._weights = null;
							this._abort = true;
						}
					}
				} else {
					// Any other weighted operator id falls through to the Choquet integral dialog,
					// which yields a flat list of weights.
					final ChoquetIntegralWeightsDialog dialog = new ChoquetIntegralWeightsDialog(Display
							.getCurrent().getActiveShell(), this._elementManager.getElementSons(element), 1,
							elementType, elementId);
					final int exitValue = dialog.open();
					if (exitValue == ChoquetIntegralWeightsDialog.ACCEPT) {
						this._mapWeights = null;
						this._weights = dialog.getWeights();
						operator = aggregationOperator;
					} else if (exitValue == ChoquetIntegralWeightsDialog.CANCEL) {
						this._weights = null;
						this._mapWeights = null;
						this._abort = true;
					}
				}
			}
		} else
			operator = aggregationOperator;
		// The setter runs even when a dialog was cancelled; in that case the operator and both
		// weight fields are null.
		if (AggregationProcess.EXPERTS.equals(this._type)) {
			if (this._mapWeights != null)
				result = this._aggregationProcess.setExpertOperator(element, operator, this._mapWeights);
			else
				result = this._aggregationProcess.setExpertOperator(element, operator, this._weights);
		} else if (this._mapWeights != null)
			result = this._aggregationProcess.setCriterionOperator(element, operator, this._mapWeights);
		else
			result = this._aggregationProcess.setCriterionOperator(element, operator, this._weights);
		// A non-empty result means there are sub-elements to visit, so the user is asked whether
		// to assign the operator to all of them. Button 0 (Yes) sets _assignAll so no later call
		// asks again, and button 1 (No) sets _abort so setValue descends no further. Any other
		// return leaves both flags unchanged.
		if ((result.length > 0) && (!this._assignAll)) {
			final MessageDialog dg = new MessageDialog(Display.getCurrent().getActiveShell(),
					Messages.AssignTheOperatorToAllElements, null,
					Messages.AssignTheOperatorToAllElements, MessageDialog.QUESTION_WITH_CANCEL, new String[] {
							IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
			switch (dg.open()) {
			case 0:
				this._assignAll = true;
				break;
			case 1:
				this._abort = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Applies the operator picked in the combo. Nothing happens when the index equals the current
	 * one or is -1; otherwise the label is turned back into an id, per-edit state is cleared, and
	 * the operator is set on the element, on the elements it returns, and on theirs in turn.
	 */
	@Override
	protected void setValue(final Object element, final Object value) {
		if ((element == null) || (value == null))
			return;
		final int oldValue = this.getPos(element);
		// The value is the combo index chosen by the user, -1 when the typed text matches no item.
		final int newValue = (Integer) value;
		if ((newValue == oldValue) || (newValue == -1))
			return;
		ProblemElement pe = null;
		if (element instanceof ProblemElement)
			pe = (ProblemElement) element;
		// newValue indexes the same array the combo was built from, so this is the label the user
		// saw.
		String id = this._aggregationOperatorsIds[newValue];
		if (id.startsWith("(W) "))
			id = id.substring("(W) ".length());
		id = id.toLowerCase();
		final AggregationOperator operator = this._aggregationOperatorsManager.getAggregationOperator(id);
		// Clearing these fields makes each edit start with no cached weights, no abort, and a
		// fresh assign-to-all question.
		this._abort = false;
		this._assignAll = false;
		this._weights = null;
		this._mapWeights = null;
		// Propagate the operator to the sub-elements, two levels down, unless aborted
		for (final ProblemElement son : this.setOperator(pe, operator))
			if (!this._abort)
				for (final ProblemElement sonSon : this.setOperator(son, operator))
					if (!this._abort)
						this.setOperator(sonSon, operator);
	}

}
