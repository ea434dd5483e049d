/*
 * Collects the pages of a domain-creation wizard and, on Finish, keeps the domain and name that
 * the type page reports, for the caller to read afterwards through domain() and name(). addPages
 * builds and registers the ten pages. performFinish reads only the type page, so input on other
 * pages counts only as far as that page gathers it. domain() and name() return null until Finish
 * has run, and stay null if the wizard is cancelled.
 */
package miriro.rcp.wizards.domain;

import miriro.valuation.domain.IDomain;

import org.eclipse.jface.wizard.Wizard;

public class NewDomainWizard extends Wizard {
	private DomainTypeWizardPage _domainTypeWizardPage;
	private IntegerNumericDomainWizardPage _integerNumericDomainWizardPage;
	private RealNumericDomainWizardPage _realNumericDomainWizardPage;
	private IntegerIntervalNumericDomainWizardPage _integerIntervalNumericDomainWizardPage;
	private RealIntervalNumericDomainWizardPage _realIntervalNumericDomainWizardPage;
	private AutoGenerateFuzzySetDomainWizardPage _autoGenerateFuzzySetDomainWizardPage;
	private GenerateDomainManuallyWizardPage _generateDomainManuallyWizardPage;
	private AutoGenerateHesitantFuzzySetDomainWizardPage _autoGenerateHesitantFuzzySetDomainWizardPage;
	private GenerateHesitantDomainManuallyWizardPage _generateHesitantDomainManuallyWizardPage;
	private UnbalancedDomainWizardPage _unbalancedDomainWizardPage;
	private IDomain _result = null;
	private String _name = null;

	public NewDomainWizard() {
		// Asks the wizard dialog to reserve a progress monitor area for this wizard.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Add Pages to the Wizard instance.
	 */
	@Override
	public void addPages() {
		_domainTypeWizardPage = new DomainTypeWizardPage();
		_integerNumericDomainWizardPage = new IntegerNumericDomainWizardPage();
		_realNumericDomainWizardPage = new RealNumericDomainWizardPage();
		_integerIntervalNumericDomainWizardPage = new IntegerIntervalNumericDomainWizardPage();
		_realIntervalNumericDomainWizardPage = new RealIntervalNumericDomainWizardPage();
		_autoGenerateFuzzySetDomainWizardPage = new AutoGenerateFuzzySetDomainWizardPage();
		_generateDomainManuallyWizardPage = new GenerateDomainManuallyWizardPage();
		_autoGenerateHesitantFuzzySetDomainWizardPage = new AutoGenerateHesitantFuzzySetDomainWizardPage();
		_generateHesitantDomainManuallyWizardPage = new GenerateHesitantDomainManuallyWizardPage();
		_unbalancedDomainWizardPage = new UnbalancedDomainWizardPage();

		// Registration order sets the default page order, so the type page is added first and
		// becomes the starting page.
		addPage(_domainTypeWizardPage);
		addPage(_integerNumericDomainWizardPage);
		addPage(_realNumericDomainWizardPage);
		addPage(_integerIntervalNumericDomainWizardPage);
		addPage(_realIntervalNumericDomainWizardPage);
		addPage(_autoGenerateFuzzySetDomainWizardPage);
		addPage(_generateDomainManuallyWizardPage);
		addPage(_autoGenerateHesitantFuzzySetDomainWizardPage);
		addPage(_generateHesitantDomainManuallyWizardPage);
		addPage(_unbalancedDomainWizardPage);
	}

	@Override
	public boolean performFinish() {
		// A null domain from the type page is stored as it is, and the dialog still closes because
		// true is returned.
		_result = _domainTypeWizardPage.getDomain();
		_name = _domainTypeWizardPage.getDomainName();

		return true;
	}

	/**
	 * 
	 * @return The {@link IDomain} produced by the wizard.
	 */
	public IDomain domain() {
		return _result;
	}

	public String name() {
		return _name;
	}
}
