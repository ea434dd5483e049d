package miriro.rcp.dialogs;

import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.swt.widgets.Shell;

/**
 * Weights dialog of the nuclear safeguards evaluation, where the weighted mean of each element
 * uses one set of weights for its sons. Only the default weights (the null key) are set.
 */
public class NuclearWeightsDialog extends WeightsDialog {

	public NuclearWeightsDialog(Shell parentShell, ProblemElement[] elements, ProblemElement[] secondary,
			Map<String, List<Double>> weights, int mode, String elementType, String elementId) {
		super(parentShell, elements, secondary, weights, mode, elementType, elementId);
	}

	@Override
	protected boolean valuesPerElement() {
		return false;
	}
}
