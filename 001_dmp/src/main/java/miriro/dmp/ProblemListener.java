/*
 * Status strings that Problem computes from its contents, and the callback through which listeners
 * receive them.
 */
package miriro.dmp;

public interface ProblemListener {
	
	//estados do problema
	public static final String ALL_IS_EMPTY = "ALL_IS_EMPTY";
	public static final String EMPTY_EXPERTS = "EMPTY_EXPERTS";
	public static final String EMPTY_ALTERNATIVES = "EMPTY_ALTERNATIVES";
	public static final String EMPTY_CRITERIA = "EMPTY_CRITERIA";
	public static final String EMPTY_DOMAINS = "EMPTY_DOMAINS";
	public static final String NOT_ALL_ASSIGNMENT = "NOT_ALL_ASSIGNMENT";
	public static final String NOT_ALL_EVALUATIONS = "NOT_ALL_EVALUATIONS";
	public static final String VALID_PROBLEM = "VALID_PROBLEM";

	/**
	 * Receives one of the constants above, both on registration and after changes that Problem
	 * observes.
	 */
	public void problemChange(String property);
}
