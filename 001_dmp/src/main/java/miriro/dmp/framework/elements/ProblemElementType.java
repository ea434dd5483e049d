/*
 * The three kinds of problem element, each managed by its own ElementManager.
 */
package miriro.dmp.framework.elements;

public enum ProblemElementType {

	    Alternative ("Alternative"),
	    Expert ("Expert"),
	    Criterion ("Criterion");
	    
	    private String _text;
	    
	    ProblemElementType(String text){
	    	_text = text;
	    }
	    	
}
