/*
 * Keeps a checkbox tree of problem elements consistent. A click sets the whole subtree, then each
 * parent becomes unchecked, checked or grayed from its leaves, and the analysis step's ranking is
 * refreshed. The listener unregisters itself while it changes states, so its own updates don't
 * re-enter checkStateChanged.
 */
package miriro.rcp.views.rating.steps.analize.listeners;

import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.rcp.views.rating.steps.analize.AnalizeStep;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;

public class CheckStateListener implements ICheckStateListener {
    
  /**
   * Scores that selection sums; a leaf is FULL when checked, else NOTHING.
   */
  private final int NOTHING = 0;
  private final int PARTIAL = 1;
  private final int FULL = 2;
  private CheckboxTreeViewer _treeViewer;
  private ElementManager _elementManager;
  private AnalizeStep _analizeStep;
    
  @SuppressWarnings("unused")
  private CheckStateListener(){}
  
  public CheckStateListener(AnalizeStep analizeStep, CheckboxTreeViewer treeViewer, ElementManager elementManager){
    this();
    _analizeStep = analizeStep;
    _treeViewer = treeViewer;
    _elementManager = elementManager;
  }
  
  /**
   * Children first, each descendant gets the same plain check state with any gray cleared.
   */
  private void checkSon(ProblemElement element, boolean checked){
    for(ProblemElement son: _elementManager.getElementSons(element)){
      checkSon(son, checked);
    }
    _treeViewer.setGrayChecked(element, false);
    _treeViewer.setChecked(element, checked);
  }
  
  /**
   * Rolls leaf states up: the sum of child scores is 0 for none and sons.length*FULL only when
   * every child is FULL.
   */
  private int selection(ProblemElement element){
    int result = NOTHING;
    ProblemElement[] sons = _elementManager.getElementSons(element);
    if(sons.length == 0){
      if(_treeViewer.getChecked(element)) result = FULL;
      else result = NOTHING;
    }
    else{
      int selection = 0;
      for(ProblemElement son: sons ){
        selection += (selection(son));
      }
      if(selection == 0){
        return NOTHING;
      }
      // Example: sons scoring FULL, FULL, NOTHING sum to 4, neither 0 nor 6, so the result is
      // PARTIAL.
      if(selection == sons.length*FULL){
        return FULL;
      }
      return PARTIAL;
    }   
    return result;
  }
  
  /**
   * Leaves keep their check but lose any gray; inner elements are then set from selection.
   */
  private void setCheckState(ProblemElement element){
    ProblemElement[] sons = _elementManager.getElementSons(element);
    if(sons.length == 0){
      boolean checked = _treeViewer.getChecked(element);
      _treeViewer.setGrayChecked(element, false);
      _treeViewer.setChecked(element, checked);
      return;
    }
    for(ProblemElement son: sons) setCheckState(son);
    switch(selection(element)){
    case NOTHING:{
      _treeViewer.setGrayChecked(element, false);
      _treeViewer.setChecked(element, false);
    }break;
    case FULL:{
      _treeViewer.setGrayChecked(element, false);
      _treeViewer.setChecked(element, true);
    }break;
    // setGrayChecked marks a partial parent both checked and grayed, and the filters skip grayed
    // elements.
    case PARTIAL:{
      _treeViewer.setGrayChecked(element, true);
    }
    }
    
  }
  
  /**
   * Walks each top-level subtree, found by asking for the sons of null, then refreshes the
   * ranking.
   */
  public void rebuildTreeState(){
    _treeViewer.removeCheckStateListener(this);
    ProblemElement element = null;
    for(ProblemElement son: _elementManager.getElementSons(element)){
      setCheckState(son);
    }
    _treeViewer.addCheckStateListener(this);
    _analizeStep.refreshRanking();
  }
  
  
  /**
   * Checks and ungrays every managed element directly, without the roll-up.
   */
  public void checkAll(){
    _treeViewer.removeCheckStateListener(this);
    for(ProblemElement element: _elementManager.getAll()){
      _treeViewer.setGrayChecked(element, false);
      _treeViewer.setChecked(element, true);
    }
    _treeViewer.addCheckStateListener(this);
    _analizeStep.refreshRanking();
  }
  
  @Override
  public void checkStateChanged(CheckStateChangedEvent event) {
    _treeViewer.removeCheckStateListener(this);
    ProblemElement element = (ProblemElement)event.getElement();
    Boolean checked = event.getChecked();
    checkSon(element, checked);
    rebuildTreeState();
    _treeViewer.addCheckStateListener(this);
  }

}
