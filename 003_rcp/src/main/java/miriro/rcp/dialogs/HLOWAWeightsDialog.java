package miriro.rcp.dialogs;

import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.swt.widgets.Shell;

/**
 * Weights dialog for the hesitant linguistic OWA operator. Its weights belong to positions, the
 * first one to the largest value, so the rows are numbered instead of named after the sons.
 */
public class HLOWAWeightsDialog extends WeightsDialog {

	public HLOWAWeightsDialog(Shell parentShell, ProblemElement[] elements, ProblemElement[] secondary,
			Map<String, List<Double>> weights, int mode, String elementType, String elementId) {
		super(parentShell, elements, secondary, weights, mode, elementType, elementId);
	}

	@Override
	protected String getRowsHeader() {
		return "";
	}

	@Override
	protected String getRowText(int i) {
		return Integer.toString(i + 1);
	}
}
