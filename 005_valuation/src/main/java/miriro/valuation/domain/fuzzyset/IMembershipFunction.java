package miriro.valuation.domain.fuzzyset;

import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Semantic of a label: a membership function on [0,1].
 */
public interface IMembershipFunction {

	/**
	 * @return the support [a, d], where the membership is above zero.
	 */
	NumericDomain getCoverage();

	/**
	 * @return the core [b, c], where the membership is one.
	 */
	NumericDomain getCenter();

	/**
	 * @return the membership degree of x, in [0,1].
	 */
	double getMembershipValue(double x);
}
