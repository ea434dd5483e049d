/*
 * Lets the user pick alpha and beta on two spinners and hands them back through getAlpha and
 * getBeta once the dialog closes. The constructor fixes the starting pair and the title.
 * createDialogArea builds the spinners and hooks one listener that reruns isValid on each change.
 * createButtonsForButtonBar, which JFace calls after the dialog area, sets the first state of the
 * accept button. Accepting copies the spinner values, divided by 100, into the fields; cancelling
 * or closing the window keeps the starting pair.
 */
package miriro.rcp.dialogs;

import miriro.rcp.nl.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog for the linguistic quantifier of the OWA operator, the RIM quantifier given by alpha and
 * beta with 0 <= alpha <= beta <= 1. open() returns 100 on accept and 102 on cancel.
 */
public class QuantifiersDialog extends Dialog {

	public static final int ACCEPT = 100;
	public static final int CANCEL = 102;

	private Double _alpha;
	private Double _beta;
	private boolean _modify;
	private String _elementType;
	private String _elementId;
	private Spinner _alphaSpinner;
	private Spinner _betaSpinner;
	private Label _errorLabel;

	/**
	 * Null values start as alpha 0 and beta 1, the quantifier Q(r) = r, whose weights are all
	 * equal.
	 * 
	 * @param mode
	 *            given as 1 by every caller; not used
	 */
	public QuantifiersDialog(Shell parentShell, Double alpha, Double beta, int mode, String elementType,
			String elementId) {
		super(parentShell);
		// _modify is true only when both values are given, so a single null resets both to 0 and 1
		// and also selects the set title instead of the modify title.
		_modify = alpha != null && beta != null;
		_alpha = _modify ? alpha : 0d;
		_beta = _modify ? beta : 1d;
		_elementType = elementType;
		_elementId = elementId;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(_modify ? Messages.ModifyWeights : Messages.SetWeights);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		container.setLayout(layout);

		Label title = new Label(container, SWT.NONE);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		title.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		title.setText(_elementType + ": " + _elementId);

		Label quantifier = new Label(container, SWT.NONE);
		quantifier.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		quantifier.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		quantifier.setText(Messages.Quantifier);

		new Label(container, SWT.NONE).setText(Messages.AlphaValue);
		_alphaSpinner = createSpinner(container, _alpha);
		new Label(container, SWT.NONE).setText(Messages.BetaValue);
		_betaSpinner = createSpinner(container, _beta);

		_errorLabel = new Label(container, SWT.NONE);
		_errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		_errorLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));

		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// getButton returns null until createButtonsForButtonBar has run, hence the check
				// before enabling.
				boolean valid = isValid();
				if (getButton(ACCEPT) != null)
					getButton(ACCEPT).setEnabled(valid);
			}
		};
		_alphaSpinner.addModifyListener(modifyListener);
		_betaSpinner.addModifyListener(modifyListener);
		return container;
	}

	/**
	 * The spinner holds hundredths, so 0.35 is 35.
	 */
	private Spinner createSpinner(Composite container, double value) {
		Spinner spinner = new Spinner(container, SWT.BORDER);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gridData.widthHint = 70;
		spinner.setLayoutData(gridData);
		spinner.setDigits(2);
		spinner.setMinimum(0);
		spinner.setMaximum(100);
		// The arrows step by 0.05, but any hundredth can still be typed.
		spinner.setIncrement(5);
		// Math.round stops 0.29, whose product with 100 is 28.999999999999996, from being cut to
		// 28. A value outside 0 to 1 is pulled into range by the spinner.
		spinner.setSelection((int) Math.round(value * 100));
		return spinner;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The ids 100 and 102 are not the JFace OK and cancel ids, so both buttons are handled in
		// buttonPressed below.
		createButton(parent, ACCEPT, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		getButton(ACCEPT).setEnabled(isValid());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(360, 260);
	}

	/**
	 * Alpha greater than beta is refused with its reason.
	 */
	private boolean isValid() {
		// Compares the raw hundredths, so equal values such as 40 and 40 pass, and a valid pair
		// clears the error label.
		boolean valid = _alphaSpinner.getSelection() <= _betaSpinner.getSelection();
		_errorLabel.setText(valid ? "" : Messages.InvalidRange);
		return valid;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ACCEPT) {
			// The same test that drives the button state, repeated so that an invalid pair never
			// reaches the fields.
			if (!isValid())
				return;
			// The fields change only here, so after a cancel the getters give the starting pair; a
			// spinner at 35 gives 0.35.
			_alpha = _alphaSpinner.getSelection() / 100d;
			_beta = _betaSpinner.getSelection() / 100d;
		}
		setReturnCode(buttonId);
		close();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the window returns 102, like the cancel button, not the JFace default code.
		setReturnCode(CANCEL);
		close();
	}

	public Double getAlpha() {
		return _alpha;
	}

	public Double getBeta() {
		return _beta;
	}
}
