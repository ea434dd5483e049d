/*
 * Runs the view's method for the "Generate unification domain" step and shows what it returns. The
 * result is a three-element array: a level string, a name string and a FuzzySet. The two strings
 * and the set's summary() go into labels, and the set is drawn by a FuzzySetChart. create() builds
 * a hidden panel with three label pairs above a chart area. activate() generates, redraws the
 * chart and reveals the panel. getUnifiedDomain() hands the last generated set to other code.
 */
package miriro.rcp.views.rating.steps.generateunificationdomain;

import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class GenerateUnificationDomainStep extends Step  {

	private static final String DESCRIPTION = Messages.GenerateUnificationDomain;
	/**
	 * Set from the last successful generation. clear() sets it back to null.
	 */
	private FuzzySet _unifiedDomain;
	
    private DomainChart _domainChart = null;
    private Composite _domainInfoPanel;
    private Composite _domainChartPanel;
    private Label _descriptionLabel;
    private Label _nameLabel;
    private Label _levelLabel;
    
	/**
	 * activate() tests this field. Nothing in this class assigns it, so it stays null and every
	 * activate() call regenerates.
	 */
	private Object[] _domain = null;
	private CTabFolder _container;
	private ControlAdapter _controlListener;

	private GenerateUnificationDomainStep() {
		super("Generate unification domain", DESCRIPTION);
	}
	
	public GenerateUnificationDomainStep(final RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	public void create() {
		createPanel(_viewPart, _container, 1);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		createDomainInfoPanel();
		createDomainChartPanel();
		
		_panel.setVisible(false);
	}	
	
	/**
	 * Two-column grid: a bold caption in the left column and a value label in the right, one row
	 * each for level, name and description.
	 */
	private void createDomainInfoPanel() {
    	_domainInfoPanel = new Composite(_panel, SWT.NONE);
    	_domainInfoPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    	_domainInfoPanel.setLayout(new GridLayout(2, false));

    	Label level = new Label(_domainInfoPanel, SWT.NONE);
    	level.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
    	level.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    	level.setText(Messages.Level);
    	_levelLabel = new Label(_domainInfoPanel, SWT.NONE);
    	_levelLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NONE));
    	_levelLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    	Label name = new Label(_domainInfoPanel, SWT.NONE);
    	name.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
    	name.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    	name.setText(Messages.Name);
    	_nameLabel = new Label(_domainInfoPanel, SWT.NONE);
    	_nameLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NONE));
    	_nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    	
    	Label description = new Label(_domainInfoPanel, SWT.NONE);
    	description.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
    	description.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    	description.setText(Messages.Description);
    	_descriptionLabel = new Label(_domainInfoPanel, SWT.NONE);
    	_descriptionLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NONE));
    	_descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
	}
	
	private void createDomainChartPanel() {
    	_domainChartPanel = new Composite(_panel, SWT.NONE);
    	_domainChartPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	
	}
	
	/**
	 * Disposes the chart's composite; the _domainChart reference itself is kept.
	 */
	private void removeChart() {
    	if (_domainChart != null) _domainChart.getChartComposite().dispose();
	}
	
	/**
	 * Replaces any drawn chart with a new one sized to the chart panel's current width and height,
	 * drawing whatever _unifiedDomain holds now.
	 */
	private void refreshDomainChart() {
		removeChart();
		Point size = _domainChartPanel.getSize();
    	_domainChart = new FuzzySetChart(_unifiedDomain, _domainChartPanel, size.x, size.y,  SWT.BORDER);
    	// The listener is added only once. Every later resize of the chart panel rebuilds the
    	// chart through this same method at the new size.
    	if (_controlListener == null) {
			_controlListener = new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					refreshDomainChart();
				}
			};
			_domainChartPanel.addControlListener(_controlListener);
    	}
	}
	
	public FuzzySet getUnifiedDomain() {
		return _unifiedDomain;
	}
	
	/**
	 * Blanks the labels and drops the set, then marks the step incomplete. The chart is not
	 * removed here.
	 */
	public void clear() {
		_levelLabel.setText("");
		_nameLabel.setText("");
		_descriptionLabel.setText("");
		_completed = false;
		_unifiedDomain = null;
		_viewPart.modifyState();
	}
	
	private void generateUnificationDomain() {		
			Method method = _viewPart.getMethod();
			// The element order matters: index 0 is the level, index 1 the name, index 2 the
			// FuzzySet. Other types in those slots fail the casts with ClassCastException.
			Object[] result = (Object[]) method.step(_name, _problem);
			if (result != null) {
				_levelLabel.setText((String) result[0]);
				_nameLabel.setText((String)result[1]);
				_unifiedDomain = (FuzzySet) result[2];
				_descriptionLabel.setText(_unifiedDomain.summary());
				_completed = true;
			} else {
				_levelLabel.setText("");
				_nameLabel.setText("");
				_descriptionLabel.setText("");
			}
			
			
			_viewPart.modifyState();

	}
	
	public void activate() {
		if (_domain == null) {
			generateUnificationDomain();
			refreshDomainChart();
			// Re-lays out the info panel so that the label widths fit the new text.
			_domainInfoPanel.layout();
			_panel.setVisible(true);
		}
	}
}
