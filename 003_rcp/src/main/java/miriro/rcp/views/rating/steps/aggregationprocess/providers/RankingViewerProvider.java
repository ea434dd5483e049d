/*
 * Turns a ProblemResult into ranking rows of the form [rank, alternative id, valuation]. These are
 * the indices that the ranking, alternative and evaluation label providers read. Each row first
 * carries a sort key at index 0, is sorted in descending order, and then has that key replaced in
 * place by an Integer rank. Rows with no valuation get a 0.0 key and a null valuation, so the
 * evaluation column shows its not-evaluated text.
 */
package miriro.rcp.views.rating.steps.aggregationprocess.providers;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.ProblemResult;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.valuation.Hesitant;
import miriro.valuation.Numeric;
import miriro.valuation.TwoTuple;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * This is a content provider class for showing valuations index for showing the ranking table. 
 *
 */
public class RankingViewerProvider implements	IStructuredContentProvider{
	/**
	 * Compares the sort keys at index 0. The 0.0 key of an unevaluated row sorts below any
	 * Hesitant or Numeric key.
	 */
	private class MyComparator implements Comparator<Object[]>{
		public int compare(Object[] o1, Object[] o2) {
			if ((o1[0] instanceof Double) != (o2[0] instanceof Double)) return (o1[0] instanceof Double) ? -1 : 1;
			// When neither key is a Double, both must be of the same valuation class, as the casts
			// require.
			if (o1[0] instanceof Hesitant) return ((Hesitant) o1[0]).compareTo((Hesitant) o2[0]);
			else  if (o1[0] instanceof Numeric) return ((Numeric) o1[0]).compareTo((Numeric) o2[0]);
			else return Double.compare((Double)o1[0],(Double) o2[0]); 
		}
		
	}

	public void dispose() {
	}
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {

		// Copies the map into [id, valuation] pairs in the map's iteration order.
		Map<ProblemElement, Valuation> problemInput = ((ProblemResult)inputElement).getResult();
		int size = problemInput.size(); 
		Object[][] input = new Object[size][2];
		int pos = 0;
		for (ProblemElement alternative : problemInput.keySet()) {
			input[pos][0] = alternative.getId();		
			input[pos][1] = problemInput.get(alternative);
			pos++;
		}
	
		List<Object[]> result= new LinkedList<Object[]>();
		
		for(int i=0; i<size; i++) {
			String alternativeName = (String) input[i][0];
			Valuation valuation = (Valuation) input[i][1];
			Object[] listEntry;
			if (valuation != null) {  
				if (valuation instanceof Hesitant)
					listEntry = new Object[] {valuation, alternativeName, valuation};
				else if (valuation instanceof Numeric) 
					listEntry = new Object[] {valuation, alternativeName, valuation};
				else {
					// Unified valuations are converted back through their fuzzy-set domain and
					// must then be TwoTuples, whose inverseDelta becomes the numeric sort key.
					if (valuation instanceof UnifiedValuation)
						valuation = Valuation.disunification((FuzzySet) valuation.getDomain());
					listEntry = new Object[] {((TwoTuple) valuation).inverseDelta(), alternativeName, valuation};	
				}
			}
			else {
				listEntry = new Object[] {0.0, alternativeName, null};
			}
			result.add(listEntry);

		}
		
		// Sorting ascending and then reversing puts the best values first; Double-keyed rows,
		// which sort before non-Double keys, end up after any Hesitant or Numeric rows.
		Collections.sort(result, new MyComparator());
		Collections.reverse(result);
		
		// Hesitant and Numeric rows always get the next rank. Equal consecutive Double keys share
		// a rank without a gap: keys 3.5, 3.5, 2.0 give 1, 1, 2.
		int ranking = 0;
		// Start value, so the first Double key gets a new rank unless it equals -1.
		double previous = -1;
		for (Object[] element : result) {
			if (element[0] instanceof Hesitant) {	
				ranking++;
				element[0] = ranking;
			} 
			else if (element[0] instanceof Numeric) {	
				ranking++;
				element[0] = ranking;
			} 
			else {
				if ((Double)element[0] == previous)
					element[0] = ranking;
				else {
					ranking++;
					previous = (Double) element[0];
					element[0] = ranking;
				}
			}
		}

		return result.toArray(new Object[0][0]);
	}

}
