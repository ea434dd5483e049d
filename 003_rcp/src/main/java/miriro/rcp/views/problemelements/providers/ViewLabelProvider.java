/*
 * Gives the text and icon for a problem element in a tree: the last ':' segment of its id, and an
 * image picked by element type and, for criteria and experts, by whether it has sons.
 */
package miriro.rcp.views.problemelements.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ViewLabelProvider extends LabelProvider {
	private ProblemElementType _type;
	private ElementManager _elementManager;
	
	public ViewLabelProvider(ProblemElementType type) {
		this();
		Activator activator = Activator.getDefault();
		_elementManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(type);
		_type = type;
	}

	@Override
	public String getText(Object obj) {
		String id = ((ProblemElement) obj).getId();
		String[] tokens = id.split(":");
		// For 'a:b' the text is 'b'; ids without ':' are shown whole.
		return tokens[tokens.length-1];
	}

	@Override
	public Image getImage(Object obj) {
		switch(_type) {
		case Alternative:
			return Images.Alternative;
		case Criterion:
			// Here leaf criteria get the Criterion image and criteria with sons the Criteria
			// image.
			if(_elementManager.getElementSons((ProblemElement) obj).length == 0) {
				return Images.Criterion; 
			} else {
				return Images.Criteria;
			}
		case Expert:
			if(_elementManager.getElementSons((ProblemElement) obj).length == 0) {
				return Images.Expert;
			} else {
				return Images.ExpertGroup;
			}
		default:
			// Types with no case of their own fall back to the workbench's generic element icon.
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT); 
		}
	}
	
	private ViewLabelProvider() {
	}
}
