/*
 * Shows expert elements through the shared base view, with subElements set to 2.
 */
package miriro.rcp.views.problemelements;

import miriro.dmp.framework.elements.ProblemElementType;

public class ExpertsView extends ProblemElementView {

	public static final String ID = "miriro.rcp.views.ExpertsView";

	public ExpertsView() {

		super(ProblemElementType.Expert, 2);
	}

}
