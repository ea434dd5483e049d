/*
 * Lets the user set the lower and upper limits of a real numeric domain, or mark the domain as
 * having no range, and previews the result in a chart. The constructor copies the given domain
 * with clone() and reads its limits and range flag. createDialogArea builds two spinners that hold
 * hundredths and ties each spinner's bound to the other's selection. A modify listener writes each
 * spinner change into the copy and redraws the chart. A checkbox hides the spinners and pushes
 * extreme limits into the copy; callers read the edited copy through getDomain and the limit
 * getters.
 */
package miriro.rcp.dialogs;

import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * This class is a range selection dialog for real numeric domains
 * 
 */
public class RealNumericDomainDialog extends Dialog implements
		INumericDomainDialog {

	/**
	 * These bounds span the full int range, so with two decimal digits a spinner covers
	 * -21474836.48 to 21474836.47.
	 */
	private static final int MINIMUM = Integer.MIN_VALUE;
	private static final int MAXIMUM = Integer.MAX_VALUE;
	private Composite _container;
	private Label _lowerLimitLabel;
	private Label _upperLimitLabel;
	private Spinner _lowerLimitSpinner;
	private Spinner _upperLimitSpinner;
	/**
	 * Limits in domain units: they are filled from the domain in the constructor and afterwards
	 * written only by the spinner modify listener, and getLowerLimit and getUpperLimit return them
	 * as they are.
	 */
	private Double _lowerLimit;
	private Double _upperLimit;
	private Composite composite;
	private NumericDomain _domain;
	private NumericDomainChart _numericDomainChart;
	private Button _inRange;
	/**
	 * The spinner selections from before the box was checked, given back when it is unchecked; a
	 * domain opened without a range gets the extremes back.
	 */
	private int _lowerSelection = MINIMUM;
	private int _upperSelection = MAXIMUM;
	/**
	 * True when the domain has a range; the checkbox, whose label is about having no range, shows
	 * the opposite value.
	 */
	private boolean _inRangeValue;

	/**
	 * Creates a new real domain dialog, with the actual domain range
	 * 
	 * @param parentShell
	 * @param domain
	 */
	public RealNumericDomainDialog(Shell parentShell, NumericDomain domain) {
		super(parentShell);
		// All edits go to the object returned by clone(), so the caller's instance changes only if
		// the caller takes the result from getDomain.
		_domain = domain.clone();
		_lowerLimit = _domain.getMin();
		_upperLimit = _domain.getMax();
		_inRangeValue = _domain.getInRange();
	}

	/**
	 * @wbp.parser.entryPoint
	 */

	@Override
	protected Control createDialogArea(Composite parent) {
		_container = (Composite) super.createDialogArea(parent);
		GridLayout gl__container = new GridLayout(2, false);
		gl__container.marginRight = 10;
		gl__container.marginTop = 10;
		gl__container.marginLeft = 10;
		_container.setLayout(gl__container);

		Label selectLimitsLabel = new Label(_container, SWT.NONE);
		selectLimitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 2, 1));
		selectLimitsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11,
				SWT.BOLD));
		selectLimitsLabel.setText(Messages.SelectDomainLimits);

		_lowerLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__lowerLimitLabel = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		_lowerLimitLabel.setLayoutData(gd__lowerLimitLabel);
		_lowerLimitLabel.setText(Messages.LowerLimit);

		_lowerLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__lowerLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		gd__lowerLimitSpinner.widthHint = 90;
		// With two decimal digits, an increment of 10 moves the value by 0.10 per arrow step.
		_lowerLimitSpinner.setIncrement(10);
		_lowerLimitSpinner.setMinimum(MINIMUM);
		_lowerLimitSpinner.setMaximum(MAXIMUM);
		_lowerLimitSpinner.setDigits(2);

		_upperLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__upperLimitLabel = new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1);
		_upperLimitLabel.setLayoutData(gd__upperLimitLabel);
		_upperLimitLabel.setText(Messages.UpperLimit);

		_upperLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__upperLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);

		gd__upperLimitSpinner.widthHint = 90;
		_upperLimitSpinner.setIncrement(10);
		_upperLimitSpinner.setMinimum(MINIMUM);
		_upperLimitSpinner.setMaximum(MAXIMUM);
		_upperLimitSpinner.setDigits(2);

		// Spinners hold hundredths because setDigits(2) is set, so 12.34 is stored as 1234, rounded
		// so that 0.29 stays 29. Java's cast clamps out-of-range doubles, so an infinite limit
		// becomes Integer.MIN_VALUE or Integer.MAX_VALUE.
		_lowerLimitSpinner.setSelection((int) Math.rint(_lowerLimit * 100));
		_upperLimitSpinner.setSelection((int) Math.rint(_upperLimit * 100));
		// Each spinner's bound follows the other's selection, so the lower value can never pass
		// the upper one; the modify listener keeps this link updated after every change.
		_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
		_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());

		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);

		Label _previewLabel = new Label(_container, SWT.NONE);
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 2, 1));
		_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11,
				SWT.BOLD));
		_previewLabel.setText(Messages.Preview);

		composite = new Composite(_container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 2, 1));
		hookSpinnersListeners();

		// The chart is created after the listeners are hooked, and the listener calls setDomain on
		// it, so it must exist before the user can edit a spinner.
		_numericDomainChart = new NumericDomainChart(_domain, composite, 340,
				200, SWT.BORDER);

		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);

		_inRange = new Button(_container, SWT.CHECK);
		_inRange.setText(Messages.DomainWithoutRange);
		_inRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
				2, 1));
		_inRange.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					// The current selections are saved so that unchecking the box can restore
					// them.
					_lowerSelection = _lowerLimitSpinner.getSelection();
					_upperSelection = _upperLimitSpinner.getSelection();
					// Each spinner's opposite bound is widened before it is moved to an int
					// extreme, so the spinner can reach that value and the listener's order checks
					// do not reject it.
					_lowerLimitSpinner.setMaximum(Integer.MAX_VALUE);
					_lowerLimitSpinner.setSelection(Integer.MIN_VALUE);
					_lowerLimitSpinner.setEnabled(false);
					_lowerLimitSpinner.setVisible(false);
					_upperLimitSpinner.setMinimum(Integer.MIN_VALUE);
					_upperLimitSpinner.setSelection(Integer.MAX_VALUE);
					_upperLimitSpinner.setEnabled(false);
					_upperLimitSpinner.setVisible(false);
					// These values come from the fields that the modify listener last wrote, not
					// directly from the spinners. For example, a selection of Integer.MAX_VALUE
					// gives 21474836.47.
					_domain.setMin(getLowerLimit());
					_domain.setMax(getUpperLimit());
					_lowerLimitLabel.setText(Messages.LowerLimit + " "
							+ Double.toString(Double.NEGATIVE_INFINITY));
					_upperLimitLabel.setText(Messages.UpperLimit + " "
							+ Double.toString(Double.POSITIVE_INFINITY));
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_domain.setInRange(false);
				} else {
					_lowerLimitLabel.setText(Messages.LowerLimit);
					_upperLimitLabel.setText(Messages.UpperLimit);
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_lowerLimitSpinner.setEnabled(true);
					_upperLimitSpinner.setEnabled(true);
					_lowerLimitSpinner.setVisible(true);
					_upperLimitSpinner.setVisible(true);
					// If the dialog was opened without a range, these fields still hold MINIMUM
					// and MAXIMUM, so the spinners come back at the extremes.
					_lowerLimitSpinner.setSelection(_lowerSelection);
					_upperLimitSpinner.setSelection(_upperSelection);
					_domain.setInRange(true);
				}
				_numericDomainChart.setDomain(_domain);
			}
		});

		// Button.setSelection does not run the selection listener, so the hidden-spinner state for
		// a domain without a range is set up again by hand below.
		_inRange.setSelection(!_inRangeValue);
		_domain.setInRange(_inRangeValue);

		_lowerLimitSpinner.setEnabled(_inRangeValue);
		_upperLimitSpinner.setEnabled(_inRangeValue);
		_lowerLimitSpinner.setVisible(_inRangeValue);
		_upperLimitSpinner.setVisible(_inRangeValue);

		if (!_inRangeValue) {
			_lowerLimitLabel.setText(Messages.LowerLimit + " "
					+ Double.toString(Double.NEGATIVE_INFINITY));
			_upperLimitLabel.setText(Messages.UpperLimit + " "
					+ Double.toString(Double.POSITIVE_INFINITY));
			_lowerLimitLabel.pack();
			_upperLimitLabel.pack();
			// The negative indent pulls the hidden spinners left, because the labels now also show
			// the infinity text.
			gd__lowerLimitSpinner.horizontalIndent = -50;
			gd__upperLimitSpinner.horizontalIndent = -50;
		}

		// The spinners get their layout data only at this point, after the indent above has been
		// decided.
		_lowerLimitSpinner.setLayoutData(gd__lowerLimitSpinner);
		_upperLimitSpinner.setLayoutData(gd__upperLimitSpinner);

		return _container;
	}

	private void hookSpinnersListeners() {
		ModifyListener limitsListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Spinner spinner = (Spinner) e.getSource();
				// If the lower value goes above the upper one, it is reset to the upper spinner's
				// minimum, which this listener keeps equal to the last accepted lower selection.
				// For example, with 100 and 500, typing 600 returns the lower spinner to 100,
				// which is 1.00.
				if (spinner == _lowerLimitSpinner) {
					if (spinner.getSelection() > _upperLimitSpinner
							.getSelection()) {
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					}

					_lowerLimit = calculateLowerLimit();
					_upperLimitSpinner.setMinimum(_lowerLimitSpinner
							.getSelection());
					_domain.setMin(_lowerLimit);
					_numericDomainChart.setDomain(_domain);
				} else if (spinner == _upperLimitSpinner) {
					// This mirrors the lower case: the upper spinner's reset value is the lower
					// spinner's maximum, which this listener keeps equal to the last accepted
					// upper selection.
					if (spinner.getSelection() < _lowerLimitSpinner
							.getSelection()) {
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					}
					_upperLimit = calculateUpperLimit();
					_lowerLimitSpinner.setMaximum(_upperLimitSpinner
							.getSelection());
					_domain.setMax(_upperLimit);
					_numericDomainChart.setDomain(_domain);
				}

			}
		};
		_upperLimitSpinner.addModifyListener(limitsListener);
		_lowerLimitSpinner.addModifyListener(limitsListener);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter confirms the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 520);
	}

	/**
	 * Get the domain lower limit
	 * 
	 * @return the domain lower limit
	 */
	public double calculateLowerLimit() {
		// The spinner holds hundredths, so a selection of 1234 gives 12.34; casting to double
		// before the division keeps the fraction.
		return (double) _lowerLimitSpinner.getSelection() / 100;
	}

	/**
	 * Get the domain upper limit
	 * 
	 * @return the domain upper limit
	 */
	public double calculateUpperLimit() {
		return (double) _upperLimitSpinner.getSelection() / 100;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see miriro.rcp.dialogs.INumericDomainDialog#getDomain()
	 */
	@Override
	public IDomain getDomain() {
		// This returns the cloned domain with every limit and range change made in the dialog.
		return _domain;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see miriro.rcp.dialogs.INumericDomainDialog#getLowerLimit()
	 */
	@Override
	public double getLowerLimit() {
		return _lowerLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see miriro.rcp.dialogs.INumericDomainDialog#getUpperLimit()
	 */
	@Override
	public double getUpperLimit() {
		return _upperLimit;
	}
}
