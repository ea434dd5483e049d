package miriro.aggregationoperator.weightedmean;

/**
 * Entry point of the plug-in jar: getActivator returns the operator itself.
 */
public class Activator {

	private static WeightedMean _operator = new WeightedMean();

	private Activator() {
	}

	public static WeightedMean getActivator() {
		return _operator;
	}

}
