/*
 * Shows the string at a fixed index of a row array and draws rows whose index-3 flag is true as
 * white text on blue.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ClassifyLabelProvider extends ColumnLabelProvider {
  private Integer _pos;
  
  @SuppressWarnings("unused")
  private ClassifyLabelProvider(){
    _pos = null;
  }
  
  /**
   * pos picks the row slot shown as text; that slot must hold a String.
   */
  public ClassifyLabelProvider(int pos){
    _pos = pos;
  }
  
  @Override
  public String getText(Object element) {
    return (String)((Object[])element)[_pos.intValue()];
  }
  
  @Override
  public Color getForeground(Object element) {
    if((Boolean)(((Object[])element)[3])){
      return new Color(Display.getCurrent(), 255, 255, 255);
    }
    return super.getForeground(element);
  }
  
  @Override
  public Color getBackground(Object element){
    // The same index-3 flag drives both colors, so highlighted rows stay readable.
    if((Boolean)(((Object[])element)[3])){
      return new Color(Display.getCurrent(), 50,50,250);
    }
    return super.getBackground(element);
  }

}
