/*
 * Callback for FrameworkDomains changes; the constants name the event kind passed as property,
 * with oldValue and newValue set per event.
 */
package miriro.dmp.framework.domains;

public interface FrameworkDomainsListener {
	public static final String NEW_FRAMEWORK_DOMAINS = "NEW_FRAMEWORK_DOMAINS";
	public static final String NEW_DOMAIN = "NEW_DOMAIN";
	public static final String DOMAIN_REMOVE = "DOMAIN_REMOVE";
	public static final String DOMAIN_CHANGE = "DOMAIN_CHANGE";
	public static final String DOMAIN_NAME_CHANGE = "DOMAIN_NAME_CHANGE";

	public void frameworkDomainsChange(Object source, String property,
			Object oldValue, Object newValue);

}
