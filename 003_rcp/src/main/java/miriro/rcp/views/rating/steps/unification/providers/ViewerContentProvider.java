/*
 * Supplies the tree for the unification view. Each evaluation of the current problem becomes a
 * six-cell row: expert, alternative and criterion identifiers, domain name, original valuation and
 * unified valuation. Rows whose unified value is a UnifiedValuation expand into one child string
 * per label of its fuzzy set. The constructor captures the problem's evaluations, element managers
 * and element domains from the activator, while the unified table given to it fills cell 5.
 * getElements builds fresh rows on every call, and hasChildren and getChildren both key on cell 5.
 */
package miriro.rcp.views.rating.steps.unification.providers;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.valuation.UnifiedValuation;
import miriro.valuation.Valuation;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewerContentProvider implements ITreeContentProvider {

	private Evaluations _evaluations;		
	private Problem _problem;
	private Framework _framework;
	private ElementManager _expertsManager;
	private ElementManager _alternativesManager;
	private ElementManager _criterionsManager;
	private FrameworkElements _frameworkElements;
	private Adjustments _adjustments;
	private ElementsDomains _elementsDomains;
	/**
	 * Unified rows whose first three cells are the expert, alternative and criterion identifiers
	 * and whose cell 3 holds the unified valuation.
	 */
	private Object[][] _unifiedEvaluations;

	/**
	 * Private, so the provider is only built with a unified table; it reads the problem once, so
	 * later changes to the activator's problem are not seen.
	 */
	private ViewerContentProvider() {
		Activator activator = Activator.getDefault();
		_problem = activator.getProblem();
		_evaluations = _problem.getEvaluations();
		_framework = _problem.getFramework();
		_frameworkElements = _framework.getFrameworkElements();
		_adjustments = _problem.getAdjustments();
		_elementsDomains = _adjustments.getElementsDomains();

		_expertsManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
		_alternativesManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
		_criterionsManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
	}

	public ViewerContentProvider(Object[][] unifiedEvaluations) {
		this();
		_unifiedEvaluations = unifiedEvaluations;	
	}

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object parent) {		
		Object[] evaluations = _evaluations.getAll();
		Object[][] result = new Object[evaluations.length][6];
		// Without a unified table the result still has one row per evaluation, but every cell in
		// it is null.
		if (_unifiedEvaluations == null) return result;
		for (int i = 0; i < evaluations.length; i++) {
			Object evaluation = evaluations[i];
			// Each evaluation is an array whose first three cells are string identifiers, used
			// here to look up the problem elements, and whose cell 3 is the original valuation.
			ProblemElement expert = _expertsManager.get((String)((Object[])evaluation)[0]);
			ProblemElement alternative = _alternativesManager.get((String)((Object[])evaluation)[1]);
			ProblemElement criterion = _criterionsManager.get((String)((Object[])evaluation)[2]);
			Object[] generateDomain = _elementsDomains.generateDomain(expert, alternative, criterion);
			int pos = 0;
			boolean find = false;
			Valuation unifiedValuation = null;
			// Linear search for the first unified row with the same three identifiers; 100
			// evaluations against 100 unified rows can take up to 10,000 comparisons, and with no
			// match cell 5 stays null.
			while (pos < _unifiedEvaluations.length && !find) {
				Object[] unified = _unifiedEvaluations[pos++]; 
				if (unified[0].equals(((Object[])evaluation)[0]) && unified[1].equals(((Object[])evaluation)[1]) && 
						unified[2].equals(((Object[])evaluation)[2])) {
					unifiedValuation = (Valuation) unified[3];
					find = true;
				}							
			}
			String domainName = null;
			// Cell 0 of the generated domain is taken as the domain's name; when the triple has no
			// domain, the name is left null.
			if (generateDomain != null) domainName = (String) generateDomain[0];
			Valuation valuation = (Valuation) ((Object[])evaluation)[3];
			result[i][0] = ((Object[])evaluation)[0];
			result[i][1] = ((Object[])evaluation)[1];
			result[i][2] = ((Object[])evaluation)[2];
			result[i][3] = domainName;
			result[i][4] = valuation;
			result[i][5] = unifiedValuation;
		}
		return result;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof Object[]) {
			Valuation valuation = (Valuation) (((Object[])parentElement)[5]);
			if (valuation instanceof UnifiedValuation) {
				FuzzySet domain = (FuzzySet) valuation.getDomain();
				// One child per label of the fuzzy set, formatted as label name, a slash, then the
				// measure.
				int size = domain.cardinality();
				String[] result = new String[size];
				for (int i = 0; i < size; i++) {
					String labelName = domain.getLabel(i).getName();
					String measure = Double.toString(domain.getMeasure(i));
					// The measure is cut, not rounded, to five characters, so 0.66666 becomes
					// "0.666" while 1.0 stays "1.0".
					if (measure.length() > 5) measure = measure.substring(0, 5);		
					result[i] = labelName + "/" + measure;
				}
				return result; 				
			}
			else return null;
		}
		else return null;
	}

	@Override
	public Object getParent(Object element) {
		// Children are plain strings that carry no link back to their row.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Object[]) {
			Object unified = ((Object[])element)[5];
			// Mirrors getChildren, which returns children only in this case.
			if (unified instanceof UnifiedValuation) return true;
			else return false;
		}	
		else return false;		
	}
}
