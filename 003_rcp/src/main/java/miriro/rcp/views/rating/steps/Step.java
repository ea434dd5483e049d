package miriro.rcp.views.rating.steps;

import miriro.aggregationoperator.AggregationOperatorsManager;
import miriro.dmp.Problem;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.method.FrameworkMethod;
import miriro.dmp.framework.method.MethodsManager;
import miriro.rcp.Activator;
import miriro.rcp.views.rating.RatingView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Step class of the application.
 */
public abstract class Step {

	protected CTabItem _tabItem;
	protected Activator _activator;
	protected Problem _problem;
	protected Framework _framework;
	protected FrameworkMethod _frameworkMethod;
	protected MethodsManager _methodsManager;
	protected Composite _panel;
	protected boolean _completed;
	protected boolean _active;
	protected String _name;
	protected String _description;
	protected RatingView _viewPart;
	protected Adjustments _adjustments;
	protected AggregationOperatorsManager _aggregationOperatorsManager;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            step name
	 * @param description
	 *            step description
	 */
	protected Step(String name, String description) {
		// Needs the Activator's problem, framework and adjustments to exist before any step is
		// constructed. Otherwise a link in this chain is null.
		this._activator = Activator.getDefault();
		this._problem = this._activator.getProblem();
		this._framework = this._problem.getFramework();
		this._frameworkMethod = this._framework.getFrameworkMethod();
		this._methodsManager = this._frameworkMethod.getMethodsManager();
		this._completed = false;
		this._adjustments = this._problem.getAdjustments();
		this._aggregationOperatorsManager = this._adjustments.getAggregationOperatorsManager();
		this._name = name;
		this._description = description;
		// A null panel means "not yet created". RatingView checks this to decide whether to call
		// create.
		this._panel = null;
	}

	/**
	 * Method to create an step.
	 */
	public abstract void create();

	/**
	 * Method to get the name of the step.
	 * 
	 * @return name
	 */
	public String getName() {
		return this._name;
	}

	/**
	 * Method to know if the step is completed.
	 * 
	 * @return completed
	 */
	public boolean isCompleted() {
		return this._completed;
	}

	/**
	 * Method to set if the step is active.
	 * 
	 * @param active
	 *            true or false
	 */
	public void setActive(boolean active) {
		this._active = active;
		// Deactivating only clears the flag. Activating also needs a built panel whose parent is
		// the CTabFolder given to createPanel.
		if (this._active) {
			CTabFolder tabFolder = (CTabFolder) this._panel.getParent();
			// With no selection getSelectionIndex is -1, and getItem(-1) would throw, so the first
			// tab is selected first.
			if (tabFolder.getSelectionIndex() == -1)
				tabFolder.setSelection(0);
			// Switches tabs only when this step's tab is not already showing.
			if (this._tabItem != tabFolder.getItem(tabFolder.getSelectionIndex()))
				tabFolder.setSelection(this._tabItem);
			this.activate();
		}
	}

	/**
	 * Method to get if the step is active.
	 * 
	 * @return active
	 */
	public boolean isActive() {
		return this._active;
	}

	/**
	 * Method to create the step panel.
	 * 
	 * @param viewPart
	 *            rating view
	 * @param container
	 *            container
	 * @param numColumns
	 *            number of columns
	 */
	protected void createPanel(RatingView viewPart, CTabFolder container, int numColumns) {
		this._viewPart = viewPart;
		// The panel becomes the control of a new tab named after the step, so tab order follows
		// creation order.
		this._panel = new Composite(container, SWT.NONE);
		this._tabItem = new CTabItem(container, SWT.NONE);
		this._tabItem.setText(this._name);
		this._tabItem.setControl(this._panel);
		GridLayout layout = new GridLayout(numColumns, true);
		layout.verticalSpacing = 20;
		layout.horizontalSpacing = 15;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 40;
		this._panel.setLayout(layout);
	}

	/**
	 * Method to create the description of the step.
	 * 
	 * @param numColumns
	 *            number of columns
	 */
	public void createDescription(int numColumns) {
		Composite descriptionComposite = new Composite(this._panel, SWT.NONE);
		// Spans all numColumns of the panel. It should match the value passed to createPanel.
		GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false, numColumns, 1);
		gridData.heightHint = 40;
		descriptionComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginBottom = 0;
		descriptionComposite.setLayout(gridLayout);

		Label separator = new Label(descriptionComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gridData.heightHint = 2;
		separator.setLayoutData(gridData);

		Label description = new Label(descriptionComposite, SWT.NONE);
		gridData = new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1);
		description.setLayoutData(gridData);
		description.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NORMAL));
		description.setText(this._description);

		separator = new Label(descriptionComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setBounds(2, 387, 64, 2);
		gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gridData.heightHint = 2;
		separator.setLayoutData(gridData);
	}

	/**
	 * Method to dispose the step panel.
	 */
	public void dispose() {
		// The parent is taken before disposal, since a disposed widget can no longer be queried.
		Composite parent = this._panel.getParent();
		this._panel.dispose();
		// Reset to null so getPanel reports the step as not created and it can be built again.
		this._panel = null;
		parent.layout();
	}

	/**
	 * Method to get the step panel.
	 * 
	 * @return panel
	 */
	public Composite getPanel() {
		return this._panel;
	}

	/**
	 * Method to clear the step.
	 */
	public abstract void clear();

	/**
	 * Method to activate the step.
	 */
	public abstract void activate();

}
