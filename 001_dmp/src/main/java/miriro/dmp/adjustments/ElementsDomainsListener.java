package miriro.dmp.adjustments;

/**
 * Receives the changes of the domains assigned to the problem elements; newValue is a getAll()
 * array and oldValue is always null.
 */
public interface ElementsDomainsListener {

	/**
	 * Sent on registration and when every assignment is dropped at once.
	 */
	public static final String NEW_ELEMENTS_DOMAINS = "NEW_ELEMENTS_DOMAINS";
	/**
	 * Sent after one or more assignments were added, changed or removed.
	 */
	public static final String ELEMENTS_DOMAINS_CHANGE = "ELEMENTS_DOMAINS_CHANGE";

	public void elementsDomainsChange(Object source, String property,
			Object oldValue, Object newValue);

}
