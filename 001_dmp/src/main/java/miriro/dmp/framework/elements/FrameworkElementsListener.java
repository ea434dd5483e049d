/*
 * Callback for FrameworkElements changes; the constants name the event kind passed as property.
 * source is usually the ElementManager that changed, and oldValue and newValue depend on the event
 * kind.
 */
package miriro.dmp.framework.elements;

public interface FrameworkElementsListener {
	public static final String NEW_FRAMEWORK = "NEW_FRAMEWORK";
	public static final String FRAMEWORK_ELEMENTS_CHANGE = "FRAMEWORK_ELEMENTS_CHANGE";
	public static final String FRAMEWORK_ELEMENTS_CLEAR = "FRAMEWORK_ELEMENTS_CLEAR";
	public static final String NEW_ELEMENT = "NEW_ELEMENT";
	public static final String ELEMENT_REMOVE = "ELEMENT_REMOVE";
	public static final String ELEMENT_MODIFY = "ELEMENT_MODIFY";
	public static final String ELEMENT_COST_MODIFY = "ELEMENT_COST_MODIFY";

	public void frameworkChange(Object source, String property,
			Object oldValue, Object newValue);

}
