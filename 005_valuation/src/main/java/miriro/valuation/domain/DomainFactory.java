package miriro.valuation.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.fuzzyset.Label;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;
import miriro.valuation.domain.fuzzyset.UnbalancedInfo;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

/**
 * Builds the domains the wizards and methods ask for.
 */
public class DomainFactory {

	/**
	 * Characters a label name cannot hold: ":" separates names in the wizards, and the others
	 * delimit labels in FuzzySet.toString.
	 */
	private static final String FORBIDDEN = ":;[]";

	/**
	 * @return a fuzzy set without labels.
	 */
	public FuzzySet buildFuzzySetDomain() {
		return new FuzzySet(new ArrayList<Label>(), new ArrayList<Double>());
	}

	/**
	 * Uniformly distributed triangular labels on [0,1] with the given names, in order: label i of
	 * g + 1 is (max(0, (i-1)/g), i/g, min(1, (i+1)/g)). A single label covers [0,1]. Measures are 0.
	 * 
	 * @exception IllegalArgumentException
	 *                No names, or a name that is empty, repeated or holds one of : ; [ ].
	 */
	public FuzzySet buildFuzzySetDomain(String[] labelNames) {
		checkNames(labelNames);
		return new FuzzySet(uniformLabels(labelNames), zeros(labelNames.length));
	}

	/**
	 * @return a hesitant fuzzy set without labels.
	 */
	public HesitantFuzzySet buildHesitantFuzzySetDomain() {
		return new HesitantFuzzySet(new ArrayList<Label>(), new ArrayList<Double>());
	}

	/**
	 * The labels of buildFuzzySetDomain(labelNames) in a hesitant fuzzy set.
	 * 
	 * @exception IllegalArgumentException
	 *                As buildFuzzySetDomain(String[]).
	 */
	public HesitantFuzzySet buildHesitantFuzzySetDomain(String[] labelNames) {
		checkNames(labelNames);
		return new HesitantFuzzySet(uniformLabels(labelNames), zeros(labelNames.length));
	}

	/**
	 * @return a real numeric domain [0, 1] in range.
	 */
	public NumericDomain buildNumericDomain() {
		return new NumericDomain(0, 1);
	}

	/**
	 * @return a real interval domain [0, 1] in range.
	 */
	public IntervalNumericDomain buildIntervalNumericDomain() {
		return new IntervalNumericDomain(0, 1);
	}

	/**
	 * Unbalanced term set: sl labels left of the central label and sr right of it, each side
	 * represented in a linguistic hierarchy whose levels have n(t+1) = 2n(t) - 1 labels (3, 5, 9,
	 * 17, ...). A side with s labels takes the level whose half holds h labels, h the largest power
	 * of 2 not above s; when s > h, s - h of its h intervals are taken from the next level, which
	 * halves them (near the extreme for EXTREME density, near the centre for MIDDLE). Each label
	 * takes the left half of its triangle from the level of the interval on its left and the right
	 * half from the level of the interval on its right; a label whose halves come from two levels is
	 * a bridge label with two representations.
	 * 
	 * @exception IllegalArgumentException
	 *                Invalid names, a side without labels, names.length != sl + 1 + sr, or a
	 *                density other than UnbalancedInfo.MIDDLE and UnbalancedInfo.EXTREME.
	 */
	public FuzzySet buildUnbalancedDomain(String[] names, int sl, int slDensity, int sr, int srDensity) {
		checkNames(names);
		if (sl < 1 || sr < 1)
			throw new IllegalArgumentException("There must be at least one label on each side of the central label.");
		if (names.length != sl + 1 + sr)
			throw new IllegalArgumentException("An unbalanced term set with " + sl + " labels on the left and " + sr
					+ " on the right needs " + (sl + 1 + sr) + " labels, not " + names.length + ".");
		if (!isDensity(slDensity) || !isDensity(srDensity))
			throw new IllegalArgumentException("The density must be middle or extreme.");

		Side left = new Side(sl, slDensity);
		Side right = new Side(sr, srDensity);
		List<Label> labels = new ArrayList<Label>();
		Map<Integer, Map<Integer, Integer>> representations = new LinkedHashMap<Integer, Map<Integer, Integer>>();
		Set<Integer> lh = new TreeSet<Integer>();
		// Left side from its extreme, the central label, then the right side towards its extreme.
		for (int j = 0; j <= sl + sr; j++) {
			int leftSize, leftPos, rightSize, rightPos;
			if (j < sl) {
				leftSize = (j > 0) ? left._levels[j - 1] : 0;
				leftPos = (j > 0) ? left.position(j, leftSize) : 0;
				rightSize = left._levels[j];
				rightPos = left.position(j, rightSize);
			} else if (j == sl) {
				leftSize = left._levels[sl - 1];
				leftPos = left.position(sl, leftSize);
				rightSize = right._levels[sr - 1];
				rightPos = rightSize - 1 - right.position(sr, rightSize);
			} else {
				int i = sl + sr - j; // index of the point on the right side, counted from its extreme
				leftSize = right._levels[i];
				leftPos = leftSize - 1 - right.position(i, leftSize);
				rightSize = (i > 0) ? right._levels[i - 1] : 0;
				rightPos = (i > 0) ? rightSize - 1 - right.position(i, rightSize) : 0;
			}
			Map<Integer, Integer> representation = new LinkedHashMap<Integer, Integer>();
			double a, b, d;
			if (leftSize > 0) {
				representation.put(leftSize, leftPos);
				b = leftPos / (double) (leftSize - 1);
				a = (leftPos - 1) / (double) (leftSize - 1);
			} else {
				b = 0;
				a = 0;
			}
			if (rightSize > 0) {
				representation.put(rightSize, rightPos);
				b = rightPos / (double) (rightSize - 1);
				d = (rightPos + 1) / (double) (rightSize - 1);
			} else {
				d = 1;
			}
			lh.addAll(representation.keySet());
			representations.put(j, representation);
			labels.add(new Label(names[j], new TrapezoidalMembershipFunction(a, b, b, d)));
		}
		int[] levels = new int[lh.size()];
		int k = 0;
		for (Integer size : lh)
			levels[k++] = size;
		FuzzySet result = new FuzzySet(labels, zeros(names.length));
		result.setUnbalancedInfo(new UnbalancedInfo(names.length, sl, slDensity, sr, srDensity, levels,
				representations));
		return result;
	}

	/**
	 * One side of an unbalanced term set: its points from the extreme (0) to the central label (s),
	 * placed in units of its finest level, and the level size of the interval after each point.
	 */
	private static class Side {
		private final int[] _units;
		private final int[] _levels;
		private final int _finest;

		private Side(int s, int density) {
			int h = Integer.highestOneBit(s);
			int refined = s - h;
			int coarse = 2 * h + 1;
			_finest = (refined == 0) ? coarse : 2 * coarse - 1;
			int step = (refined == 0) ? 1 : 2;
			_units = new int[s + 1];
			_levels = new int[s];
			int point = 0;
			for (int p = 0; p < h; p++) {
				boolean halved = (density == UnbalancedInfo.EXTREME) ? p < refined : p >= h - refined;
				if (halved) {
					_units[point] = p * step;
					_levels[point++] = _finest;
					_units[point] = p * step + 1;
					_levels[point++] = _finest;
				} else {
					_units[point] = p * step;
					_levels[point++] = coarse;
				}
			}
			_units[s] = h * step;
		}

		/**
		 * @return the position of point j in the level of that size, counted from the extreme.
		 */
		private int position(int j, int size) {
			return _units[j] * (size - 1) / (_finest - 1);
		}
	}

	private static boolean isDensity(int density) {
		return density == UnbalancedInfo.MIDDLE || density == UnbalancedInfo.EXTREME;
	}

	private static void checkNames(String[] names) {
		ParameterValidator.notNull(names, "labelNames");
		if (names.length == 0)
			throw new IllegalArgumentException("There are no labels.");
		Set<String> seen = new HashSet<String>();
		for (String name : names) {
			if (name == null || name.trim().isEmpty())
				throw new IllegalArgumentException("A label name is empty.");
			for (char c : FORBIDDEN.toCharArray()) {
				if (name.indexOf(c) >= 0)
					throw new IllegalArgumentException("The label name \"" + name + "\" contains '" + c + "'.");
			}
			if (!seen.add(name))
				throw new IllegalArgumentException("The label name \"" + name + "\" is repeated.");
		}
	}

	private static List<Label> uniformLabels(String[] names) {
		List<Label> result = new ArrayList<Label>();
		int g = names.length - 1;
		if (g == 0) {
			result.add(new Label(names[0], new TrapezoidalMembershipFunction(0, 0, 1, 1)));
		} else {
			for (int i = 0; i <= g; i++) {
				double modal = i / (double) g;
				result.add(new Label(names[i], new TrapezoidalMembershipFunction(Math.max(0, (i - 1) / (double) g),
						modal, modal, Math.min(1, (i + 1) / (double) g))));
			}
		}
		return result;
	}

	private static List<Double> zeros(int size) {
		List<Double> result = new ArrayList<Double>();
		for (int i = 0; i < size; i++)
			result.add(0.0);
		return result;
	}
}
