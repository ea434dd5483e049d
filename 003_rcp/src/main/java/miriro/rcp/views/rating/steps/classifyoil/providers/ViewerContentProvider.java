/*
 * Builds one fourteen-slot row per ProblemElement key of the map given to the constructor and
 * ignores the viewer's input. Slot 0 is the element, and the rest are values looked up by fixed
 * keys such as Class, CM and the negative and positive feature names.
 */
package miriro.rcp.views.rating.steps.classifyoil.providers;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewerContentProvider implements IStructuredContentProvider {
  private Map<ProblemElement, Map<String, Object>> _input = null;
  
  @SuppressWarnings("unused")
  private ViewerContentProvider(){}
  
  public ViewerContentProvider(Map<ProblemElement, Map<String, Object>> input){
    this();
    _input = input;
  }

  @Override
  public void dispose() { }
  
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
  
  @Override
  public Object[] getElements(Object inputElement) {
    List<Object[]> result = new LinkedList<>();
    // Row order follows the key set's iteration order, which depends on the Map implementation
    // passed in.
    for(ProblemElement element: _input.keySet()){
      Object[] entry = new Object[14];
      // Slot indexes are the positions the label providers are built with, e.g. index 0 read by
      // AlternativeLabelProvider.
      entry[0] = element;
      // A key missing from an element's inner map leaves null in its slot.
      entry[1] = _input.get(element).get("Class");
      entry[2] = _input.get(element).get("CM");
      entry[3] = _input.get(element).get("Negative features");
      entry[4] = _input.get(element).get("Negative features:(f1) Fusty");
      entry[5] = _input.get(element).get("Negative features:(f2) Musty");
      entry[6] = _input.get(element).get("Negative features:(f3) Winey");
      entry[7] = _input.get(element).get("Negative features:(f4) Frostbitten");
      entry[8] = _input.get(element).get("Negative features:(f5) Rancid");
      entry[9] = _input.get(element).get("Negative features:(f6) Others");
      entry[10] = _input.get(element).get("Positive features");
      entry[11] = _input.get(element).get("Positive features:(f7) Fruity");
      entry[12] = _input.get(element).get("Positive features:(f8) Bitter");
      entry[13] = _input.get(element).get("Positive features:(f9) Pungent");
      result.add(entry);
    }
    
    return result.toArray(new Object[0]);
  }

}
