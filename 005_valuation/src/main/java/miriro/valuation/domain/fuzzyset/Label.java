package miriro.valuation.domain.fuzzyset;

import miriro.paremetervalidator.ParameterValidator;

/**
 * Linguistic label: a name and its semantic.
 */
public class Label {

	private final String _name;
	private final IMembershipFunction _semantic;

	/**
	 * @exception IllegalArgumentException
	 *                A parameter is null or the name is empty.
	 */
	public Label(String name, IMembershipFunction semantic) {
		ParameterValidator.notNull(name, "name");
		ParameterValidator.notEmpty(name, "name");
		ParameterValidator.notNull(semantic, "semantic");
		_name = name;
		_semantic = semantic;
	}

	public String getName() {
		return _name;
	}

	public IMembershipFunction getSemantic() {
		return _semantic;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Label))
			return false;
		Label other = (Label) obj;
		return _name.equals(other._name) && _semantic.equals(other._semantic);
	}

	@Override
	public int hashCode() {
		return 31 * _name.hashCode() + _semantic.hashCode();
	}

	/**
	 * "name::semantic", the form FuzzySet.toString lists.
	 */
	@Override
	public String toString() {
		return _name + "::" + _semantic;
	}
}
