/*
 * A dialog for editing the integer lower and upper bounds of a copy of a numeric domain, using two
 * spinners with a live chart preview and a checkbox that removes the range altogether. The
 * constructor copies the domain and its bounds, and createDialogArea builds the widgets and sets
 * their first state. Each spinner edit is written into the copied domain and redraws the chart,
 * and each spinner bounds the other so the pair stays ordered. Callers read the result through
 * getDomain and the two limit getters.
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

public class IntegerNumericDomainDialog extends Dialog implements INumericDomainDialog{

	/**
	 * The integer extremes serve both as the spinners' outer bounds and as the values the spinners
	 * are parked at while the domain has no range.
	 */
	private final static int MINIMUM		= Integer.MIN_VALUE;
	private final static int MAXIMUM		= Integer.MAX_VALUE;
	
	private Composite _container;
	
	private Label _lowerLimitLabel;
	private Label _upperLimitLabel;
	
	private Spinner _lowerLimitSpinner;
	private Spinner _upperLimitSpinner;
	
	/**
	 * Integer copies of the domain bounds, updated by the spinner listener and handed out widened
	 * to double by the limit getters.
	 */
	private int _lowerLimit;
	private int _upperLimit;

	private Composite composite;
	
	/**
	 * A clone of the constructor's domain; every edit in the dialog goes to this copy, which
	 * getDomain returns.
	 */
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
	 * The domain's in-range flag as read at construction, which decides the first state of the
	 * checkbox, spinners and labels.
	 */
	private boolean _inRangeValue;
	
	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public IntegerNumericDomainDialog(Shell parentShell, NumericDomain domain) {
		super(parentShell);
		_domain = domain.clone();
		// The casts truncate the domain bounds to int; for a double bound, 2.7 becomes 2, -2.7
		// becomes -2, and an infinite bound becomes Integer.MAX_VALUE or MIN_VALUE.
		_lowerLimit = (int) _domain.getMin();
		_upperLimit = (int) _domain.getMax();
		_inRangeValue = _domain.getInRange();
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		_container = (Composite) super.createDialogArea(parent);
		
		GridLayout containerLayout = new GridLayout(2, false);
		containerLayout.marginRight = 10;
		containerLayout.marginTop = 10;
		containerLayout.marginLeft = 10;
		_container.setLayout(containerLayout);
		
		Label selectLimitsLabel = new Label(_container, SWT.NONE);
		selectLimitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		selectLimitsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		selectLimitsLabel.setText(Messages.SelectDomainLimits);
		
		_lowerLimitLabel = new Label(_container, SWT.NONE);
		GridData lowerLimitLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		_lowerLimitLabel.setLayoutData(lowerLimitLabelData);
		_lowerLimitLabel.setText(Messages.LowerLimit);
		
		_lowerLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData lowerLimitSpinnerData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		lowerLimitSpinnerData.widthHint = 90;
		_lowerLimitSpinner.setIncrement(1);	
		_lowerLimitSpinner.setMinimum(MINIMUM);
		_lowerLimitSpinner.setMaximum(MAXIMUM);
		_lowerLimitSpinner.setDigits(0);
		
		_upperLimitLabel = new Label(_container, SWT.NONE);
		GridData upperLimitLabelData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		_upperLimitLabel.setLayoutData(upperLimitLabelData);
		_upperLimitLabel.setText(Messages.UpperLimit);
		
		_upperLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData upperLimitSpinnerData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		upperLimitSpinnerData.widthHint = 90;
		_upperLimitSpinner.setIncrement(1);	
		_upperLimitSpinner.setMinimum(MINIMUM);
		_upperLimitSpinner.setMaximum(MAXIMUM);
		_upperLimitSpinner.setDigits(0);
		
		// The selections are set before the cross bounds and before the listeners are hooked, so
		// this setup writes nothing back to the domain.
		_lowerLimitSpinner.setSelection(_lowerLimit);
		_upperLimitSpinner.setSelection(_upperLimit);
		// Each spinner's bound follows the other's value: with limits 5 and 20, the lower spinner
		// ranges up to 20 and the upper spinner from 5.
		_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
		_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
		
		// Two empty labels fill one row of the two-column grid as a spacer.
		new Label(_container,SWT.NONE);
		new Label(_container,SWT.NONE);
		
		Label previewLabel = new Label(_container, SWT.NONE);
		previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		previewLabel.setText(Messages.Preview);
		
		composite = new Composite(_container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		
		// The listeners are hooked after the initial selections so the setup does not fire them;
		// the chart they redraw is created on the next line, before any user edit can reach them.
		hookSpinnersListeners();
		
		_numericDomainChart = new NumericDomainChart(_domain, composite, 340, 200, SWT.BORDER);
		
		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);
		
		_inRange = new Button(_container, SWT.CHECK);
		_inRange.setText(Messages.DomainWithoutRange);
		_inRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		_inRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Checking the box means no range: it saves the current selections, frees both
				// spinners across the full int range at the extremes, hides them, and shows
				// infinite bounds in the labels.
				if (((Button)e.getSource()).getSelection()) {
					_lowerSelection = _lowerLimitSpinner.getSelection();
					_upperSelection = _upperLimitSpinner.getSelection();
					// Both cross bounds are released so neither spinner stays capped by the
					// other's value while the range is off.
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
					_lowerLimitLabel.setText(Messages.LowerLimit+" "+Double.toString(Double.NEGATIVE_INFINITY));
					_upperLimitLabel.setText(Messages.UpperLimit+" "+Double.toString(Double.POSITIVE_INFINITY));
					// pack resizes each label to fit its longer text.
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_domain.setInRange(false);
				}else {
					_lowerLimitLabel.setText(Messages.LowerLimit);
					_upperLimitLabel.setText(Messages.UpperLimit);
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_lowerLimitSpinner.setEnabled(true);
					_upperLimitSpinner.setEnabled(true);
					_lowerLimitSpinner.setVisible(true);
					_upperLimitSpinner.setVisible(true);
					// The cross bounds released on checking are not reset in this branch.
					_lowerLimitSpinner.setSelection(_lowerSelection);
					_upperLimitSpinner.setSelection(_upperSelection);
					_domain.setInRange(true);
				}
				
				// Both branches end by redrawing the preview from the edited domain.
				_numericDomainChart.setDomain(_domain);
			}
		});
		
		// A programmatic setSelection fires no selection event, so the handler above does not run
		// and the matching state is applied by hand below.
		_inRange.setSelection(!_inRangeValue);
		_domain.setInRange(_inRangeValue);
		_lowerLimitSpinner.setEnabled(_inRangeValue);
		_upperLimitSpinner.setEnabled(_inRangeValue);
		_lowerLimitSpinner.setVisible(_inRangeValue);
		_upperLimitSpinner.setVisible(_inRangeValue);
		if (!_inRangeValue) {
			_lowerLimitLabel.setText(Messages.LowerLimit+" "+Double.toString(Double.NEGATIVE_INFINITY));
			_upperLimitLabel.setText(Messages.UpperLimit+" "+Double.toString(Double.POSITIVE_INFINITY));
			_lowerLimitLabel.pack();
			_upperLimitLabel.pack();
			// Hidden spinners still occupy their grid cells; the negative indent shifts them 50
			// pixels left.
			lowerLimitSpinnerData.horizontalIndent = -50;
			upperLimitSpinnerData.horizontalIndent = -50; 
		}
		// The layout data is attached only here, after the indent has been decided.
		_lowerLimitSpinner.setLayoutData(lowerLimitSpinnerData);
		_upperLimitSpinner.setLayoutData(upperLimitSpinnerData);
		
		return _container;
	}

	private void hookSpinnersListeners() {
		ModifyListener limitsListener = new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// One listener serves both spinners, and the event source decides which bound is
				// being edited.
				Spinner spinner = (Spinner)e.getSource();
				
				if (spinner == _lowerLimitSpinner) {
					
					// A lower value above the upper one falls back to the upper spinner's minimum,
					// which the setup and the step below keep equal to the last accepted lower
					// value: with limits 5 and 20, typing 30 restores 5.
					if(spinner.getSelection() > _upperLimitSpinner.getSelection()) {
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					}
					
					_lowerLimit = spinner.getSelection();
					// Raising the upper spinner's minimum to the new lower value keeps the pair
					// ordered for the next edit.
					_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
					_domain.setMin(_lowerLimit);
					_numericDomainChart.setDomain(_domain);
					
				} else if (spinner == _upperLimitSpinner) {
					
					// In the mirror case, an upper value below the lower one falls back to the
					// lower spinner's maximum, which holds the last accepted upper value.
					if (spinner.getSelection() < _lowerLimitSpinner.getSelection()) {
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					}
					
					_upperLimit = spinner.getSelection();
					_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
					_domain.setMax(_upperLimit);
					_numericDomainChart.setDomain(_domain);
				}
				
			}
		};
		
		_upperLimitSpinner.addModifyListener(limitsListener);
		_lowerLimitSpinner.addModifyListener(limitsListener);
	}
	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is made the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(400, 520);
	}

	@Override
	public IDomain getDomain() {
		return _domain;
	}

	@Override
	public double getLowerLimit() {
		// The int limit is widened to double, which is exact for every int value.
		return _lowerLimit;
	}

	@Override
	public double getUpperLimit() {
		return _upperLimit;
	}

}
