package miriro.aggregationoperator.arithmeticmean;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static ArithmeticMean _operator = new ArithmeticMean();

	private Activator() {
	}

	public static ArithmeticMean getActivator() {
		return _operator;
	}

}
