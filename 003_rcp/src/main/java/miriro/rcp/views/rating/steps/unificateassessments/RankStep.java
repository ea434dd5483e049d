/*
 * Runs the rank step of a rating view and shows its output in a log tab and a set of TOPSIS
 * tables. create builds a hidden panel whose "Log" tab holds read-only text and whose "TOPSIS" tab
 * holds four matrix tables and a closeness table. activate shows the panel and, while no log is
 * stored, asks the view's Method for this step's result. The result's first slot is a
 * StringBuilder log, and its second is a map from table names to row data, which
 * processTOPSISTables hands to the tables. clear drops the log so the next activate computes
 * again; create must run before activate, which uses the panel and text built there.
 */
package miriro.rcp.views.rating.steps.unificateassessments;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.method.Method;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.valuation.domain.fuzzyset.TrapezoidalMembershipFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class RankStep extends Step {
	
	// Constants
	private static final String DESCRIPTION = Messages.Rank;
	// Layout
	private CTabFolder _container;
	// Data
	private String _unificateAssessmentsString;
	// Panel
	private Composite _unificateAssessmentsPanel;
	private Text _unificateAssessmentsText;
	/**
	 * Maps each table's name to its data. It stays null until the method has run, and while it is
	 * null every table is emptied.
	 */
	private Map<String,Object> _topsisMaps;
	// Tables
	private TableViewer _dmtv;
	/**
	 * This field and the three below hold the weighted decision matrix, negative ideal distance,
	 * positive ideal distance and closeness coefficient tables, in that order.
	 */
	private TableViewer _wdmtv; 
	private TableViewer _nidtv; 
	private TableViewer _pidtv;
	private TableViewer _ccdtv; 
	
	
	
	/**
	 * The null log marks the step as not yet computed, so the first activate runs the method.
	 */
	private RankStep() {
		super("Selection process", DESCRIPTION);
		_unificateAssessmentsString = null;
	}

	/**
	 * Stores the owning view and the tab folder that create passes to createPanel as the parent.
	 */
	public RankStep(RatingView viewPart, CTabFolder container){
		this();
		_viewPart = viewPart;
		_container = container;
	}
	
	
	/**
	 * Turns a map from alternative to (criterion to value) into one array per alternative, rows
	 * sorted by alternative and cells by criterion, with cell 0 holding the alternative itself.
	 * E.g. {A2:{C1:x}, A1:{C2:y, C1:z}} gives [A1,z,y] then [A2,x]. A null input gives null.
	 */
	private IStructuredContentProvider tablesProvider  = new IStructuredContentProvider(){

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		public void dispose() {}

		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement == null)
				return null;
			
			Map<ProblemElement,Map<ProblemElement,Object>> map = (Map<ProblemElement,Map<ProblemElement,Object>>)inputElement;
			List<ProblemElement> alternatives = new LinkedList<ProblemElement>(map.keySet());
			// Natural ordering of ProblemElement keeps alternatives in the same order in every
			// matrix table fed the same keys.
			Collections.sort(alternatives);
			
			Object[] result = new Object[alternatives.size()];
			
			int alternativeCounter = 0;
			int criterionCounter = 0;
			for(ProblemElement alternative : alternatives){
				Map<ProblemElement,Object> auxMap = map.get(alternative);
				List<ProblemElement> criteria = new LinkedList<ProblemElement>(auxMap.keySet());
				Collections.sort(criteria);
				
				Object[] element = new Object[criteria.size()+1];
				element[0] = alternative;
				
				// Reset for each alternative; the pre-increment fills indexes 1 onward and leaves
				// index 0 for the alternative.
				criterionCounter = 0;
				for(ProblemElement criterion : criteria){
					criterionCounter++;
					element[criterionCounter] = auxMap.get(criterion);
				}
				
				result[alternativeCounter++] = element;
			}
			
			return result;
		}
	};
	
	
	/**
	 * Each column gets its own instance bound to the array index it reads, for both the matrix
	 * rows and the two-cell closeness rows.
	 */
	class MyColumnLabelProvider extends ColumnLabelProvider {
	  int column;
	  public MyColumnLabelProvider(int column){
		  this.column=column;
	  }  
	  /**
	   * Picks the cell at index column of a row array. The element id is cut at the first "[", so "A1[x]" shows as
	   * "A1". A non-matching value type gives null.
	   */
	  public String getText(Object element) {
	    Object v = ((Object[])element)[column];
	    if(v instanceof ProblemElement)
	      return ((ProblemElement)v).getId().split("\\[")[0];
	    else if(v instanceof String)
	      return (String)v;
	    else if(v instanceof TrapezoidalMembershipFunction){
	      // The four limits are shown as a tuple, e.g. limits 0.1, 0.25, 0.5, 1 show as
	      // (0.10,0.25,0.50,1.00).
	      Double a = ((TrapezoidalMembershipFunction)v).getLimits()[0];
	      Double b = ((TrapezoidalMembershipFunction)v).getLimits()[1];
	      Double c = ((TrapezoidalMembershipFunction)v).getLimits()[2];
	      Double d = ((TrapezoidalMembershipFunction)v).getLimits()[3];
	      
	      DecimalFormat df = new DecimalFormat("0.00#");
	      
	      return "("+df.format(a)+","+df.format(b)+","+df.format(c)+","+df.format(d)+")";
	    }
	    else if(v instanceof Double){
	      // At least two and at most three decimals, so 0.66667 shows as 0.667 and 2 as 2.00.
	      DecimalFormat df = new DecimalFormat("0.00#");
	      return df.format(v);
	    }
	    return null;
	  }
	}
	
	@Override
	public void create() {
		// The panel is built with one column, and its GridLayout margins are then widened.
		createPanel(_viewPart, _container, 1);
	    	    
	    GridLayout layout = (GridLayout)_panel.getLayout();
	    layout.marginLeft = 20;
	    layout.marginRight = 20;
	    layout.marginBottom = 15;
		layout.marginTop = 20;
	    
	    createViews(1);
	    
	    // The panel stays hidden until activate shows it.
	    _panel.setVisible(false);
	    
	}
	
	/**
	 * Wraps the tab folder in a composite that fills the panel's single cell with no margins or
	 * spacing.
	 */
	private void createViews(int size) {
		
	    _unificateAssessmentsPanel = new Composite(_panel, SWT.NONE);
	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
	    _unificateAssessmentsPanel.setLayoutData(gridData);
	    
	    GridLayout layout = new GridLayout(1, false);
	    layout.marginTop = 0;
	    layout.marginBottom = 0;
	    layout.marginLeft = 0;
	    layout.marginRight = 0;
	    layout.verticalSpacing = 0;
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    layout.horizontalSpacing = 0;

	    _unificateAssessmentsPanel.setLayout(layout);
	    
	    createTextView();
	   
    }


	private void createTextView() {
		
		
		// The outer folder holds two tabs: the log text and the TOPSIS composite.
		TabFolder tabFolder = new TabFolder(_unificateAssessmentsPanel, SWT.BORDER);
	    tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
	    TabItem tabItem = new TabItem (tabFolder, SWT.NONE);
	    tabItem.setText("Log");
	    
		// Read-only, so the text changes only through unificateAssessments.
		_unificateAssessmentsText = new Text(tabFolder, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		tabItem.setControl(_unificateAssessmentsText);
		
		
		
    	tabItem = new TabItem (tabFolder, SWT.NONE);
    	tabItem.setText("TOPSIS");
	    
	    Composite container = new Composite (tabFolder, SWT.BORDER);
	    container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    container.setLayout(new GridLayout(1, true));
    			
	    tabItem.setControl(container);
    			
		   
    			
				    			
    			// A nested folder gives each of the four matrices its own tab, and each table
    			// fills its tab.
    			TabFolder dmTabFolder = new TabFolder(container, SWT.BORDER);
    			dmTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    			
    			TabItem dmTabItem = new TabItem(dmTabFolder, SWT.NONE);
    			dmTabItem.setText("Decison matrix");
    			_dmtv = createTable(dmTabFolder);
    			dmTabItem.setControl(_dmtv.getControl());
    			
    			TabItem wdmTabItem = new TabItem(dmTabFolder, SWT.NONE);
    			wdmTabItem.setText("Weighted decision matrix");
    			_wdmtv = createTable(dmTabFolder);
    			wdmTabItem.setControl(_wdmtv.getControl());
    			
    			TabItem positiveIdealDistanceTabItem = new TabItem(dmTabFolder, SWT.NONE);
    			positiveIdealDistanceTabItem.setText("Positive ideal distance");
    			_pidtv = createTable(dmTabFolder); 
    			positiveIdealDistanceTabItem.setControl(_pidtv.getControl());
    			
    			TabItem negativeIdealDistanceTabItem = new TabItem(dmTabFolder, SWT.NONE);
    			negativeIdealDistanceTabItem.setText("Negative ideal distance");
    			_nidtv = createTable(dmTabFolder); 
    			negativeIdealDistanceTabItem.setControl(_nidtv.getControl());
    			
    			// The closeness table sits below the nested folder, centred at a fixed 485 by 150.
    			// Its two columns are built once here, unlike the matrix tables.
    			_ccdtv = new TableViewer(container, SWT.BORDER | SWT.H_SCROLL);
    			createColumn(_ccdtv, "Alternative", 100, new MyColumnLabelProvider(0));
    			createColumn(_ccdtv, "Closeness coefficient distance", 100, new MyColumnLabelProvider(1)).getColumn().setAlignment(SWT.CENTER);
    			Table table = _ccdtv.getTable();
    			table.setHeaderVisible(true);
    			table.setLinesVisible(true);
    			
    			GridData gd = new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1);
    			gd.heightHint = 150;
    			gd.widthHint = 485;
    			
    			table.setLayoutData(gd);
    			
    			// Turns a map from alternative to value into two-cell rows [alternative, value]
    			// sorted by alternative, which match the label providers at indexes 0 and 1.
    			_ccdtv.setContentProvider(new IStructuredContentProvider (){

    				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
    				public void dispose() {}

    				@SuppressWarnings("unchecked")
    				@Override
    				public Object[] getElements(Object inputElement) {
    					if(inputElement == null)
    						return null;

    					Map<ProblemElement,Object> map = (Map<ProblemElement,Object>)inputElement;
    					List<ProblemElement> keys = new LinkedList<ProblemElement>(map.keySet());
    					Collections.sort(keys);

    					Object[] result = new Object[keys.size()];

    					int keyCounter = 0;
    					for(ProblemElement key : keys)
    						result[keyCounter++] = new Object[] {key, map.get(key)};

    					return result;
    				}
    			});

	}
	
	/**
	 * All four matrix viewers share the single tablesProvider instance; their columns are added
	 * later by setInput.
	 */
	private TableViewer createTable(Composite container){
		TableViewer result = new TableViewer(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = result.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		result.setContentProvider(tablesProvider);
		
		return result;
	}
	
	/**
	 * Runs the shared provider once ahead of the viewer to learn the column count from the first
	 * row. With three criteria that row has four cells, giving the columns Alternative, C01, C02
	 * and C03.
	 */
	private void setInput(TableViewer table_viewer, Object input) {
		
		Object[] elements = tablesProvider.getElements(input);
		
		// An empty map leaves the old columns in place and only passes the input to the viewer.
		if(elements.length > 0){

			// The column count is taken from the first row alone.
			int columns = ((Object[])elements[0]).length;
			
			for(TableColumn column : table_viewer.getTable().getColumns())
				column.dispose();
			for(int i=0;i<columns;i++) {
				String name;
				if(i==0)
					name = "Alternative";
				else
					name = "C0"+i;
				
				// Columns are built anew on every call, after the earlier ones are disposed. None are
				// created in createTable, because their number is known only once data arrives.
				createColumn(table_viewer, name, 100, new MyColumnLabelProvider(i));
			
			}
			
		}
		
		table_viewer.setInput(input);
	}
	
	
	/**
	 * Columns can't be moved or resized by the user; the width of 100 is later replaced when
	 * packTable fits each column.
	 */
	private TableViewerColumn createColumn(TableViewer viewer, String title, int width, ColumnLabelProvider clp) {
	    TableViewerColumn result = new TableViewerColumn(viewer, SWT.NONE);
	    TableColumn column = result.getColumn();
	    column.setText(title);
	    column.setMoveable(false);
	    column.setResizable(false);
	    column.setWidth(width);
	    
	    result.setLabelProvider(clp);
	    return result;
	}
	
	
	@SuppressWarnings("unchecked")
	private void processTOPSISTables() {
		// Each table's data is looked up under the same name its tab shows.
		if(_topsisMaps != null) {
			setInput(_dmtv, (Map<ProblemElement,Map<ProblemElement,Object>>)_topsisMaps.get("Decision matrix"));
			setInput(_wdmtv, (Map<ProblemElement,Map<ProblemElement,Object>>)_topsisMaps.get("Weighted decision matrix"));
			setInput(_pidtv, (Map<ProblemElement,Map<ProblemElement,Object>>)_topsisMaps.get("Positive ideal distance"));
			setInput(_nidtv, (Map<ProblemElement,Map<ProblemElement,Object>>)_topsisMaps.get("Negative ideal distance"));
			_ccdtv.setInput((Map<ProblemElement,Object>)_topsisMaps.get("Closeness coefficient distance"));
		}else {
			_dmtv.setInput(null);
			_wdmtv.setInput(null);
			_nidtv.setInput(null);
			_pidtv.setInput(null);
			_ccdtv.setInput(null);
		}
		
		// Packing after the input is set sizes each column to its header and cell text.
		packTables();
	}
	
	private void packTables() {
		packTable(_dmtv);
		packTable(_wdmtv);
		packTable(_nidtv);
		packTable(_pidtv);
		packTable(_ccdtv);
	}
	
	/**
	 * Fits every column of the table to its current content.
	 */
	private void packTable(TableViewer tv) {
		for(TableColumn c : tv.getTable().getColumns())
			c.pack();
	}
	
	@Override
	public void clear() {
		// The view is told of the state change before the following step is cleared. The null log
		// makes activate compute the step again.
		_completed = false;
		_unificateAssessmentsString = null;
		_viewPart.modifyState();
		_viewPart.clearNextStep(this);
	}
	
	@SuppressWarnings("unchecked")
	private void unificateAssessments() {
		// The method runs this step on the problem; the returned array must hold a StringBuilder
		// log at index 0 and the map of TOPSIS tables at index 1.
		Method method = _viewPart.getMethod();
		
		Object result[] = (Object[]) method.step(_name, _problem);
		
		_unificateAssessmentsString = ((StringBuilder) result[0]).toString();
		_topsisMaps = (Map<String,Object>)result[1];
		
		
		if(_unificateAssessmentsString != null){
			_unificateAssessmentsText.setText(_unificateAssessmentsString);
			_completed = true;
		}
		else{
			_unificateAssessmentsText.setText("");
			_completed = false;
		}
		
		// The tables are filled and packed before the view is told of the new state.
		this.processTOPSISTables();
		_viewPart.modifyState();
	}
	
	
	@Override
	public void activate() {
		_panel.setVisible(true);
		
		// A stored log means the step already ran, so returning to it keeps the shown results
		// without computing again.
		if(_unificateAssessmentsString == null) {
			unificateAssessments();
		}
	}

}
