/*
 * Gives each rating step the text of its own name and no image when the step is shown in a JFace
 * viewer.
 */
package miriro.rcp.views.rating.providers;

import miriro.rcp.views.rating.steps.Step;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for rating steps.
 */
public class ViewLabelProvider extends LabelProvider {

	/* Override methods */
	@Override
	public String getText(Object obj) {
		// Every element passed in must be a Step.
		return ((Step) obj).getName();
	}

	@Override
	public Image getImage(Object obj) {
		return null;
	}

}
