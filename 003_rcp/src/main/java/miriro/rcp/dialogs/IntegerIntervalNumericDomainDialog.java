package miriro.rcp.dialogs;

import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing an integer-limited interval numeric domain: the integer numeric domain dialog
 * working on a numeric domain with the same limits, type and range, which getDomain() gives back
 * as an interval numeric domain.
 */
public class IntegerIntervalNumericDomainDialog extends IntegerNumericDomainDialog {

	public IntegerIntervalNumericDomainDialog(Shell parentShell, IntervalNumericDomain domain) {
		super(parentShell, numericDomain(domain));
	}

	private static NumericDomain numericDomain(IntervalNumericDomain domain) {
		NumericDomain result = new NumericDomain(domain.getMin(), domain.getMax());
		result.setType(domain.getType());
		result.setInRange(domain.getInRange());
		return result;
	}

	@Override
	public IDomain getDomain() {
		NumericDomain domain = (NumericDomain) super.getDomain();
		IntervalNumericDomain result = new IntervalNumericDomain(domain.getMin(), domain.getMax());
		result.setType(domain.getType());
		result.setInRange(domain.getInRange());
		return result;
	}
}
