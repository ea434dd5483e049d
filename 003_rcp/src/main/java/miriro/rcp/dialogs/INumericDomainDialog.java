package miriro.rcp.dialogs;

import miriro.valuation.domain.IDomain;

/**
 * Dialog that edits the limits of a numeric or interval numeric domain. The caller copies the
 * limits and the range flag of getDomain() into its own domain when open() returns OK.
 */
public interface INumericDomainDialog {

	/**
	 * Opens the dialog, as jface Window.open does.
	 * 
	 * @return Window.OK or Window.CANCEL
	 */
	int open();

	/**
	 * The edited copy of the domain.
	 */
	IDomain getDomain();

	double getLowerLimit();

	double getUpperLimit();

}
