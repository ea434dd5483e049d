/*
 * Draws a cost or benefit icon, with no text, for leaf criteria in a tree column.
 */
package miriro.rcp.views.problemelements.providers;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ElementCostLabelProvider extends ColumnLabelProvider {
	private ProblemElementType _type;
	private ElementManager _elementManager;
	
	public ElementCostLabelProvider(ProblemElementType type) {
		this();
		Activator activator = Activator.getDefault();
		// Manager of the given type, used only to test whether an element has sons.
		_elementManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(type);
		_type = type;
	}

	@Override
	public String getText(Object obj) {
		// Null text leaves the column to the icon alone.
		return null;
	}

	@Override
	public Image getImage(Object obj) {
		// Non-criterion types, criteria with sons and leaves whose cost is unset all get no image;
		// a leaf with cost true shows Cost, and false shows Benefit.
		if(ProblemElementType.Criterion == _type)
			if(_elementManager.getElementSons((ProblemElement) obj).length == 0) {
				Boolean cost = ((ProblemElement) obj).isCost();
				if(cost != null) {
					if(cost) {
						return Images.Cost;						
					} else {
						return Images.Benefit;						
					}
				}
				return null;
			} else {
				return null;
			}
		return null;
	}
	
	private ElementCostLabelProvider() {
	}
}
