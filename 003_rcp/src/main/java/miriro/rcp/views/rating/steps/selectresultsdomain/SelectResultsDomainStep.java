/*
 * Builds the rating step that lets the user choose the results domain from the rows returned by
 * the method's getLHDomains. Each row is an Object[] triple of level label, name and FuzzySet. The
 * rows are loaded lazily on the first activate rather than in create, and they are cached once a
 * load succeeds. Selecting a row clears the later steps, sets the completed flag, redraws a
 * fuzzy-set chart and records the chosen set on the method under this step's name. create must run
 * before activate, and the panel it builds starts hidden.
 */
package miriro.rcp.views.rating.steps.selectresultsdomain;

import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.fuzzyset.FuzzySet;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SelectResultsDomainStep extends Step {
	private static final String DESCRIPTION = Messages.SelectResultsDomain;
	private FuzzySet _resultsDomain;
	private DomainChart _domainChart = null;
	
	private Composite _validDomainsPanel;
	private TableViewer _validDomainsViewer;
	
	private Composite _selectedDomainPanel;
	/**
	 * Cached rows from getLHDomains. The field is null until a lookup succeeds, so activate tries
	 * again while it stays null.
	 */
	private Object[][] _lhDomains;
	
	private TableViewerColumn _descriptionColumn;
	private TableViewerColumn _nameColumn;
	private TableViewerColumn _levelColumn;
	private CTabFolder _container;
	private ControlAdapter _controlListener;
	
	@SuppressWarnings("unused")
	private SelectResultsDomainStep() {
		super("Select results domain", DESCRIPTION);
	}
	public SelectResultsDomainStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}
	public void create() {
		// The 6 and 8 cell spans of the two child panels add up to this 14.
		this.createPanel(_viewPart, _container, 14);
		
		GridLayout layout = (GridLayout)_panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 15;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		this.createValidDomainsPanel();
		this.createSelectedDomainPanel();
		
		// The panel is built but left hidden here.
		_panel.setVisible(false);		
	}
	
	////////////////////////////////////////////////////////////////////
	// Valid Domains Panel
	////////////////////////////////////////////////////////////////////
	private void createValidDomainsPanel() {
		_validDomainsPanel = new Composite(_panel, SWT.NONE);
		_validDomainsPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		_validDomainsPanel.setLayout(layout);
		
		_validDomainsViewer = new TableViewer(_validDomainsPanel, 
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		_validDomainsViewer.getTable().setLayoutData(gridData);
		_validDomainsViewer.getTable().setHeaderVisible(true);
		_validDomainsViewer.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
				// do nothing
			}

			public void dispose() {
				// do nothing
			}

			public Object[] getElements(Object inputElement) {
				// The input is the Object[][] from getLHDomains; each element is one row triple.
				return (Object[][])inputElement;
			}
		});
		_levelColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_levelColumn.getColumn().setWidth(100);
		_levelColumn.getColumn().setText(Messages.Level);
		_levelColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Element 0 must be a String or this cast fails; element 1 is read the same way in
				// the name column.
				return ((String)(((Object[])element)[0]));
			}
		});
		_nameColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_nameColumn.getColumn().setWidth(100);
		_nameColumn.getColumn().setText(Messages.Name);
		_nameColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((String)(((Object[])element)[1]));
			}
		});
		_descriptionColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_descriptionColumn.getColumn().setWidth(100);
		_descriptionColumn.getColumn().setText(Messages.Description);
		_descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Element 2 must be a FuzzySet; its summary fills this column.
				return (((FuzzySet)(((Object[])element)[2])).summary());
			}
		});
		// This pack runs while the table is still empty, so activate packs all three columns again
		// after the rows arrive.
		_descriptionColumn.getColumn().pack();
		
		_validDomainsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = _validDomainsViewer.getSelection();
				Object firstElement = ((IStructuredSelection)selection).getFirstElement();
				// Takes the FuzzySet from element 2; an empty selection gives null.
				Object selectedDomain = (firstElement == null) ? null : ((Object[])firstElement)[2];
				// Any change of choice clears the steps after this one first.
				_viewPart.clearNextStep(SelectResultsDomainStep.this);
								
				if (selectedDomain != null) {
					_completed = true;
					SelectResultsDomainStep.this._resultsDomain = (FuzzySet) selectedDomain;
					refreshDomainChart();
				} else {
					_completed = false;
					SelectResultsDomainStep.this._resultsDomain = null;
					refreshDomainChart();
				}
				
				modifySelectedDomain();
			}
		});		
	}

	private void modifySelectedDomain() {
		Method method = _viewPart.getMethod();
		// Stores _resultsDomain, even when it is null, under this step's name, then tells the view
		// that its state changed.
		method.step(_name, _resultsDomain);
		_viewPart.modifyState();
	}

	
	////////////////////////////////////////////////////////////////////
	// Selected Domain Panel
	////////////////////////////////////////////////////////////////////
	private void createSelectedDomainPanel() {
		_selectedDomainPanel = new Composite(_panel, SWT.NONE);
		_selectedDomainPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
	}

	//////////////////////////////////////////////////////////////////////////////
	// Private methods
	//////////////////////////////////////////////////////////////////////////////
	
	// Looks up the method's linguistic hierarchy domains by reflection; null if unavailable
	private Object[][] getLHDomains() {
		Method method = _viewPart.getMethod();
		try {
			// A null parameter-type array asks for a public method with no arguments. Because the
			// call is reflective, any Method subclass that declares getLHDomains works.
			java.lang.reflect.Method lhDomainsMethod = 
				method.getClass().getMethod("getLHDomains", (Class<?>[])null);
			// getMethod throws NoSuchMethodException rather than returning null, so a missing
			// method is handled by the catch below.
			if (lhDomainsMethod != null) {
				_lhDomains = (Object[][]) lhDomainsMethod.invoke(method, (Object[])null);
			}
		} catch (Exception e) {
			// Any failure, such as a missing method, an exception from the invoke or a result that
			// is not Object[][], leaves the cache null.
			_lhDomains = null;
		}
		return _lhDomains;
	}
	
	//*******************************************************
	// Domain Charts
	//*******************************************************
	private void removeChart() {
		if (_domainChart != null) {
			_domainChart.getChartComposite().dispose();
		}
	}

	private void refreshDomainChart() {
		removeChart();		
		Point size = _selectedDomainPanel.getSize();
		// The chart uses the panel's current size and shows _resultsDomain, which may be null.
		_domainChart = new FuzzySetChart(_resultsDomain, _selectedDomainPanel, size.x, size.y, SWT.BORDER);
		if (_controlListener == null) {
			_controlListener = new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// Each resize rebuilds the chart at the new panel size.
					SelectResultsDomainStep.this.refreshDomainChart();
				}
			};
			_selectedDomainPanel.addControlListener(_controlListener);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////
	
	public FuzzySet getResultsDomain() {
		return _resultsDomain;
	}
	
	public void clear() {
		// Only the selection and the completed flag are reset; the cached rows and the table input
		// stay as they are.
		_completed = false;
		_resultsDomain = null;
		_viewPart.modifyState();
	}
	
	@Override
	public void activate() {
		// The reflective lookup runs only while nothing is cached, so after one success later
		// activations reuse the rows.
		if (_lhDomains == null) {
			this.getLHDomains();
			if (_lhDomains != null) {
				_validDomainsViewer.setInput(_lhDomains);
				// All three columns are packed to fit the text that was just loaded.
				_levelColumn.getColumn().pack();
				_nameColumn.getColumn().pack();
				_descriptionColumn.getColumn().pack();
			}
		}
		// The chart is redrawn on every activation, even when no rows were loaded.
		refreshDomainChart();
	}
}
