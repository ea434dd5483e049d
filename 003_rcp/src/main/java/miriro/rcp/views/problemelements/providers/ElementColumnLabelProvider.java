/*
 * Labels a tree column of problem elements with the last ':' segment of the id, and an icon chosen
 * by type and, for criteria and experts, by whether the element has sons.
 */
package miriro.rcp.views.problemelements.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ElementColumnLabelProvider extends ColumnLabelProvider {
	private ProblemElementType _type;
	private ElementManager _elementManager;
	
	public ElementColumnLabelProvider(ProblemElementType type) {
		this();
		Activator activator = Activator.getDefault();
		// The manager is looked up once for the given type from the active problem and is used
		// only to count sons.
		_elementManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(type);
		_type = type;
	}

	@Override
	public String getText(Object obj) {
		String id = ((ProblemElement) obj).getId();
		String[] tokens = id.split(":");
		// 'a:b' shows as 'b'; an id with no ':' shows whole.
		return tokens[tokens.length-1];
	}

	@Override
	public Image getImage(Object obj) {
		switch(_type) {
		case Alternative:
			return Images.Alternative;
		case Criterion:
			// Leaf criteria get the Criteria image and criteria with sons the Criterion image.
			if(_elementManager.getElementSons((ProblemElement) obj).length == 0) {
				return Images.Criteria; 
			} else {
				return Images.Criterion;
			}
		case Expert:
			if(_elementManager.getElementSons((ProblemElement) obj).length == 0) {
				return Images.Expert;
			} else {
				return Images.ExpertGroup;
			}
		default:
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT); 
		}
	}
	
	private ElementColumnLabelProvider() {
	}
}
