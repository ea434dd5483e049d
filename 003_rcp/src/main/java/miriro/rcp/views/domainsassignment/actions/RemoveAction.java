/*
 * Removes the domain assignment of the table row that is selected when the action runs. The
 * constructor fetches the domain assignments and the expert, alternative and criterion managers
 * from the current problem once. run reads the first selected row as an Object[] whose first three
 * cells hold element names. It resolves those names through the matching managers and passes the
 * three elements to rmDomain.
 */
package miriro.rcp.views.domainsassignment.actions;

import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Akcja realizuje usuniêcie przyporz¹dkowania domeny do elementu (rekordu).
 * 
 *
 */
public class RemoveAction extends Action {

	/** Usuwanie domen. */
	private ElementsDomains _elementsDomains;
	/** Mened¿er ocenianych eksperów. */
	private ElementManager _expertsManager;
	/** Mened¿er alternatyw decyzyjnych. */
	private ElementManager _alternativesManager;
	/** Mened¿er kryteriów decyzyjnych. */
	private ElementManager _criterionsManager;
	/** Tabela usuwanego rekordu. */
	private TableViewer _viewer;
	
	/**
	 * Prywatny konstruktor.
	 */
	private RemoveAction() {
		// Only the public constructor calls this, through this(), so the four model references are
		// always filled before the viewer is stored.
		final Activator activator = Activator.getDefault();
		_elementsDomains = activator.getProblem().getAdjustments().getElementsDomains();
		_expertsManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(ProblemElementType.Expert);
		_alternativesManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(ProblemElementType.Alternative);
		_criterionsManager = activator.getProblem().getFramework().getFrameworkElements().getElementManager(ProblemElementType.Criterion);
	}

	/**
	 * Konstruktor akcji.
	 *
	 * @param viewer tabela
	 */
	public RemoveAction(final TableViewer viewer) {
		this();
		_viewer = viewer;
	}

	@Override
	public void run() {

		final ISelection selection = _viewer.getSelection();
		// Only the first row of the selection is used, so selecting several rows removes just one
		// assignment.
		final Object obj = ((IStructuredSelection) selection).getFirstElement();

		// Cells 0, 1 and 2 of the row hold the expert, alternative and criterion names, in that
		// order.
		final ProblemElement expert = _expertsManager.get((String)((Object [])obj)[0]); 
		final ProblemElement alternative = _alternativesManager.get((String)((Object [])obj)[1]);
		final ProblemElement criterion = _criterionsManager.get((String)((Object [])obj)[2]);
		// The assignment is found by the whole triple, so the order of the three arguments must
		// match the managers above.
		_elementsDomains.rmDomain(expert, alternative, criterion);
}

}
