package miriro.valuation.domain.fuzzyset;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import miriro.paremetervalidator.ParameterValidator;

/**
 * Representation of an unbalanced linguistic term set in a linguistic hierarchy: the labels on
 * the left (SL) and right (SR) of the central label with their densities, the sizes of the
 * hierarchy levels used, and for each label the level(s) and position(s) that give its semantic.
 * A bridge label has two entries: the level of its left half first, then that of its right half.
 * Instances do not change.
 */
public class UnbalancedInfo {

	/**
	 * Density of a side whose labels are concentrated near the central label.
	 */
	public static final int MIDDLE = 0;

	/**
	 * Density of a side whose labels are concentrated near its extreme.
	 */
	public static final int EXTREME = 1;

	private final int _cardinality;
	private final int _sl;
	private final int _slDensity;
	private final int _sr;
	private final int _srDensity;
	private final int[] _lh;
	private final Map<Integer, Map<Integer, Integer>> _labels;

	/**
	 * @param cardinality
	 *            number of labels, sl + 1 + sr.
	 * @param lh
	 *            sizes of the hierarchy levels used, e.g. {3, 5, 9}.
	 * @param labels
	 *            label index -> (level size -> position of the label in that level), for every
	 *            label.
	 * @exception IllegalArgumentException
	 *                The values do not describe an unbalanced term set.
	 */
	public UnbalancedInfo(int cardinality, int sl, int slDensity, int sr, int srDensity, int[] lh,
			Map<Integer, Map<Integer, Integer>> labels) {
		ParameterValidator.notNull(lh, "lh");
		ParameterValidator.notNull(labels, "labels");
		if (sl < 1 || sr < 1 || cardinality != sl + 1 + sr)
			throw new IllegalArgumentException("The cardinality must be sl + 1 + sr, with at least one label on each side.");
		if (!isDensity(slDensity) || !isDensity(srDensity))
			throw new IllegalArgumentException("The density must be MIDDLE (0) or EXTREME (1).");
		_cardinality = cardinality;
		_sl = sl;
		_slDensity = slDensity;
		_sr = sr;
		_srDensity = srDensity;
		_lh = lh.clone();
		_labels = new HashMap<Integer, Map<Integer, Integer>>();
		for (int k = 0; k < cardinality; k++) {
			Map<Integer, Integer> representation = labels.get(k);
			if (representation == null || representation.isEmpty())
				throw new IllegalArgumentException("The label " + k + " has no representation in the hierarchy.");
			_labels.put(k, Collections.unmodifiableMap(new LinkedHashMap<Integer, Integer>(representation)));
		}
	}

	/**
	 * Reads the form written by toString.
	 * 
	 * @exception IllegalArgumentException
	 *                The text is not in that form.
	 */
	public UnbalancedInfo(String info) {
		this(parse(info));
	}

	private UnbalancedInfo(Object[] fields) {
		this((Integer) fields[0], (Integer) fields[1], (Integer) fields[2], (Integer) fields[3], (Integer) fields[4],
				(int[]) fields[5], castLabels(fields[6]));
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, Map<Integer, Integer>> castLabels(Object labels) {
		return (Map<Integer, Map<Integer, Integer>>) labels;
	}

	private static boolean isDensity(int density) {
		return density == MIDDLE || density == EXTREME;
	}

	private static Object[] parse(String info) {
		ParameterValidator.notNull(info, "info");
		String[] tokens = info.split(";", -1);
		if (tokens.length != 7)
			throw new IllegalArgumentException("Invalid unbalanced info: " + info);
		try {
			Object[] fields = new Object[7];
			for (int i = 0; i < 5; i++)
				fields[i] = Integer.parseInt(tokens[i]);
			String[] sizes = tokens[5].split(",");
			int[] lh = new int[sizes.length];
			for (int i = 0; i < lh.length; i++)
				lh[i] = Integer.parseInt(sizes[i]);
			fields[5] = lh;
			Map<Integer, Map<Integer, Integer>> labels = new HashMap<Integer, Map<Integer, Integer>>();
			String[] assignments = tokens[6].split("\\|");
			for (int k = 0; k < assignments.length; k++) {
				Map<Integer, Integer> representation = new LinkedHashMap<Integer, Integer>();
				for (String entry : assignments[k].split(",")) {
					String[] sizePos = entry.split("=");
					if (sizePos.length != 2)
						throw new IllegalArgumentException("Invalid unbalanced info: " + info);
					representation.put(Integer.parseInt(sizePos[0]), Integer.parseInt(sizePos[1]));
				}
				labels.put(k, representation);
			}
			fields[6] = labels;
			return fields;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid unbalanced info: " + info, e);
		}
	}

	public int getSl() {
		return _sl;
	}

	public int getSlDensity() {
		return _slDensity;
	}

	public int getSr() {
		return _sr;
	}

	public int getSrDensity() {
		return _srDensity;
	}

	/**
	 * @return a copy of the sizes of the hierarchy levels used.
	 */
	public int[] getLH() {
		return _lh.clone();
	}

	/**
	 * @return level size -> position of label k in that level (read only); two entries for a bridge
	 *         label.
	 */
	public Map<Integer, Integer> getLabel(int k) {
		return _labels.get(k);
	}

	/**
	 * "cardinality;sl;slDensity;sr;srDensity;lh;labels", with the level sizes separated by "," and
	 * the labels by "|", each as "size=pos" entries separated by ",". For example
	 * "5;1;0;3;1;3,5,9;3=0|3=1,5=2|5=3,9=6|9=7|9=8" (bridge labels second and third).
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(_cardinality).append(";").append(_sl).append(";").append(_slDensity).append(";").append(_sr)
				.append(";").append(_srDensity).append(";");
		for (int i = 0; i < _lh.length; i++) {
			if (i > 0)
				result.append(",");
			result.append(_lh[i]);
		}
		result.append(";");
		for (int k = 0; k < _cardinality; k++) {
			if (k > 0)
				result.append("|");
			boolean first = true;
			for (Map.Entry<Integer, Integer> entry : _labels.get(k).entrySet()) {
				if (!first)
					result.append(",");
				result.append(entry.getKey()).append("=").append(entry.getValue());
				first = false;
			}
		}
		return result.toString();
	}
}
