/*
 * Callback through which Evaluations reports resets and modifications, identified by these
 * property names.
 */
package miriro.dmp;

public interface EvaluationsListener {
    
    public static final String NEW_EVALUATIONS    = "NEW_EVALUATIONS";
    public static final String EVALUATIONS_MODIFY = "EVALUATIONS_MODIFY";
    
    void evaluationsChange(Object source, String property, Object oldValue, Object newValue);
    
}
