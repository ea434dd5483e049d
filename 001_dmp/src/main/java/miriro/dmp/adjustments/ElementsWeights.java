package miriro.dmp.adjustments;

import java.util.HashMap;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;

/**
 * Preferencias (pesos) dos elementos do problema.
 */
public class ElementsWeights {

	// Atributos
	private Map<ProblemElement, Double> _weights = new HashMap<ProblemElement, Double>();

	/**
	 * Limpa os pesos.
	 */
	public void clear() {
		_weights.clear();
	}
}
