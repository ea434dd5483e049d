/*
 * Labels a column with the String found at a fixed index of each row array, chosen by the
 * constructor's pos argument.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class StringLabelProvider extends ColumnLabelProvider {
  private Integer _pos;
  
  @SuppressWarnings("unused")
  private StringLabelProvider(){
    _pos = null;
  }
  
  public StringLabelProvider(int pos){
    _pos = pos;
  }
  
  @Override
  public String getText(Object element) {
    return (String)((Object[])element)[_pos.intValue()];
  }

}
