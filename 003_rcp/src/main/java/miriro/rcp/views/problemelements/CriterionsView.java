/*
 * Shows criterion elements through the shared base view, which adds column headers, with
 * subElements 2.
 */
package miriro.rcp.views.problemelements;

import miriro.dmp.framework.elements.ProblemElementType;

public class CriterionsView extends ProblemElementView {

	public static final String ID = "miriro.rcp.views.CriterionsView";

	public CriterionsView() {

		super(ProblemElementType.Criterion, 2);
	}

}
