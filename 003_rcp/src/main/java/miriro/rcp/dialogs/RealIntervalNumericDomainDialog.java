/*
 * Lets a user edit the lower and upper limits of an interval numeric domain, or mark it as having
 * no range, while a chart below previews the result. The constructor clones the given domain and
 * reads its min, max and in-range flag, and createDialogArea builds two spinners, the chart and a
 * check box from them. Spinners hold limits times 100, and one modify listener shared by both
 * keeps lower at or below upper by moving each spinner's bound, writes the limit into the domain
 * and redraws the chart. The check box handler moves the spinners to the int extremes and back.
 * Callers read the edited domain and limits through the getters.
 */
package miriro.rcp.dialogs;

import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.IntervalNumericDomain;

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

public class RealIntervalNumericDomainDialog extends Dialog implements
		INumericDomainDialog {
	/**
	 * Spinner bounds in hundredths, so the widest range the spinners can show is -21474836.48 to
	 * 21474836.47.
	 */
	private static final int MINIMUM = Integer.MIN_VALUE;
	private static final int MAXIMUM = Integer.MAX_VALUE;
	
	private Composite _container;
	private Label _lowerLimitLabel;
	private Label _upperLimitLabel;
	private Spinner _lowerLimitSpinner;
	private Spinner _upperLimitSpinner;
	private Double _lowerLimit;
	private Double _upperLimit;
	private Composite composite;
	/**
	 * The clone made in the constructor; the listeners edit it and getDomain returns it.
	 */
	private IntervalNumericDomain _domain;
	private NumericDomainChart _numericDomainChart;
	private Button _inRange;
	/**
	 * The spinner selections from before the box was checked, given back when it is unchecked; a
	 * domain opened without a range gets the extremes back.
	 */
	private int _lowerSelection = MINIMUM;
	private int _upperSelection = MAXIMUM;
	/**
	 * Read only in createDialogArea to set the starting state of the check box and spinners; later
	 * toggles change _domain instead.
	 */
	private boolean _inRangeValue;

	public RealIntervalNumericDomainDialog(Shell parentShell, IntervalNumericDomain domain) {
		super(parentShell);
		_domain = domain.clone();
		_lowerLimit = _domain.getMin();
		_upperLimit = _domain.getMax();
		_inRangeValue = _domain.getInRange();
	}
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
		GridData gd__lowerLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd__lowerLimitSpinner.widthHint = 90;
		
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
		
		// Spinners hold the limits scaled by 100 (two decimal digits)
		_lowerLimitSpinner.setSelection((int) Math.rint(_lowerLimit*100));
		// Extra digits are rounded, e.g. 1.239 becomes 124 (1.24) and 0.29 stays 29, and values
		// past the int range clamp to its ends.
		_upperLimitSpinner.setSelection((int) Math.rint(_upperLimit*100));
		
		// Bounds are set only after both selections are in place, so neither selection is clamped
		// by the other's bound; from here the lower spinner cannot pass the upper value and the
		// upper cannot fall below the lower.
		_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
		_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
		
		// Two empty labels fill both cells of a grid row as a spacer.
		new Label(_container,SWT.NONE);
		new Label(_container,SWT.NONE);
		Label _previewLabel = new Label(_container,SWT.NONE);
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 2, 1));
		_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11,
				SWT.BOLD));
		_previewLabel.setText(Messages.Preview);
		
		composite = new Composite(_container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		
		// The listener uses _numericDomainChart, so it must not fire before the next line creates
		// the chart; no spinner changes in between.
		hookSpinnersListeners();
		_numericDomainChart = new NumericDomainChart(_domain, composite, 340, 200, SWT.BORDER);
		new Label(_container,SWT.NONE);
		new Label(_container,SWT.NONE);
		_inRange = new Button(_container, SWT.CHECK);
		_inRange.setText(Messages.DomainWithoutRange);
		_inRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		_inRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button)e.getSource()).getSelection()){
					// Each setSelection here fires the modify listener, which updates _lowerLimit
					// and _upperLimit to the spinner extremes before setMin and setMax below read them.
					_lowerSelection = _lowerLimitSpinner.getSelection();
					_upperSelection = _upperLimitSpinner.getSelection();
					// Both spinners get the full int range back before moving to the extremes, so
					// while hidden the domain spans -21474836.48 to 21474836.47.
					_lowerLimitSpinner.setMaximum(MAXIMUM);
					_lowerLimitSpinner.setSelection(MINIMUM);
					_lowerLimitSpinner.setEnabled(false);
					_lowerLimitSpinner.setVisible(false);
					_upperLimitSpinner.setMinimum(MINIMUM);
					_upperLimitSpinner.setSelection(MAXIMUM);
					_upperLimitSpinner.setEnabled(false);
					_upperLimitSpinner.setVisible(false);
					_domain.setMin(getLowerLimit());
					_domain.setMax(getUpperLimit());
					_lowerLimitLabel.setText(Messages.LowerLimit  + " " + Double.toString(Double.NEGATIVE_INFINITY));
					_upperLimitLabel.setText(Messages.UpperLimit + " " + Double.toString(Double.POSITIVE_INFINITY));
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_domain.setInRange(false);
				}
				else{
					// The spinners, and through their modify listener the domain, get back the
					// limits from before the box was checked.
					_lowerLimitLabel.setText(Messages.LowerLimit);
					_upperLimitLabel.setText(Messages.UpperLimit);
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_lowerLimitSpinner.setEnabled(true);
					_upperLimitSpinner.setEnabled(true);
					_lowerLimitSpinner.setVisible(true);
					_upperLimitSpinner.setVisible(true);
					// Lower is restored first, while upper still sits at MAXIMUM, so the two are
					// never out of order; its listener then raises upper's minimum to the restored
					// value before upper is set.
					_lowerLimitSpinner.setSelection(_lowerSelection);
					_upperLimitSpinner.setSelection(_upperSelection);
					_domain.setInRange(true);
				}
				_numericDomainChart.setDomain(_domain);
			}
		});
		
		// Setting a Button's selection in code sends no selection event, so the handler above does
		// not run here and the lines below set the matching state by hand.
		_inRange.setSelection(!_inRangeValue);
		_domain.setInRange(_inRangeValue);
		_lowerLimitSpinner.setEnabled(_inRangeValue);
		_upperLimitSpinner.setEnabled(_inRangeValue);
		_lowerLimitSpinner.setVisible(_inRangeValue);
		_upperLimitSpinner.setVisible(_inRangeValue);
		if (!_inRangeValue)
		{
			_lowerLimitLabel.setText(Messages.LowerLimit  + " " + Double.toString(Double.NEGATIVE_INFINITY));
			_upperLimitLabel.setText(Messages.UpperLimit + " " + Double.toString(Double.POSITIVE_INFINITY));	
			_lowerLimitLabel.pack();
			_upperLimitLabel.pack();
			// The indent goes into the layout data before it is attached below, moving the hidden
			// spinners' cells 50 pixels left.
			gd__lowerLimitSpinner.horizontalIndent = -50;
			gd__upperLimitSpinner.horizontalIndent = -50;
			
		}
		// Attached only now so the indent set above, when there is one, takes effect.
		_lowerLimitSpinner.setLayoutData(gd__lowerLimitSpinner);
		_upperLimitSpinner.setLayoutData(gd__upperLimitSpinner);
		
		return _container;
	}

	private void hookSpinnersListeners(){
		ModifyListener limitsListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Spinner spinner = ((Spinner)e.getSource());
				if (spinner==_lowerLimitSpinner){
					// Should the lower value exceed the upper one, it is put back to the upper
					// spinner's minimum, which tracks the last accepted lower value.
					if (spinner.getSelection()> _upperLimitSpinner.getSelection()){
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					}
					// E.g. selection 150 gives _lowerLimit 1.5 and an upper minimum of 150, so the
					// upper spinner cannot go below 1.50.
					_lowerLimit = calculateLowerLimit();
					_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
					_domain.setMin(_lowerLimit);
					_numericDomainChart.setDomain(_domain);
				}
				else if (spinner== _upperLimitSpinner){
					// Mirror of the lower branch: an upper value below the lower one falls back to
					// the lower spinner's maximum, which tracks the last accepted upper value.
					if (spinner.getSelection()< _lowerLimitSpinner.getSelection()){
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					}
					_upperLimit = calculateUpperLimit();
					// Keeps the lower spinner from rising past the new upper value; e.g. upper 300
					// caps lower at 3.00.
					_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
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
		// OK is made the default button, so Enter in the dialog presses it.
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
	 * The cast comes before the division to avoid integer division: selection 124 gives 1.24, not
	 * 1.
	 */
	public double calculateLowerLimit(){
		return (double)_lowerLimitSpinner.getSelection()/100;
	}
	
	public double calculateUpperLimit(){
		return (double)_upperLimitSpinner.getSelection()/100;
	}
	@Override
	public IDomain getDomain() {
		return _domain;
	}
	@Override
	public double getLowerLimit() {
		return _lowerLimit;
	}
	@Override
	public double getUpperLimit() {
		return _upperLimit;
	}
}
