/*
 * Wizard page where the user sets the lower and upper bounds of a real interval domain with two
 * spinners that hold hundredths, sees the result in a chart, and can switch to an unbounded domain
 * with a check box. createControl builds the widgets and creates the domain from the plugin's
 * factory. It then hooks the spinner listeners before building the chart. Later changes write to
 * that same domain object and hand it back to the chart. The page reports no next page, and
 * getDomain returns the domain as last edited.
 */
package miriro.rcp.wizards.domain;

import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.IntervalNumericDomain;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * {@link WizardPage} to define the limits of a real {@link IntervalNumericDomain}.
 */
public class RealIntervalNumericDomainWizardPage extends WizardPage {
	/**
	 * Integer bounds of the spinners; divided by 100 they give the widest limits, -21474836.48 and
	 * 21474836.47.
	 */
	private static final int MINIMUM = Integer.MIN_VALUE;
	private static final int MAXIMUM = Integer.MAX_VALUE;

	private Composite _container;
	private Label _lowerLimitLabel;
	private Label _upperLimitLabel;

	private Spinner _lowerLimitSpinner;
	private Spinner _upperLimitSpinner;
	private Composite composite;

	/**
	 * Single domain instance shared with the chart and returned by getDomain; listeners and the
	 * check box update it in place rather than replacing it.
	 */
	private IntervalNumericDomain _domain;
	private DomainFactory _domainFactory;
	private NumericDomainChart _numericDomainChart;
	private Button _inRange;
	/** The spinner selections from before the box was checked, given back when it is unchecked. */
	private int _lowerSelection;
	private int _upperSelection;

	/**
	 * Create the wizard page.
	 */
	public RealIntervalNumericDomainWizardPage() {
		super(Messages.RealIntervalNumericDomain);
		setTitle(Messages.RealIntervalNumericDomain);
		setDescription(Messages.RealIntervalNumericDomainSetDomainLimits);

		Activator activator = Activator.getActivator();
		_domainFactory = activator.getDomainFactory();
	}

	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		_container = new Composite(parent, SWT.NONE);
		_container.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Runs on every paint of the container, so the shell is set back to 550 by 655
				// each time the container repaints.
				getShell().setSize(550, 655);
			}
		});
		_container.setLayout(new GridLayout(2, false));

		Label selectDomainLimitsLabel = new Label(_container, SWT.NONE);
		selectDomainLimitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		selectDomainLimitsLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		selectDomainLimitsLabel.setText(Messages.SelectDomainLimits);
		setControl(_container);

		_lowerLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__lowerLimitLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		_lowerLimitLabel.setLayoutData(gd__lowerLimitLabel);
		_lowerLimitLabel.setText(Messages.LowerLimit);

		_lowerLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__lowerLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd__lowerLimitSpinner.widthHint = 90;
		_lowerLimitSpinner.setLayoutData(gd__lowerLimitSpinner);
		// With two digits, an increment of 10 steps the value by 0.10, and a selection of 1250
		// reads as 12.50.
		_lowerLimitSpinner.setIncrement(10);
		_lowerLimitSpinner.setMinimum(MINIMUM);
		_lowerLimitSpinner.setDigits(2);

		_upperLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__upperLimitLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		_upperLimitLabel.setLayoutData(gd__upperLimitLabel);
		_upperLimitLabel.setText(Messages.UpperLimit);

		_upperLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__upperLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd__upperLimitSpinner.widthHint = 90;
		_upperLimitSpinner.setLayoutData(gd__upperLimitSpinner);
		_upperLimitSpinner.setIncrement(10);
		_upperLimitSpinner.setMaximum(MAXIMUM);
		_upperLimitSpinner.setDigits(2);

		// Ties the ranges together from the start, so the lower spinner may not go above the
		// upper's value and the upper may not go below the lower's; the listener keeps this in
		// step afterwards.
		_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
		_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());

		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);

		Label _previewLabel = new Label(_container, SWT.NONE);
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		_previewLabel.setText(Messages.Preview);

		composite = new Composite(_container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));

		// The domain starts from the spinner values, so the first chart matches the widgets.
		_domain = _domainFactory.buildIntervalNumericDomain();
		_domain.setMinMax(getLowerLimit(), getUpperLimit());
		hookSpinnersListeners();
		_numericDomainChart = new NumericDomainChart(_domain, composite, 500, 200, SWT.BORDER);
		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);
		_inRange = new Button(_container, SWT.CHECK);
		_inRange.setText(Messages.DomainWithoutRange);
		_inRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		_inRange.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.getSource()).getSelection()) {
					_lowerSelection = _lowerLimitSpinner.getSelection();
					_upperSelection = _upperLimitSpinner.getSelection();
					// Both ranges are opened to the full integer span before the selections move
					// to the extremes, which lifts the bounds the listener had set from the other
					// spinner.
					_lowerLimitSpinner.setMaximum(MAXIMUM);
					_lowerLimitSpinner.setSelection(MINIMUM);
					_lowerLimitSpinner.setEnabled(false);
					_lowerLimitSpinner.setVisible(false);
					_upperLimitSpinner.setMinimum(MINIMUM);
					_upperLimitSpinner.setSelection(MAXIMUM);
					_upperLimitSpinner.setEnabled(false);
					_upperLimitSpinner.setVisible(false);
					// The domain receives the finite extremes from MINIMUM and MAXIMUM, while the
					// labels only display infinity as text; pack resizes the labels to fit the
					// longer text.
					_domain.setMin(getLowerLimit());
					_domain.setMax(getUpperLimit());
					_lowerLimitLabel.setText(Messages.LowerLimit + " " + Double.toString(Double.NEGATIVE_INFINITY));
					_upperLimitLabel.setText(Messages.UpperLimit + " " + Double.toString(Double.POSITIVE_INFINITY));
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_domain.setInRange(false);
				} else {
					// The spinners and the domain get back the limits from before the box was
					// checked.
					_lowerLimitLabel.setText(Messages.LowerLimit);
					_upperLimitLabel.setText(Messages.UpperLimit);
					_lowerLimitLabel.pack();
					_upperLimitLabel.pack();
					_lowerLimitSpinner.setEnabled(true);
					_upperLimitSpinner.setEnabled(true);
					_lowerLimitSpinner.setVisible(true);
					_upperLimitSpinner.setVisible(true);
					_lowerLimitSpinner.setSelection(_lowerSelection);
					_upperLimitSpinner.setSelection(_upperSelection);
					// setMinMax sets both limits together from the restored spinner values, so
					// saved selections of -500 and 1500 give -5.0 and 15.0.
					_domain.setMinMax(getLowerLimit(), getUpperLimit());
					_domain.setInRange(true);
				}
				// Runs on both branches, so the chart redraws the domain after every toggle.
				_numericDomainChart.setDomain(_domain);
			}
		});
		setPageComplete(true);
	}

	/**
	 * One shared listener tells the spinners apart by the event source. After each change it moves
	 * the other spinner's range bound to the new value, writes the changed limit to the domain and
	 * redraws the chart.
	 */
	private void hookSpinnersListeners() {
		ModifyListener limitsListener = new ModifyListener() {
			/**
			 * Makes sure that the lower limit is always lesser than the upper limit when changing one of these spinners.
			 */
			public void modifyText(ModifyEvent e) {
				Spinner spinner = (Spinner) e.getSource();
				if (spinner == _lowerLimitSpinner) {
					// Out-of-order values are reset: a lower value above the upper goes to the
					// upper spinner's minimum, and an upper value below the lower goes to the
					// lower spinner's maximum.
					if (spinner.getSelection() > _upperLimitSpinner.getSelection()) {
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					}
					_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
					_domain.setMin(getLowerLimit());
					_numericDomainChart.setDomain(_domain);
				} else if (spinner == _upperLimitSpinner) {
					if (spinner.getSelection() < _lowerLimitSpinner.getSelection()) {
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					}
					_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
					_domain.setMax(getUpperLimit());
					_numericDomainChart.setDomain(_domain);
				}
			}
		};

		_upperLimitSpinner.addModifyListener(limitsListener);
		_lowerLimitSpinner.addModifyListener(limitsListener);
	}

	@Override
	public boolean isPageComplete() {
		// Only when the page registered under the name Messages.DomainType leads to this page does
		// this page's own completeness flag count; on any other branch it reports complete, so it
		// cannot block Finish.
		if (getWizard().getPage(Messages.DomainType).getNextPage() == this) {
			return super.isPageComplete();
		}
		return true;
	}

	/**
	 * 
	 * @return the Domain instance configured with the given limits.
	 */
	public IDomain getDomain() {
		return _domain;
	}

	/**
	 * 
	 * @return the value stored in the lower limit spinner
	 */
	public double getLowerLimit() {
		// Converts hundredths to the real value, so a selection of -250 gives -2.5.
		return _lowerLimitSpinner.getSelection() / 100.;
	}

	/**
	 * 
	 * @return the value stored in the upper limit spinner
	 */
	public double getUpperLimit() {
		return _upperLimitSpinner.getSelection() / 100.;
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null makes this the last page of its branch, so the Next button stays
		// disabled.
		return null;
	}
}
