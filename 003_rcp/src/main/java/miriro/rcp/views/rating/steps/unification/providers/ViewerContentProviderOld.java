/*
 * Supplies a flat table for the unification view, built from the same six-cell rows: three
 * identifiers, domain name, original valuation and unified valuation. The constructor captures the
 * problem's evaluations, element managers, element domains and framework domains. Each getElements
 * call pairs every evaluation with its unified row. Unlike ViewerContentProvider, it treats cell 0
 * of the generated domain as a domain object and finds its name by scanning the framework's domain
 * table, and it has no child rows.
 */
package miriro.rcp.views.rating.steps.unification.providers;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.valuation.Valuation;
import miriro.valuation.domain.IDomain;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewerContentProviderOld implements IStructuredContentProvider {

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
	 * Table of name and domain pairs, used only to turn a domain object back into its name.
	 */
	private FrameworkDomains _frameworkDomains;
	private Object[][] _unifiedEvaluations;

	/**
	 * Private, so the provider is only built with a unified table; problem state is read once
	 * here, and later changes to the activator's problem are not seen.
	 */
	private ViewerContentProviderOld() {
		Activator activator = Activator.getDefault();
		_problem = activator.getProblem();
		_evaluations = _problem.getEvaluations();
		_framework = _problem.getFramework();
		_frameworkDomains = _framework.getFrameworkDomains();
		_frameworkElements = _framework.getFrameworkElements();
		_adjustments = _problem.getAdjustments();
		_elementsDomains = _adjustments.getElementsDomains();

		_expertsManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
		_alternativesManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
		_criterionsManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);
	}

	public ViewerContentProviderOld(Object[][] unifiedEvaluations) {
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
		// One row is produced per evaluation, in the order the evaluations are returned.
		Object[][] result = new Object[evaluations.length][6];
		for (int i = 0; i < evaluations.length; i++) {
			Object evaluation = evaluations[i];
			ProblemElement expert = _expertsManager.get((String)((Object[])evaluation)[0]);
			ProblemElement alternative = _alternativesManager.get((String)((Object[])evaluation)[1]);
			ProblemElement criterion = _criterionsManager.get((String)((Object[])evaluation)[2]);
			Object[] generateDomain = _elementsDomains.generateDomain(expert, alternative, criterion);
			int pos = 0;
			boolean find = false;
			Valuation unifiedValuation = null;
			// The first unified row with the same three identifiers supplies cell 5, and with no
			// match it stays null; the unified table must be non-null, since its length is read
			// directly.
			while (pos < _unifiedEvaluations.length && !find) {
				Object[] unified = _unifiedEvaluations[pos++]; 
				if (unified[0].equals(((Object[])evaluation)[0]) && unified[1].equals(((Object[])evaluation)[1]) && 
						unified[2].equals(((Object[])evaluation)[2])) {
					unifiedValuation = (Valuation) unified[3];
					find = true;
				}							
			}
			String domainName = null;
			if (generateDomain != null) {
				IDomain domain = (IDomain) generateDomain[0];
				// Domains are matched by identity rather than equals, so only the very same domain
				// instance yields a name; the scan stops at the first match and leaves the name
				// null if none is found.
				Object[][] domains = _frameworkDomains.getAll();
				int j = 0; 
				while (domainName == null && j < domains.length) {
					if (domains[j][1] == domain) domainName = (String) domains[j][0];
					else j++;			
				}
			}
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
}
