/*
 * Labels a table cell with the id of the ProblemElement held at index 0 of the row array.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class AlternativeLabelProvider extends ColumnLabelProvider {
  
  public AlternativeLabelProvider() { }
  
  @Override
  public String getText(Object element) {
    return ((ProblemElement)((Object[])element)[0]).getId();
  }
  
}
