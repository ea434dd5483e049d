package miriro.rcp.wizards.domain;

import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.HesitantFuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds a hesitant linguistic domain from labels entered one by one, as
 * GenerateDomainManuallyWizardPage does for a linguistic one.
 */
public class GenerateHesitantDomainManuallyWizardPage extends GenerateDomainManuallyWizardPage {

	public GenerateHesitantDomainManuallyWizardPage() {
		super(Messages.GenerateHesitantDomainManually);
	}

	@Override
	protected FuzzySet buildEmptyDomain() {
		return _domainFactory.buildHesitantFuzzySetDomain();
	}

	@Override
	protected FuzzySetChart createChart(Composite parent) {
		return new HesitantFuzzySetChart((HesitantFuzzySet) _domain, parent, 510, 200, SWT.BORDER);
	}

}
