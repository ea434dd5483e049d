package miriro.dmp.adjustments;

/**
 * Preferencias (pesos) dos elementos do problema. Nothing in the program sets element weights,
 * so none are held and clear(), which Adjustments.clear() calls, has nothing to drop.
 */
public class ElementsWeights {

	/**
	 * Limpa os pesos.
	 */
	public void clear() {
	}
}
