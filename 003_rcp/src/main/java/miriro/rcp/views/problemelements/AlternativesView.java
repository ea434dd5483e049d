/*
 * Shows alternative elements through the shared base view, with subElements set to 0.
 */
package miriro.rcp.views.problemelements;

import miriro.dmp.framework.elements.ProblemElementType;

public class AlternativesView extends ProblemElementView {

	public static final String ID = "miriro.rcp.views.AlternativesView";

	public AlternativesView() {

		super(ProblemElementType.Alternative, 0);
	}

}
