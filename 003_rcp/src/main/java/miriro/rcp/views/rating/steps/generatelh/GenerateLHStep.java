/*
 * Runs the view's method for the "Generate LH" step and shows the returned int array as bracketed
 * text and as an LHChart. create() builds a hidden panel with one label row above a bordered chart
 * area. activate() runs generation while no result is held, then lays out and reveals the panel.
 * clear() disposes the chart, drops the result, marks the step incomplete and calls the view's
 * clearNextStep with this step. Completion goes through _completed, and each path ends with
 * _viewPart.modifyState().
 */
package miriro.rcp.views.rating.steps.generatelh;

import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.LHChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class GenerateLHStep extends Step {
	
	private static final String DESCRIPTION = Messages.GenerateLH;
	/**
	 * Result of the last successful generation. Null means nothing is held, and activate() uses
	 * that as its trigger to generate.
	 */
	private int[] _lh = null;
	private Composite _chartPanel;
	private LHChart _chart;
	private ControlListener _controlListener;
	private Composite _infoPanel;
	private Label _lhLabel;
	private CTabFolder _container;

	private GenerateLHStep() {
		super("Generate LH", DESCRIPTION);
	}
	
	public GenerateLHStep(final RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;

	}

	/**
	 * Nulls the chart and listener references so the next successful generation attaches a new
	 * resize listener to this panel's chart area.
	 */
	public void create() {
		_chart = null;
		_controlListener = null;
		createPanel(_viewPart, _container, 1);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		// Display.getCurrent() is only non-null on the UI thread, so create() must run there;
		// syncExec then runs createChart before the panel is hidden.
		Display.getCurrent().syncExec(
			new Runnable() {
				public void run() {
					createChart();
				}
			}
		);

		_panel.setVisible(false);
	}
	
	private void createChart() {

	
    	_infoPanel = new Composite(_panel, SWT.NONE);
    	GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
    	_infoPanel.setLayoutData(gridData);
    	_infoPanel.setLayout(new GridLayout(2, false));
    	Label lh = new Label(_infoPanel, SWT.NONE);
    	lh.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
    	lh.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
    	lh.setText(Messages.LH);
    	_lhLabel = new Label(_infoPanel, SWT.NONE);
    	_lhLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.NONE));
    	_lhLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    	_lhLabel.setText(Messages.EmptyValue);
		
		_chartPanel = new Composite(_panel, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		_chartPanel.setLayoutData(gridData);
	}
	
	/**
	 * The label is reset only when a chart exists. The result, completion flag and view state are
	 * reset on every call.
	 */
	public void clear() {
		if (_chart!=null) {
			_chart.dispose();
			_chart = null;
			_lhLabel.setText(Messages.EmptyValue);
		}
		_lh = null;
		_completed = false;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);		
	}
	
	/**
	 * Asks the method for this step's result. A non-null array fills the label, builds the chart
	 * and completes the step. For example, {3, 5, 9} gives the text "[3, 5, 9]". An empty array
	 * leaves the label text unchanged, because the closing bracket is appended only inside the
	 * loop.
	 */
	private void generateLH() {
			Method method = _viewPart.getMethod();
			_lh = (int[]) method.step(_name, _problem);
			if (_lh != null) {
				StringBuilder description = new StringBuilder("[");
				for (int i=0; i<_lh.length; i++) {
					description.append(_lh[i]);
					if (i<_lh.length-1) description.append(", ");
					else {
						description.append("]");
						_lhLabel.setText(description.toString());
					}
				}
				// The chart is sized from the panel's current size, with the height one pixel less
				// than the panel.
				_chart = new LHChart(_lh, _chartPanel, _chartPanel.getSize().x, _chartPanel.getSize().y-1);
				// The listener is registered only once. Each resize while a chart is shown disposes
				// the chart and calls method.step again, which rebuilds the label and chart at the
				// new size.
				if (_controlListener == null) {
					_controlListener = new ControlAdapter() {
						public void controlResized(ControlEvent e) {
							if (_chart != null) {
								_chart.dispose();
								generateLH();
							}
						}
					};
					_chartPanel.addControlListener(_controlListener);			
				}
				_completed = true;
			} else {
				// A null result removes any shown chart and resets the label, but leaves
				// _completed as it was.
				if (_chart!=null)  {
					_chart.dispose();
					_chart = null;
					_lhLabel.setText(Messages.EmptyValue);
				}
			}
			
			_viewPart.modifyState();

	}
	
	public void activate() {
		// Generation runs only while _lh is null: until one run succeeds, and again after clear().
		if (_lh == null) {
			generateLH();
			// The chart area is laid out before the panel is shown, so the new chart takes its
			// place.
			_chartPanel.layout();
			_panel.setVisible(true);
		}

	}

}
