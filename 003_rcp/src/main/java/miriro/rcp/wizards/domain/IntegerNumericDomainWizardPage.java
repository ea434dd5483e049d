/*
 * Presents two spinners for the integer lower and upper limits of a numeric domain and previews
 * the result in a NumericDomainChart. createControl lays out the page, builds the domain from the
 * activator's factory with the spinners' starting values, and then attaches a single modify
 * listener. That listener keeps the two limits ordered and pushes every change into the domain and
 * the chart. A check box hides the spinners behind unbounded limits and brings back the earlier
 * ones when it is cleared.
 */
package miriro.rcp.wizards.domain;

import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.valuation.domain.Activator;
import miriro.valuation.domain.DomainFactory;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.numeric.NumericDomain;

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

public class IntegerNumericDomainWizardPage extends WizardPage {
	/**
	 * These int extremes become the domain's limits while the check box is ticked, and they are
	 * the outer bounds of the two spinners.
	 */
	private static final int MINIMUM = Integer.MIN_VALUE;
	private static final int MAXIMUM = Integer.MAX_VALUE;

	private Composite _container;
	private Label _lowerLimitLabel;
	private Label _upperLimitLabel;
	private Spinner _lowerLimitSpinner;
	private Spinner _upperLimitSpinner;
	private Composite composite;
	private NumericDomain _domain;
	private DomainFactory _domainFactory;
	private NumericDomainChart _numericDomainChart;
	private Button _inRange;
	/** The spinner selections from before the box was checked, given back when it is unchecked. */
	private int _lowerSelection;
	private int _upperSelection;

	public IntegerNumericDomainWizardPage() {
		super(Messages.IntegerNumericDomain);
		setTitle(Messages.IntegerNumericDomain);
		setDescription(Messages.IntegerNumericDomainSetDomainLimits);

		Activator activator = Activator.getActivator();
		// The factory is kept for createControl, which builds the domain from it.
		_domainFactory = activator.getDomainFactory();
	}

	public void createControl(Composite parent) {
		_container = new Composite(parent, SWT.NONE);
		_container.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				// Every paint of the container resets the shell size to 550 by 655.
				getShell().setSize(550, 655);
			}
		});
		_container.setLayout(new GridLayout(2, false));

		Label selectLimitsLabel = new Label(_container, SWT.NONE);
		selectLimitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 2, 1));
		selectLimitsLabel.setFont(SWTResourceManager.getFont(
				"Cantarell", 11, SWT.BOLD));
		selectLimitsLabel.setText(Messages.SelectDomainLimits);
		setControl(_container);

		_lowerLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__lowerLimitLabel = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		_lowerLimitLabel.setLayoutData(gd__lowerLimitLabel);
		_lowerLimitLabel.setText(Messages.LowerLimit);

		_lowerLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__lowerLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd__lowerLimitSpinner.widthHint = 90;
		_lowerLimitSpinner.setLayoutData(gd__lowerLimitSpinner);
		_lowerLimitSpinner.setIncrement(1);
		_lowerLimitSpinner.setMinimum(MINIMUM);
		_lowerLimitSpinner.setDigits(0);

		_upperLimitLabel = new Label(_container, SWT.NONE);
		GridData gd__upperLimitLabel = new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1);
		_upperLimitLabel.setLayoutData(gd__upperLimitLabel);
		_upperLimitLabel.setText(Messages.UpperLimit);

		_upperLimitSpinner = new Spinner(_container, SWT.BORDER);
		GridData gd__upperLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 1, 1);
		gd__upperLimitSpinner.widthHint = 90;
		_upperLimitSpinner.setLayoutData(gd__upperLimitSpinner);
		_upperLimitSpinner.setIncrement(1);
		_upperLimitSpinner.setMaximum(MAXIMUM);
		_upperLimitSpinner.setDigits(0);

		// The lower spinner cannot rise above the upper selection, and the upper cannot fall below
		// the lower. With SWT's default selection of 0, both limits begin at 0. The listeners are
		// not attached yet, so these calls trigger no domain updates.
		_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
		_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());

		// Blank labels occupy both columns to leave an empty row.
		new Label(_container, SWT.NONE);
		new Label(_container, SWT.NONE);

		Label _previewLabel = new Label(_container, SWT.NONE);
		_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 2, 1));
		_previewLabel.setFont(SWTResourceManager.getFont(
				"Cantarell", 11, SWT.BOLD));
		_previewLabel.setText(Messages.Preview);

		composite = new Composite(_container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false, 2, 1));

		// The domain's first limits are read from the spinners, so domain and widgets agree from
		// the start.
		_domain = _domainFactory.buildNumericDomain();
		_domain.setType(0);
		_domain.setMinMax(getLowerLimit(), getUpperLimit());
		hookSpinnersListeners();
		_numericDomainChart = new NumericDomainChart(_domain, composite, 500,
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
					_lowerSelection = _lowerLimitSpinner.getSelection();
					_upperSelection = _upperLimitSpinner.getSelection();
					// Both ranges are widened to the full int span, so neither spinner stays bound
					// to the other's old value and the saved limits fit when they are restored.
					_lowerLimitSpinner.setMaximum(MAXIMUM);
					_lowerLimitSpinner.setSelection(MINIMUM);
					_lowerLimitSpinner.setEnabled(false);
					_lowerLimitSpinner.setVisible(false);
					_upperLimitSpinner.setMinimum(MINIMUM);
					_upperLimitSpinner.setSelection(MAXIMUM);
					_upperLimitSpinner.setEnabled(false);
					_upperLimitSpinner.setVisible(false);

					// The domain gets Integer.MIN_VALUE and Integer.MAX_VALUE, while the labels
					// display negative and positive infinity through Double.toString.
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
					// Restoring lower first, while upper is still at MAXIMUM, keeps the pair
					// ordered at every step: saved values 4 and 9 become lower 4, then upper 9.
					_lowerLimitSpinner.setSelection(_lowerSelection);
					_upperLimitSpinner.setSelection(_upperSelection);
					_domain.setMinMax(getLowerLimit(), getUpperLimit());
					_domain.setInRange(true);

				}
				// Reached from either branch, this redraws the preview with the current limits.
				_numericDomainChart.setDomain(_domain);
			}
		});
		setPageComplete(true);
	}

	private void hookSpinnersListeners() {
		// One listener serves both spinners and picks the branch by event source. Each branch
		// corrects a crossing value, limits the other spinner's range, sets the matching domain
		// bound and redraws.
		ModifyListener limitsListener = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				Spinner spinner = (Spinner) e.getSource();
				if (spinner == _lowerLimitSpinner) {
					if (spinner.getSelection() > _upperLimitSpinner
							.getSelection()) {
						// Upper's minimum is the last lower value this branch accepted, so a
						// crossing value is undone: with lower 1 and upper 6, a lower value of 8
						// passes 6 and returns to 1.
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					}

					_upperLimitSpinner
							.setMinimum(_lowerLimitSpinner.getSelection());
					_domain.setMin(getLowerLimit());
					_numericDomainChart.setDomain(_domain);

				} else if (spinner == _upperLimitSpinner) {
					if (spinner.getSelection() < _lowerLimitSpinner
							.getSelection()) {
						// Same rule reversed: with upper 6 and lower 1, an upper value of 0 drops
						// below 1 and returns to 6, lower's current maximum.
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					}

					_lowerLimitSpinner
							.setMaximum(_upperLimitSpinner.getSelection());
					_domain.setMax(getUpperLimit());
					_numericDomainChart.setDomain(_domain);
				}
			}
		};
		_upperLimitSpinner.addModifyListener(limitsListener);
		_lowerLimitSpinner.addModifyListener(limitsListener);
	}

	/**
	 * Only when the page named Messages.DomainType leads here does completion depend on the base
	 * flag; in every other case this page reports complete.
	 */
	public boolean isPageComplete() {
		if (getWizard().getPage(Messages.DomainType).getNextPage() == this) {
			return super.isPageComplete();
		} else {
			return true;
		}
	}

	/**
	 * Hands out the live domain edited by this page, which stays null until createControl has
	 * built it.
	 */
	public IDomain getDomain() {
		return _domain;
	}

	public int getLowerLimit() {
		return _lowerLimitSpinner.getSelection();
	}

	public int getUpperLimit() {
		return _upperLimitSpinner.getSelection();
	}

	/**
	 * No page follows this one, so the wizard shows no Next here.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
}
