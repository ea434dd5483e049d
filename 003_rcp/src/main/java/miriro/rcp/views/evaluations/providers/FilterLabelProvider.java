package miriro.rcp.views.evaluations.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.Activator;
import miriro.rcp.Images;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Label provider for the check trees that filter the evaluations table. It shows the last id
 * segment of each {@link ProblemElement} and the icon of its type, a group icon for experts and
 * criteria that have sons.
 * 
 */
public class FilterLabelProvider extends LabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		// For example, "a:b" displays as "b", and an id with no colon is shown whole.
		String[] tokens = ((ProblemElement) element).getId().split(":");
		return tokens[tokens.length - 1];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		ProblemElement problemElement = (ProblemElement) element;
		// The sons are looked up on every call, as in the element views, so the icon follows the
		// current tree.
		ElementManager elementManager = Activator.getDefault().getProblem().getFramework()
				.getFrameworkElements().getElementManager(problemElement.getType());
		boolean group = elementManager.getElementSons(problemElement).length > 0;

		switch (problemElement.getType()) {
		case Expert:
			return group ? Images.ExpertGroup : Images.Expert;
		case Criterion:
			return group ? Images.Criteria : Images.Criterion;
		default:
			return Images.Alternative;
		}
	}
}
