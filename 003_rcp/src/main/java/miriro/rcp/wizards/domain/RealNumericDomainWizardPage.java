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

/**
 * Page where the user sets the lower and upper limits of a real numeric domain. A preview chart
 * redraws the domain after every change.
 */
public class RealNumericDomainWizardPage extends WizardPage 
{

	/*############################
	|**|			ATTRIBUTES			|**|
	|############################|*/
	private Composite _container;								//Page container.
	private Label _lowerLimitLabel;							//Lower limit label.
	private Label _upperLimitLabel;							//Upper limit label.
	private Spinner _lowerLimitSpinner;					//Lower limit spinner.
	private Spinner _upperLimitSpinner;					//Upper limit spinner.
	private Composite composite;								
	private NumericDomain _domain;							//Numeric domain (possibly) to build.
	private DomainFactory _domainFactory;				//Domain factory. 
	private NumericDomainChart _numericDomainChart;			//Chart for numeric domain preview.
	private Button _inRange;									//In range button.
	/** The spinner selections from before the box was checked, given back when it is unchecked. */
	private int _lowerSelection;
	private int _upperSelection;
	
	/**
	 * Integer extremes let the spinners span their whole range. With two digits they read as
	 * -21474836.48 and 21474836.47.
	 */
	private static final int MINIMUM = Integer.MIN_VALUE;	//Minimum spinner value. 
	private static final int MAXIMUM = Integer.MAX_VALUE;	//Maximum spinner value.
	
	/*############################
	|**|		   PUBLIC METHODS		|**|
	|############################|*/
	/**
	 * Create real numeric page
	 */
	public RealNumericDomainWizardPage() 
	{
		super(Messages.RealNumericDomain);
		setTitle(Messages.RealNumericDomain);
		setDescription(Messages.RealNumericDomainSetDomainLimits);
		Activator activator = Activator.getActivator();
		_domainFactory = activator.getDomainFactory();
	}
	/**
	 * Builds the page and creates a numeric domain from the starting spinner values. It wires the
	 * spinners and the no-range checkbox so every change reaches the domain and the preview chart.
	 */
	public void createControl(Composite parent) 
	{
		_container = new Composite(parent, SWT.NULL);
		_container.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				// Runs on every repaint, so the wizard shell is set back to 550 x 655 each time
				// the page paints.
				RealNumericDomainWizardPage.this.getShell().setSize(550, 655);
			} // end paintControl.
		}); // end _container paint listener.
		_container.setLayout(new GridLayout(2, false));
		Label titleLabel = new Label(_container, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		titleLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		titleLabel.setText(Messages.SelectDomainLimits);
		setControl(_container);
		// Lower limit label.
		{
			_lowerLimitLabel = new Label(_container, SWT.NONE);
			GridData gd__lowerLimitLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			_lowerLimitLabel.setLayoutData(gd__lowerLimitLabel);
			_lowerLimitLabel.setText(Messages.LowerLimit);
		} // end lowerLimitLabel.
		// Lower limit spinner.
		{
			_lowerLimitSpinner = new Spinner(_container, SWT.BORDER);
			GridData gd__lowerLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd__lowerLimitSpinner.widthHint = 90;
			_lowerLimitSpinner.setLayoutData(gd__lowerLimitSpinner);
			// With two digits the selection counts hundredths: an increment of 10 steps by 0.10,
			// and a selection of 1250 shows 12.50.
			_lowerLimitSpinner.setIncrement(10);
			_lowerLimitSpinner.setMinimum(MINIMUM);
			_lowerLimitSpinner.setDigits(2);
		} // end _lowerLimitSpinner.
		// Upper limit label.
		{
			_upperLimitLabel = new Label(_container, SWT.NONE);
			GridData gd__upperLimitLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			_upperLimitLabel.setLayoutData(gd__upperLimitLabel);
			_upperLimitLabel.setText(Messages.UpperLimit);
		} // end _upperLimitLabel.
		// Upper limit spinner.
		{
			_upperLimitSpinner = new Spinner(_container, SWT.BORDER);
			GridData gd__upperLimitSpinner = new GridData(SWT.LEFT, SWT.CENTER, false,
			    false, 1, 1);
			gd__upperLimitSpinner.widthHint = 90;
			_upperLimitSpinner.setLayoutData(gd__upperLimitSpinner);
			_upperLimitSpinner.setIncrement(10);
			_upperLimitSpinner.setMaximum(MAXIMUM);
			_upperLimitSpinner.setDigits(2);
		} // end _upperLimitSpinner.
		// Set initial spinner limit values.
		{
			// Cross-bound the spinners so the lower value can never pass the upper one. Both start
			// at the same selection, so the first range is a single point.
			_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
			_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
		} // end spinners.
		// Spacer label 
		{
			new Label(_container, SWT.NONE);
			new Label(_container, SWT.NONE);
		}
		// Preview title 
		{
			Label _previewLabel = new Label(_container, SWT.NONE);
			_previewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
			_previewLabel.setFont(SWTResourceManager.getFont("Cantarell", 11,SWT.BOLD));
			_previewLabel.setText(Messages.Preview);
		}
		// Preview panel 
		{
			composite = new Composite(_container, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		}
		// The domain takes the starting limits before the listeners are attached. The listeners
		// push into the chart, which is created right after and before any user edit can reach
		// them.
		_domain = _domainFactory.buildNumericDomain();
		_domain.setMinMax(getLowerLimit(), getUpperLimit());
		hookSpinnersListeners();
		_numericDomainChart = new NumericDomainChart(_domain, composite, 500, 200, SWT.BORDER);
		// Spacer label 
		{
			new Label(_container, SWT.NONE);
			new Label(_container, SWT.NONE);
		}
		// In range option button
		{
			_inRange = new Button(_container, SWT.CHECK);
			_inRange.setText(Messages.DomainWithoutRange);
			_inRange.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			_inRange.addSelectionListener(new SelectionAdapter() 
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// Checked means the domain has no range. The spinners are parked at their
					// extremes and hidden, and the labels show infinities. The domain itself holds
					// -21474836.48 and 21474836.47.
					if (((Button) e.getSource()).getSelection())
					{
						// Update spinners.
						_lowerSelection = _lowerLimitSpinner.getSelection();
						_upperSelection = _upperLimitSpinner.getSelection();
						_lowerLimitSpinner.setMaximum(MAXIMUM);
						_lowerLimitSpinner.setSelection(MINIMUM);
						_lowerLimitSpinner.setEnabled(false);
						_lowerLimitSpinner.setVisible(false);
						// Drop the cross-bound before setting the extreme, since a Spinner clamps
						// a selection outside its minimum and maximum.
						_upperLimitSpinner.setMinimum(MINIMUM);
						_upperLimitSpinner.setSelection(MAXIMUM);
						_upperLimitSpinner.setEnabled(false);
						_upperLimitSpinner.setVisible(false);
						// Update domain limits and labels.
						_domain.setMin(getLowerLimit());
						_domain.setMax(getUpperLimit());
						_lowerLimitLabel.setText(Messages.LowerLimit + " " + Double.toString(Double.NEGATIVE_INFINITY));
						_upperLimitLabel.setText(Messages.UpperLimit + " " + Double.toString(Double.POSITIVE_INFINITY));
						_lowerLimitLabel.pack();
						_upperLimitLabel.pack();
						_domain.setInRange(false);
					} // end if button selected. 
					else
					{
						// Unchecking gives the spinners and the domain back the limits from
						// before the box was checked.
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
						_domain.setMinMax(getLowerLimit(), getUpperLimit());
						_domain.setInRange(true);
					} // end else button selected
					_numericDomainChart.setDomain(_domain);
				} // end widgetSelected
			}); // end widget listener
		} // end _inRange button.
		setPageComplete(true);
	} // end createControl method.
	
	
	/*############################
	|**|		  PRIVATE METHODS		|**|
	|############################|*/	
	/**
	 * Set up spinners modify listeners.
	 */
	private void hookSpinnersListeners()
	{
		// Listener to control limits values.
		ModifyListener	limitsListener = new ModifyListener() 
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// One listener serves both spinners. The source decides which limit changes and
				// which cross-bound moves.
				Spinner spinner = (Spinner) e.getSource();
				if (spinner == _lowerLimitSpinner)
				{
					// Fallback if the lower value passes the upper: it goes back to the upper
					// spinner's minimum, normally the last accepted lower value.
					if (spinner.getSelection() > _upperLimitSpinner.getSelection()) 
						spinner.setSelection(_upperLimitSpinner.getMinimum());
					// Raise the upper spinner's floor to the new lower value so lower <= upper
					// keeps holding.
					_upperLimitSpinner.setMinimum(_lowerLimitSpinner.getSelection());
					_domain.setMin(getLowerLimit());
					_numericDomainChart.setDomain(_domain);
				} // end if event source is lower limit spinner.
				else if(spinner == _upperLimitSpinner)
				{
					if (spinner.getSelection() < _lowerLimitSpinner.getSelection()) 
						spinner.setSelection(_lowerLimitSpinner.getMaximum());
					// Mirror of the lower branch: the lower spinner's ceiling follows the new
					// upper value.
					_lowerLimitSpinner.setMaximum(_upperLimitSpinner.getSelection());
					_domain.setMax(getUpperLimit());
					_numericDomainChart.setDomain(_domain);
				} // end if event source is upper limit spinner.
			} // end modify text
		}; // end listener.
		_upperLimitSpinner.addModifyListener(limitsListener);
		_lowerLimitSpinner.addModifyListener(limitsListener);
	}// end hook spinners listener.


	/*############################
	|**|		 GETTERS/SETTERS		|**|
	|############################|*/
	@Override
	public boolean isPageComplete()
	{
		// Completion is only enforced when this page follows the domain type page. On any other
		// path it never blocks finishing.
		if (getWizard().getPage(Messages.DomainType).getNextPage() == this) 
			return super.isPageComplete();
		return true;
	}
	/**
	 * This is the last page of the wizard.
	 */
	@Override
	public IWizardPage getNextPage()
	{ return null; }	
	
	/**
	 * Get numeric domain.
	 * @return The created real numeric domain.
	 */
	public IDomain getDomain()
	{ return _domain; }
	/**
	 * Get domain lower limit selected.
	 * @return The lower limit specified by the user.
	 */
	public double getLowerLimit()
	{ return _lowerLimitSpinner.getSelection() / 100.; }
	/**
	 * Get domain upper limit selected.
	 * @return The upper limit specified by the user.
	 */
	public double getUpperLimit()
	{ return _upperLimitSpinner.getSelection() / 100.; }
	
	
}  // end RealNumericDomainWizardPage.
