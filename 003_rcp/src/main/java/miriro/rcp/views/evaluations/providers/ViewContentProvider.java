package miriro.rcp.views.evaluations.providers;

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
import miriro.valuation.Valuation;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * 
 * Content provider for {@link Evaluations} table.
 * 
 */
public class ViewContentProvider implements IStructuredContentProvider {

	/** The evaluations of current problem. */
	private Evaluations _evaluations;
	/**
	 * The current {@link miriro.dmp.Problem Problem}.
	 */
	private Problem _problem;
	/** The framework of current problem. */
	private Framework _framework;
	/** The element manager of the experts. */
	private ElementManager _expertsManager;
	/** The element manager of the alternatives. */
	private ElementManager _alternativesManager;
	/** The element manager of the criteria. */
	private ElementManager _criterionsManager;
	/** The elements of current problem framework. */
	private FrameworkElements _frameworkElements;
	/** The adjustments of current problem. */
	private Adjustments _adjustments;
	/** The elements domains defined on the problem adjustments. */
	private ElementsDomains _elementsDomains;

	/**
	 * Instantiates a new {@link ViewContentProvider}.
	 */
	private ViewContentProvider() {

		// The problem and its managers are read once, here, from the Activator. A provider keeps
		// using the problem that was current when it was built.
		Activator activator = Activator.getDefault();

		this._problem = activator.getProblem();
		this._framework = _problem.getFramework();

		this._frameworkElements = _framework.getFrameworkElements();
		this._adjustments = _problem.getAdjustments();
		this._elementsDomains = _adjustments.getElementsDomains();

		this._expertsManager = _frameworkElements
				.getElementManager(ProblemElementType.Expert);
		this._alternativesManager = _frameworkElements
				.getElementManager(ProblemElementType.Alternative);
		this._criterionsManager = _frameworkElements
				.getElementManager(ProblemElementType.Criterion);
	}

	/**
	 * Instantiates a new {@link ViewContentProvider}.
	 * 
	 * @param evaluations
	 *            the evaluations.
	 */
	public ViewContentProvider(Evaluations evaluations) {

		this();
		this._evaluations = evaluations;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// Not implemented.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		// Not implemented.
	}

	@Override
	public Object[] getElements(Object parent) {

		// Each evaluation is an Object[] holding the expert id, alternative id and criterion id at
		// indexes 0 to 2, and the valuation at index 3.
		Object[] evaluations = _evaluations.getAll();

		// Each row has six columns: three ids, then domain name, lock flag and valuation. The
		// label providers and filters read these indexes.
		Object[][] result = new Object[evaluations.length][6];

		for (int i = 0; i < evaluations.length; i++) {

			Object evaluation = evaluations[i];

			ProblemElement expert = _expertsManager
					.get((String) ((Object[]) evaluation)[0]);
			ProblemElement alternative = _alternativesManager
					.get((String) ((Object[]) evaluation)[1]);
			ProblemElement criterion = _criterionsManager
					.get((String) ((Object[]) evaluation)[2]);

			Object[] generateDomain = _elementsDomains.generateDomain(expert,
					alternative, criterion);

			String domainName = null;
			Boolean blockDomain = null;

			// Without a generated domain, the name and lock flag stay null and the domain column
			// shows no text or image.
			if (generateDomain != null) {

				domainName = (String) generateDomain[0];

				// The lock flag comes from index 2 when getDomain returns a domain for this
				// triple, and from index 3 otherwise.
				if (_elementsDomains.getDomain(expert, alternative, criterion) != null)
					blockDomain = (Boolean) generateDomain[2];
				else
					blockDomain = (Boolean) generateDomain[3];
			}

			Valuation valuation = (Valuation) ((Object[]) evaluation)[3];

			result[i][0] = ((Object[]) evaluation)[0];
			result[i][1] = ((Object[]) evaluation)[1];
			result[i][2] = ((Object[]) evaluation)[2];
			result[i][3] = domainName;
			result[i][4] = blockDomain;
			result[i][5] = valuation;
		}

		return result;
	}
}
