package miriro.valuation.domain.fuzzyset;

import java.util.ArrayList;
import java.util.List;

import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.IDomain;

/**
 * Ordered linguistic term set on [0,1] with one measure per label. Ordinary domains carry
 * measures 0; the fuzzy sets produced by unification carry the membership degree of a valuation
 * in each label. With an UnbalancedInfo it is an unbalanced term set.
 */
public class FuzzySet implements IDomain, Cloneable {

	private static final double TOLERANCE = 1e-9;

	private List<Label> _labels;
	private List<Double> _measures;
	private UnbalancedInfo _unbalancedInfo;

	/**
	 * The lists are copied.
	 * 
	 * @exception IllegalArgumentException
	 *                A list or a label is null, or the lists differ in size.
	 */
	public FuzzySet(List<Label> labels, List<Double> measures) {
		ParameterValidator.notNull(labels, "labels");
		ParameterValidator.notNull(measures, "measures");
		if (labels.size() != measures.size())
			throw new IllegalArgumentException("There must be one measure per label.");
		for (Label label : labels)
			ParameterValidator.notNull(label, "label");
		_labels = new ArrayList<Label>(labels);
		_measures = new ArrayList<Double>(measures);
		_unbalancedInfo = null;
	}

	public int cardinality() {
		return _labels.size();
	}

	/**
	 * @return the labels list itself, not a copy.
	 */
	public List<Label> getLabels() {
		return _labels;
	}

	/**
	 * Replaces the labels with a copy of the given list and sets every measure to 0.
	 */
	public void setLabels(List<Label> labels) {
		ParameterValidator.notNull(labels, "labels");
		_labels = new ArrayList<Label>(labels);
		_measures = new ArrayList<Double>();
		for (int i = 0; i < _labels.size(); i++)
			_measures.add(0.0);
	}

	/**
	 * @return the measures list itself, one entry per label.
	 */
	public List<Double> getMeasures() {
		return _measures;
	}

	public double getMeasure(int pos) {
		return _measures.get(pos);
	}

	public Label getLabel(int pos) {
		return _labels.get(pos);
	}

	/**
	 * @return the label with that name, or null.
	 */
	public Label getLabel(String name) {
		for (Label label : _labels) {
			if (label.getName().equals(name))
				return label;
		}
		return null;
	}

	/**
	 * @return the index of the label, or -1.
	 */
	public int getPos(Label label) {
		return _labels.indexOf(label);
	}

	/**
	 * @return the label names, e.g. "{low, medium, high}".
	 */
	public String summary() {
		StringBuilder result = new StringBuilder("{");
		for (int i = 0; i < _labels.size(); i++) {
			if (i > 0)
				result.append(", ");
			result.append(_labels.get(i).getName());
		}
		return result.append("}").toString();
	}

	/**
	 * A basic linguistic term set has at least two labels, uniformly distributed triangles on [0,1]
	 * whose modal points are i/g, and is not unbalanced.
	 */
	public boolean isBLTS() {
		if (_unbalancedInfo != null || _labels.size() < 2)
			return false;
		int g = _labels.size() - 1;
		for (int i = 0; i <= g; i++) {
			double[] expected = { Math.max(0, (i - 1) / (double) g), i / (double) g, i / (double) g,
					Math.min(1, (i + 1) / (double) g) };
			IMembershipFunction semantic = _labels.get(i).getSemantic();
			double[] limits = { semantic.getCoverage().getMin(), semantic.getCenter().getMin(),
					semantic.getCenter().getMax(), semantic.getCoverage().getMax() };
			for (int j = 0; j < 4; j++) {
				if (Math.abs(expected[j] - limits[j]) > TOLERANCE)
					return false;
			}
		}
		return true;
	}

	/**
	 * @return the description of the unbalanced term set, or null for an ordinary one.
	 */
	public UnbalancedInfo getUnbalancedInfo() {
		return _unbalancedInfo;
	}

	public void setUnbalancedInfo(UnbalancedInfo unbalancedInfo) {
		_unbalancedInfo = unbalancedInfo;
	}

	/**
	 * @return an independent fuzzy set of the same class with copies of the lists. The
	 *         UnbalancedInfo, which cannot change, is shared.
	 */
	@Override
	public FuzzySet clone() {
		try {
			FuzzySet result = (FuzzySet) super.clone();
			result._labels = new ArrayList<Label>(_labels);
			result._measures = new ArrayList<Double>(_measures);
			return result;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "[[name::semantic;measure], ...]", e.g. "[[a::(0.0, 0.0, 0.5);0.0], [b::(0.0, 0.5, 1.0);0.0]]",
	 * followed by "##SEPARATOR##" and the UnbalancedInfo when there is one.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("[");
		for (int i = 0; i < _labels.size(); i++) {
			if (i > 0)
				result.append(", ");
			result.append("[").append(_labels.get(i)).append(";").append(_measures.get(i)).append("]");
		}
		result.append("]");
		if (_unbalancedInfo != null)
			result.append("##SEPARATOR##").append(_unbalancedInfo);
		return result.toString();
	}
}
