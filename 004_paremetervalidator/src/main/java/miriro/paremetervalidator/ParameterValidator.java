package miriro.paremetervalidator;

/**
 * Validacao dos parametros recebidos pelos metodos.
 */
public final class ParameterValidator {

	private ParameterValidator() {
	}

	/**
	 * @exception IllegalArgumentException
	 *                O parametro eh nulo.
	 */
	public static void notNull(Object value, String name) {
		if (value == null)
			throw new IllegalArgumentException(name + " is null.");
	}

	/**
	 * @exception IllegalArgumentException
	 *                O parametro eh vazio.
	 */
	public static void notEmpty(String value, String name) {
		if (value.isEmpty())
			throw new IllegalArgumentException(name + " is empty.");
	}
}
