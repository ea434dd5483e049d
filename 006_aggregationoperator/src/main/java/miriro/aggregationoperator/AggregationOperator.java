package miriro.aggregationoperator;

/**
 * An aggregation operator, loaded from its plug-in jar by the AggregationOperatorsManager.
 */
public interface AggregationOperator {

	/**
	 * The id is entirely lower case: the user interface shows it with its first letter upper-cased
	 * and lower-cases the label again to look the operator up.
	 */
	String getId();

}
