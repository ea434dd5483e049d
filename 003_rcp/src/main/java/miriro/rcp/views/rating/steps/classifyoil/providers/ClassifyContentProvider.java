/*
 * Turns a String[][] input, one row per entry, into four-slot row arrays for a table, converting
 * the fourth column to the Boolean that ClassifyLabelProvider reads for highlighting.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ClassifyContentProvider implements IStructuredContentProvider {
  
  
  private String[][] _input = null;
  
  @SuppressWarnings("unused")
  private ClassifyContentProvider(){}
  
  public ClassifyContentProvider(String[][] input){
    this();
    _input = input;
  }

  @Override
  public void dispose() { }
  
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
  
  @Override
  public Object[] getElements(Object inputElement) {
    // The viewer's input replaces the array given to the constructor; each row needs at least four
    // columns.
    _input = (String[][]) inputElement;
    List<Object[]> result = new LinkedList<>();
    for(int i=0; i<_input.length; i++){
      Object[] entry = new Object[4];
      entry[0] = _input[i][0];
      entry[1] = _input[i][1];
      entry[2] = _input[i][2];
      // parseBoolean gives true only for "true" in any case; anything else, null included, gives
      // false.
      entry[3] = Boolean.parseBoolean(_input[i][3]);
      result.add(entry);
    }
    
    return result.toArray(new Object[0]);
  }

}
