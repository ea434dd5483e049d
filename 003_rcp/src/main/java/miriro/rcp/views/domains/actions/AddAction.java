/*
 * Adds a domain to the shared framework domains through a modal wizard, reading the wizard's
 * domain and name only after the dialog has closed.
 */
package miriro.rcp.views.domains.actions;

import miriro.rcp.wizards.domain.NewDomainWizard;
import miriro.valuation.domain.IDomain;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;

public class AddAction extends DomainsViewAction {
	public AddAction(TableViewer viewer) {
		super(viewer);
	}
	
	@Override
	public void run() {
		NewDomainWizard newDomainWizard = new NewDomainWizard();
		WizardDialog domainWizardDialog = new WizardDialog(_viewer.getControl().getShell(), newDomainWizard);

		// open blocks until the wizard closes, so the reads below see its final state; a null
		// domain means nothing is added.
		domainWizardDialog.open();

		IDomain domain = newDomainWizard.domain();
		String name = newDomainWizard.name();
		if(domain != null) {
			_frameworkDomains.add(name, domain);
		}
	}
}
