package miriro.aggregationoperator;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per operators folder, so every Problem created for the same folder shares the
 * operators loaded from it. The path may be null.
 */
public class Activator {

	private static Map<String, Activator> _activators = new HashMap<String, Activator>();

	private AggregationOperatorsManager _aggregationOperatorsManager;

	private Activator(String path) {
		_aggregationOperatorsManager = new AggregationOperatorsManager(path);
	}

	public static synchronized Activator getActivator(String path) {
		Activator result = _activators.get(path);
		if (result == null) {
			result = new Activator(path);
			_activators.put(path, result);
		}
		return result;
	}

	public AggregationOperatorsManager getAggregationOperatorsManager() {
		return _aggregationOperatorsManager;
	}

}
