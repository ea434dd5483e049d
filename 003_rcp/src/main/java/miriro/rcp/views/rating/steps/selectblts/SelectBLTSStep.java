/*
 * Builds the rating step that lists every BLTS domain known to the framework in a table and lets
 * the user pick one or add a new one through a dialog. The table rows are Object[] pairs of name
 * and FuzzySet, kept sorted by descending cardinality. A name set is kept beside them so that
 * generated names never repeat. Selecting a row clears the later steps, sets the completed flag,
 * redraws a fuzzy-set chart in the right-hand panel and records the chosen set on the view's
 * method. create must run before selection, activate or clear, since it builds the panels and
 * loads the domain list they use.
 */
package miriro.rcp.views.rating.steps.selectblts;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.method.Method;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.dialogs.BLTSInputDialog;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.IDomain;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectBLTSStep extends Step{
	/**
	 * Sorts rows by the cardinality of the FuzzySet in element 1, largest first, because o2 is
	 * compared against o1; for cardinalities 5 and 7, the set of 7 is listed first.
	 */
	private class MyComparator implements Comparator<Object[]> {
		public int compare(Object[] o1, Object[] o2) {
			return Double.compare(
					((FuzzySet)o2[1]).cardinality(), 
					((FuzzySet)o1[1]).cardinality());
		}
	}


	private static final String DESCRIPTION = Messages.SelectTheBasicLinguisticTermSet;
	private FuzzySet _BLTS;
	private DomainChart _domainChart = null;
	
	private Composite _validDomainsPanel;
	private TableViewer _validDomainsViewer;
	
	private Composite _selectedDomainPanel;
	private Button _createNewButton;
	/**
	 * Each row is {String name, FuzzySet domain}; every add here is matched by an add to
	 * _domainsNames.
	 */
	private List<Object[]> _domains;
	/**
	 * Holds the names already in _domains, so the create-new handler can pick a name not yet used.
	 */
	private Set<String> _domainsNames;
	private FrameworkDomains _frameworkDomains;
	private MyComparator _comparator = new MyComparator();
	private TableViewerColumn _descriptionColumn;
	private CTabFolder _container;
	/**
	 * Created and registered on the first chart refresh only, so repeated refreshes never stack
	 * resize listeners.
	 */
	private ControlAdapter _controlListener;
	
	@SuppressWarnings("unused")
	private SelectBLTSStep() {
		super("Select BLTS", DESCRIPTION);
	}
	public SelectBLTSStep(RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}
	public void create() {
		// The child panels span 6 and 8 cells, which together add up to the 14 passed here.
		this.createPanel(_viewPart, _container, 14);
		// The cast relies on createPanel having given _panel a GridLayout; only its margins are
		// changed.
		GridLayout layout = (GridLayout)_panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 15;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		// The order matters: the list panel is laid out before the chart panel.
		this.createValidDomainsPanel();
		this.createSelectedDomainPanel();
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
		layout.verticalSpacing = 20;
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
				// The input is always the Object[][] built from _domains, so each element is one
				// row array.
				return (Object[][])inputElement;
			}
		});
		TableViewerColumn col = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		col.getColumn().setWidth(100);
		col.getColumn().setText(Messages.Name);
		col.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((String)(((Object[])element)[0]));
			}
		});
		_descriptionColumn = new TableViewerColumn(_validDomainsViewer, SWT.NONE);
		_descriptionColumn.getColumn().setWidth(100);
		_descriptionColumn.getColumn().setText(Messages.Description);
		_descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return (((FuzzySet)(((Object[])element)[1])).summary());
			}
		});
		
		
		// Only domains that are FuzzySet instances and report isBLTS are listed; other domains are
		// skipped.
		_frameworkDomains = _framework.getFrameworkDomains();
		_domains = new LinkedList<Object[]>();
		_domainsNames = new HashSet<String>();
		for (String domainName : _frameworkDomains.getAllDomainsNames()) {
			IDomain domain = _frameworkDomains.get(domainName);
			if (domain instanceof FuzzySet) {
				if (((FuzzySet)domain).isBLTS()) {
					_domains.add(new Object[]{domainName, domain});
					_domainsNames.add(domainName);
				}
			}
		}
		// Sorting before setInput makes the table show the largest cardinality first.
		Collections.sort(_domains, _comparator);
		_validDomainsViewer.setInput(_domains.toArray(new Object[][]{}));
		// Packs the description column so that it fits the longest summary.
		_descriptionColumn.getColumn().pack();
		_validDomainsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = _validDomainsViewer.getSelection();
				Object firstElement = ((IStructuredSelection)selection).getFirstElement();
				// An empty selection has no first element, so it yields a null domain and takes
				// the else branch below.
				Object selectedDomain = (firstElement == null) ? null : ((Object[])firstElement)[1];
				// Any change of choice, including deselecting, clears the steps after this one
				// before the new state is stored.
				_viewPart.clearNextStep(SelectBLTSStep.this);
								
				if (selectedDomain != null) {
					_completed = true;
					SelectBLTSStep.this._BLTS = (FuzzySet) selectedDomain;
					// The chart is rebuilt in both branches, so it always shows the current _BLTS,
					// even when that is null.
					refreshDomainChart();
				} else {
					_completed = false;
					SelectBLTSStep.this._BLTS = null;
					refreshDomainChart();
				}
				
				// Passes _BLTS to the method under this step's name, even when it is null, then
				// tells the view that its state changed.
				modifySelectedDomain();
			}
		});
		_createNewButton = new Button(_validDomainsPanel, SWT.PUSH);
		_createNewButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		_createNewButton.setText(Messages.CreateNew);
		_createNewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				BLTSInputDialog dialog = new BLTSInputDialog(_panel.getShell());
				// A domain is added only when open returns a non-null result; otherwise nothing
				// changes.
				if (dialog.open() != null) {
					FuzzySet fuzzySet = dialog.getDomain();
					String domainName = Messages.generate;
					int count = 1;
					// Finds the first free name. If "generate" and "generate_1" are both taken,
					// the loop tries generate_1 and then generate_2, where it stops with count at
					// 3.
					while(_domainsNames.contains(domainName)) {
						domainName = Messages.generate + "_" + (count++);
					}
	
					// The new set goes into this step's list and name set only; _frameworkDomains
					// is not changed here, so clear drops it again.
					_domains.add(new Object[]{domainName, fuzzySet});
					_domainsNames.add(domainName);
					Collections.sort(_domains, _comparator);
					// The list is sorted again and the input replaced, so the new row takes its
					// place in cardinality order.
					_validDomainsViewer.setInput(_domains.toArray(new Object[][]{}));
					_descriptionColumn.getColumn().pack();
				}
			}
		});
	}

	private void modifySelectedDomain() {
		Method method = _viewPart.getMethod();
		method.step(_name, _BLTS);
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
	
	
	//*******************************************************
	// Domain Charts
	//*******************************************************
	private void removeChart() {
		// Nothing is disposed before the first chart exists.
		if (_domainChart != null) {
			_domainChart.getChartComposite().dispose();
		}
	}

	private void refreshDomainChart() {
		removeChart();		
		// The chart takes the panel's current size; a 400 by 300 panel gives a 400 by 300 chart.
		Point size = _selectedDomainPanel.getSize();
		_domainChart = new FuzzySetChart(_BLTS, _selectedDomainPanel, size.x, size.y, SWT.BORDER);
		if (_controlListener == null) {
			_controlListener = new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// Each resize disposes the chart and builds a new one at the new size.
					SelectBLTSStep.this.refreshDomainChart();
				}
			};
			_selectedDomainPanel.addControlListener(_controlListener);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////
	
	public FuzzySet getBLTS() {
		// Null until a row is selected, and again after a deselect or clear.
		return _BLTS;
	}
	
	public void clear() {
		
		// Rebuilds the list from the framework alone, so any domains added through the dialog are
		// lost.
		_domains = new LinkedList<Object[]>();
		_domainsNames = new HashSet<String>();
		for (String domainName : _frameworkDomains.getAllDomainsNames()) {
			IDomain domain = _frameworkDomains.get(domainName);
			if (domain instanceof FuzzySet) {
				if (((FuzzySet)domain).isBLTS()) {
					_domains.add(new Object[]{domainName, domain});
					_domainsNames.add(domainName);
				}
			}
		}
		Collections.sort(_domains, _comparator);
		_validDomainsViewer.setInput(_domains.toArray(new Object[][]{}));
		_descriptionColumn.getColumn().pack();
		
		
		// Resets the selection and completion, then tells the view and clears the later steps.
		_completed = false;
		_BLTS = null;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);
		
		// The tab item is disposed and dispose is called only when the panel was created.
		if (_panel != null) {
			_tabItem.dispose();
			dispose();
		}
	}


	@Override
	public void activate() {
		// Redraws the chart at the panel's current size whenever the step becomes active.
		refreshDomainChart();
	}
	
}
