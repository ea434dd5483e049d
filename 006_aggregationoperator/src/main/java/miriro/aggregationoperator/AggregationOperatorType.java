package miriro.aggregationoperator;

/**
 * The families of values an aggregation process meets. LINGUISTIC: UnifiedValuation and TwoTuple
 * values, after unification. HESITANT: Hesitant values.
 */
public enum AggregationOperatorType {
	LINGUISTIC, HESITANT
}
