package miriro.aggregationoperator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import miriro.packagesmanager.PackageProperties;
import miriro.packagesmanager.PackagesManager;

/**
 * Serves the operators held by the jars of its folder (manifest "miriro-type:
 * aggregationoperator", the operator types in "miriro-operatortype", comma separated). The jars
 * are loaded on the first query; a null or missing folder gives no operators, and a jar that
 * fails to load is skipped.
 */
public class AggregationOperatorsManager {

	private static final String PACKAGE_TYPE = "aggregationoperator";

	private String _path;
	private Map<String, AggregationOperator> _operators;
	private Map<AggregationOperatorType, Set<String>> _operatorsByType;

	AggregationOperatorsManager(String path) {
		_path = path;
	}

	private synchronized void load() {
		if (_operators != null)
			return;
		Map<String, AggregationOperator> operators = new HashMap<String, AggregationOperator>();
		// Ids sorted, so the display order does not depend on the order of the folder listing.
		Map<AggregationOperatorType, Set<String>> operatorsByType = new EnumMap<AggregationOperatorType, Set<String>>(
				AggregationOperatorType.class);
		for (AggregationOperatorType operatorType : AggregationOperatorType.values())
			operatorsByType.put(operatorType, new TreeSet<String>());
		if (_path != null) {
			PackagesManager packagesManager = miriro.packagesmanager.Activator.getActivator().getPackagesManager();
			for (PackageProperties properties : packagesManager.getPackageSearcher().searchPackagesByType(_path,
					PACKAGE_TYPE)) {
				AggregationOperator operator;
				try {
					operator = (AggregationOperator) packagesManager.getPackageLoader().loadPackage(properties);
				} catch (IllegalArgumentException | ClassCastException e) {
					// Not a loadable operator: skipped
					continue;
				}
				operators.put(operator.getId(), operator);
				String types = properties.getPropertyValue("operatortype");
				if (types != null)
					for (String type : types.split(","))
						for (AggregationOperatorType operatorType : AggregationOperatorType.values())
							if (operatorType.name().equals(type.trim()))
								operatorsByType.get(operatorType).add(operator.getId());
			}
		}
		_operatorsByType = operatorsByType;
		_operators = operators;
	}

	/**
	 * A fresh array on every call, since callers overwrite its entries. Empty for a null type.
	 */
	public String[] getAggregationOperatorsByType(AggregationOperatorType type) {
		load();
		if (type == null)
			return new String[0];
		return _operatorsByType.get(type).toArray(new String[0]);
	}

	/**
	 * Null for a null or unknown id.
	 */
	public AggregationOperator getAggregationOperator(String id) {
		load();
		return _operators.get(id);
	}

}
