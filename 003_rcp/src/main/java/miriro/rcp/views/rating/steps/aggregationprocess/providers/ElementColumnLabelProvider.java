package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.nl.Messages;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * This is a label provider for showing `all` configuration or a name of a particular element. 
 *
 */
public class ElementColumnLabelProvider extends ColumnLabelProvider {
	
	public ElementColumnLabelProvider() {
		super();
	}
	
	@Override
	public String getText(Object element) {
		// Anything that is not a ProblemElement, such as the "" root, is the all configuration
		// row.
		if (element instanceof ProblemElement) 
			return ((ProblemElement)element).getId();		
		else return Messages.All;
	}

	
	
}
