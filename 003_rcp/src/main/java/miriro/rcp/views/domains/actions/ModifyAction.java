/*
 * Edits the domain of the selected table row in a dialog chosen by the domain's runtime type. When
 * the user confirms, the dialog's result is written back into that same domain object, and the
 * framework domains listeners are told of a DOMAIN_CHANGE. Numeric and interval numeric domains
 * copy their limits and the in-range flag, while fuzzy and hesitant fuzzy sets take the dialog's
 * labels. For any other type no dialog opens.
 */
package miriro.rcp.views.domains.actions;

import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.rcp.dialogs.FuzzySetDialog;
import miriro.rcp.dialogs.HesitantFuzzySetDialog;
import miriro.rcp.dialogs.INumericDomainDialog;
import miriro.rcp.dialogs.IntegerIntervalNumericDomainDialog;
import miriro.rcp.dialogs.IntegerNumericDomainDialog;
import miriro.rcp.dialogs.RealIntervalNumericDomainDialog;
import miriro.rcp.dialogs.RealNumericDomainDialog;
import miriro.rcp.dialogs.UnbalancedDialog;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;

public class ModifyAction extends DomainsViewAction {
	public ModifyAction(TableViewer viewer) {
		super(viewer);
	}
	
	@Override
	public void run() {
		// A row must be selected, because the first element is taken as a row array and indexed
		// directly; index 2 holds the domain as built by ViewContentProvider.
		ISelection selection = _viewer.getSelection();
		Object obj = ((IStructuredSelection) selection).getFirstElement();
		IDomain domain = (IDomain) ((Object[]) obj)[2];

		// The first matching instanceof test wins, so HesitantFuzzySet is tested before FuzzySet.
		if(domain instanceof NumericDomain) {
			INumericDomainDialog dialog;

			// type 0 is integer, anything else real
			if(((NumericDomain) domain).getType() == 0) {
				dialog = new IntegerNumericDomainDialog(_viewer.getControl().getShell(), (NumericDomain) domain);
			} else {
				dialog = new RealNumericDomainDialog(_viewer.getControl().getShell(), (NumericDomain) domain);
			}

			// On OK the existing domain is changed in place rather than replaced, so the instance
			// held by the framework domains is the one that changes; the event carries null as its
			// last argument here.
			if(dialog.open() == Window.OK) {
				((NumericDomain) domain).setMinMax(dialog.getLowerLimit(), dialog.getUpperLimit());
				((NumericDomain) domain).setInRange(((NumericDomain) dialog.getDomain()).getInRange());
				_frameworkDomains.notifyFrameworkDomainsChange(this, FrameworkDomainsListener.DOMAIN_CHANGE, domain, null);
			}
		} else if(domain instanceof IntervalNumericDomain) {
			INumericDomainDialog dialog;

			if(((IntervalNumericDomain) domain).getType() == 0) {
				dialog = new IntegerIntervalNumericDomainDialog(_viewer.getControl().getShell(), (IntervalNumericDomain) domain);
			} else {
				dialog = new RealIntervalNumericDomainDialog(_viewer.getControl().getShell(), (IntervalNumericDomain) domain);
			}

			if(dialog.open() == Window.OK) {
				((IntervalNumericDomain) domain).setMinMax(dialog.getLowerLimit(), dialog.getUpperLimit());
				((IntervalNumericDomain) domain).setInRange(((IntervalNumericDomain) dialog.getDomain()).getInRange());
				_frameworkDomains.notifyFrameworkDomainsChange(this, FrameworkDomainsListener.DOMAIN_CHANGE, domain, null);
			}
		} else if(domain instanceof HesitantFuzzySet) {
			HesitantFuzzySetDialog dialog = new HesitantFuzzySetDialog(_viewer.getControl().getShell(), (HesitantFuzzySet) domain);

			// Labels are cleared and then replaced from the dialog's copy, and unlike the numeric
			// branches the event carries that new domain.
			if(dialog.open() == Window.OK) {
				HesitantFuzzySet newDomain = (HesitantFuzzySet) dialog.getDomain();
				((HesitantFuzzySet) domain).getLabels().clear();
				((HesitantFuzzySet) domain).setLabels(newDomain.getLabels());
				_frameworkDomains.notifyFrameworkDomainsChange(this, FrameworkDomainsListener.DOMAIN_CHANGE, domain, newDomain);
			}
		} else if(domain instanceof FuzzySet) {
			// Fuzzy sets without unbalanced info use the plain label dialog; those with it use the
			// unbalanced dialog, which also copies that info back.
			if(((FuzzySet) domain).getUnbalancedInfo() == null) {
				FuzzySetDialog dialog = new FuzzySetDialog(_viewer.getControl().getShell(), (FuzzySet) domain);

				if(dialog.open() == Window.OK) {
					FuzzySet newDomain = (FuzzySet) dialog.getDomain();
					((FuzzySet) domain).getLabels().clear();
					((FuzzySet) domain).setLabels(newDomain.getLabels());
					_frameworkDomains.notifyFrameworkDomainsChange(this, FrameworkDomainsListener.DOMAIN_CHANGE, domain, newDomain);
				}
			} else {
				UnbalancedDialog dialog = new UnbalancedDialog(_viewer.getControl().getShell(), (FuzzySet) domain);

				// Both OK and dialog.changes() are required, so confirming without edits sends no
				// event and leaves the labels untouched.
				if(dialog.open() == Window.OK && dialog.changes()) {
					FuzzySet newDomain = (FuzzySet) dialog.getDomain();
					((FuzzySet) domain).getLabels().clear();
					((FuzzySet) domain).setLabels(newDomain.getLabels());
					((FuzzySet) domain).setUnbalancedInfo(newDomain.getUnbalancedInfo());
					_frameworkDomains.notifyFrameworkDomainsChange(this, FrameworkDomainsListener.DOMAIN_CHANGE, domain, newDomain);
				}
			}
		}
	}
}
