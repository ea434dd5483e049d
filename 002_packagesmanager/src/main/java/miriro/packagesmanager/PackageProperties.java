/*
 * Stores string name-value pairs for one package in a HashMap; setPropertyValue rejects null or
 * empty names and values, and setting a name again replaces its value.
 */
package miriro.packagesmanager;

import java.util.HashMap;
import java.util.Map;

import miriro.paremetervalidator.ParameterValidator;

public class PackageProperties {

	Map<String, String> _properties = new HashMap<String, String>();

	public String[] getPropertiesNames() {
		return _properties.keySet().toArray(new String[0]);
	}

	public void setPropertyValue(String propertyName, String value) {
		ParameterValidator.notNull(propertyName, "propertyName");
		ParameterValidator.notEmpty(propertyName, "propertyName");
		ParameterValidator.notNull(value, "value");
		ParameterValidator.notEmpty(value, "value");
		_properties.put(propertyName, value);
	}

	public String getPropertyValue(String propertyName) {
		// A null name gives null without a lookup; unknown names also give null.
		if (propertyName == null) return null;
		return _properties.get(propertyName);
	}

}
