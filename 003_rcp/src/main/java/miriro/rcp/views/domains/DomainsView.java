/*
 * Shows the current problem's domains in a three-column table beside a chart of the selected
 * domain, split by a SashForm. The view registers as a listener on the problem's FrameworkDomains
 * when constructed and unregisters in dispose. Each domain change is pushed onto the UI thread and
 * refreshes the table. Selecting a row rebuilds the chart and toggles the remove action, resizing
 * the chart pane rebuilds the chart at its new size, and a double-click runs the modify action.
 * Add and remove appear in the view menu, the toolbar and the context menu.
 */
package miriro.rcp.views.domains;

import miriro.dmp.Problem;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.rcp.Activator;
import miriro.rcp.charts.DomainChart;
import miriro.rcp.charts.FuzzySetChart;
import miriro.rcp.charts.HesitantFuzzySetChart;
import miriro.rcp.charts.NumericDomainChart;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.domains.actions.AddAction;
import miriro.rcp.views.domains.actions.ModifyAction;
import miriro.rcp.views.domains.actions.RemoveAction;
import miriro.rcp.views.domains.editings.NameEditingSupport;
import miriro.rcp.views.domains.providers.DomainColumnLabelProvider;
import miriro.rcp.views.domains.providers.NameColumnLabelProvider;
import miriro.rcp.views.domains.providers.TypeColumnLabelProvider;
import miriro.rcp.views.domains.providers.ViewContentProvider;
import miriro.valuation.domain.IDomain;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;
import miriro.valuation.domain.numeric.IntervalNumericDomain;
import miriro.valuation.domain.numeric.NumericDomain;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class DomainsView extends ViewPart implements FrameworkDomainsListener {

	public static final String ID = "miriro.rcp.views.DomainsView";

	/**
	 * Created in createPartControl, so it is null between construction and that call;
	 * refreshViewer checks for this.
	 */
	private TableViewer _viewer;
	private Action _add;
	private Action _remove;
	/**
	 * Reached only through a double-click; unlike _add and _remove, it is put in no menu or
	 * toolbar.
	 */
	private Action _modifyAction;

	/**
	 * Taken from the Activator when the view is constructed; the listener registered on
	 * _frameworkDomains is removed again in dispose.
	 */
	private Problem _problem;
	private FrameworkDomains _frameworkDomains;
	/**
	 * Chart of the selected domain, or null when none is shown; it is disposed and rebuilt on each
	 * chart refresh.
	 */
	private DomainChart _domainChart;
	private Composite _domainChartComposite;

	private SashForm _sashForm;

	private Activator _activator = Activator.getDefault();

	public DomainsView() {
		_problem = _activator.getProblem();
		_frameworkDomains = _problem.getFramework().getFrameworkDomains();
		_frameworkDomains.addFrameworkDomainsListener(this);

		_domainChart = null;
	}

	@Override
	public void createPartControl(Composite parent) {

		_sashForm = new SashForm(parent, SWT.BORDER);
		// The table is the sash's first child and the chart composite its second.
		// refreshDomainChart reads getChildren()[0] and [1] in that order, so this creation order
		// must stay.
		_viewer = new TableViewer(_sashForm, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		Table table = _viewer.getTable();
		table.setHeaderVisible(true);
		_viewer.setContentProvider(new ViewContentProvider());
		_viewer.setInput(getViewSite());

		TableViewerColumn col = new TableViewerColumn(_viewer, SWT.NONE);
		col.getColumn().setWidth(20);
		col.getColumn().setText("T");
		col.setLabelProvider(new TypeColumnLabelProvider());

		col = new TableViewerColumn(_viewer, SWT.FULL_SELECTION);
		col.getColumn().setWidth(120);
		col.getColumn().setText(Messages.Name);
		col.setLabelProvider(new NameColumnLabelProvider());
		// Only the name column can be edited in place.
		col.setEditingSupport(new NameEditingSupport(_viewer));

		col = new TableViewerColumn(_viewer, SWT.NONE);
		col.getColumn().setWidth(150);
		col.getColumn().setText(Messages.Description);
		col.setLabelProvider(new DomainColumnLabelProvider());

		// Create the help context id for the viewer's control
		PlatformUI.getWorkbench().getHelpSystem().setHelp(_viewer.getControl(), "miriro.rcp.viewer");

		_domainChartComposite = new Composite(_sashForm, SWT.BORDER);
		// Hidden until a row is selected. The first time a chart is shown, refreshDomainChart
		// makes the pane visible and gives it half the table's width.
		_domainChartComposite.setVisible(false);
		// Every resize, including the one caused by setting the sash weights, disposes the chart
		// and rebuilds it at the new size.
		_domainChartComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				refreshDomainChart();
			}
		});

		// makeActions must run before the menu and toolbar hooks, because they add the _add and
		// _remove objects it creates. refreshViewer runs last so that the remove action starts
		// disabled while nothing is selected.
		makeActions();
		hookContextMenu();
		hookSelectAction();
		hookDoubleClickAction();
		contributeToActionBars();
		refreshViewer();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and refilled by fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(_viewer.getControl());
		_viewer.getControl().setMenu(menu);
		// Registering with the site, with the viewer as selection provider, lets contributions
		// from elsewhere appear at the MB_ADDITIONS separator.
		getSite().registerContextMenu(menuMgr, _viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(_add);
		manager.add(_remove);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(_add);
		manager.add(_remove);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(_add);
		manager.add(_remove);
	}

	private void configureAction(Action action, String text, String toolTipText, ImageDescriptor imageDescriptor) {
		action.setText(text);
		action.setToolTipText(toolTipText);
		action.setImageDescriptor(imageDescriptor);
	}

	private void configureActions() {
		configureAction(_add, Messages.Add, Messages.AddDomain, PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
		configureAction(_remove, Messages.Remove, Messages.RemoveDomain, PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}

	private void makeActions() {
		_add = new AddAction(_viewer);
		_remove = new RemoveAction(_viewer);
		_modifyAction = new ModifyAction(_viewer);

		configureActions();
	}

	private void hookSelectAction() {
		_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				refreshViewerState();
			}
		});
	}

	/**
	 * Does nothing when no chart exists. Otherwise it hides the pane, disposes the chart's
	 * composite and clears the reference so that a fresh chart can be built.
	 */
	private void removeChart() {
		if (_domainChart != null) {
			_domainChartComposite.setVisible(false);
			_domainChart.getChartComposite().dispose();
			_domainChart = null;
			_domainChartComposite.redraw();
		}
	}

	/**
	 * Always clears the pane first, then charts only the first selected row, even though the table
	 * allows multiple selection.
	 */
	private void refreshDomainChart() {
		removeChart();

		if (!_viewer.getSelection().isEmpty()) {
			Point size = _domainChartComposite.getSize();
			// A zero width means the pane has not been given space yet, so it takes half the
			// table's width at the table's full height. The weights are then set to match: a
			// 400-pixel table gives a size of 200 and weights {200, 200}.
			if (_domainChartComposite.getSize().x == 0) {
				size = new Point(_sashForm.getChildren()[0].getSize().x / 2,
						_sashForm.getChildren()[0].getSize().y);
				_sashForm.setWeights(new int[] { _sashForm.getChildren()[0].getSize().x - size.x, size.x });
				_sashForm.layout();
			} else {
				// Otherwise the chart takes the pane's current size.
				size = _sashForm.getChildren()[1].getSize();
			}

			_domainChartComposite.setVisible(true);
			ISelection selection = _viewer.getSelection();
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			// Each row is an Object[] whose element at index 2 is the IDomain that gets charted.
			Object[] items = (Object[]) obj;

			// A Domain was selected
			IDomain domain = (IDomain) items[2];
			// Numeric and interval domains share NumericDomainChart. HesitantFuzzySet is tested
			// before FuzzySet, so a domain matching both gets the hesitant chart. Any other domain
			// type leaves _domainChart null and the visible pane empty.
			if (domain instanceof NumericDomain) {
				_domainChart = new NumericDomainChart(domain, _domainChartComposite, size.x, size.y, SWT.NONE);

			} else if (domain instanceof IntervalNumericDomain) {
				_domainChart = new NumericDomainChart(domain, _domainChartComposite, size.x, size.y, SWT.NONE);

			} else if (domain instanceof HesitantFuzzySet) {
				_domainChart = new HesitantFuzzySetChart((HesitantFuzzySet) domain, _domainChartComposite, size.x,
						size.y, SWT.NONE);

			} else if (domain instanceof FuzzySet) {
				_domainChart = new FuzzySetChart((FuzzySet) domain, _domainChartComposite, size.x, size.y, SWT.NONE);
			}
		}
		_sashForm.layout();
	}

	private void hookDoubleClickAction() {
		_viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				_modifyAction.run();
			}
		});
	}

	/**
	 * The icon is swapped together with the enabled flag so that the toolbar shows the matching
	 * delete image.
	 */
	private void enableSelectionActions() {
		_remove.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		_remove.setEnabled(true);
	}

	private void disableSelectionActions() {
		_remove.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
		_remove.setEnabled(false);
	}

	/**
	 * Runs on every selection change and every refresh; the remove action is enabled only while at
	 * least one row is selected.
	 */
	private void refreshViewerState() {
		refreshDomainChart();

		if (!_viewer.getSelection().isEmpty()) {
			enableSelectionActions();
		} else {
			disableSelectionActions();
		}
	}

	private void refreshViewer() {
		// viewer is null until the part control has been created
		if (_viewer != null) {
			// The chart and the remove action are recomputed from the current selection before the
			// rows are reloaded.
			refreshViewerState();
			_viewer.refresh();
		}
	}

	@Override
	public void setFocus() {
		_viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Unregistering first keeps later domain changes from reaching a view whose widgets are
		// being disposed.
		_frameworkDomains.removeFrameworkDomainsListener(this);
		super.dispose();
	}

	@Override
	public void frameworkDomainsChange(Object source, String property, Object oldValue, Object newValue) {
		// syncExec runs refreshViewer on the UI thread and blocks the notifying thread until it
		// finishes, so notifications may come from any thread. The property and values are
		// ignored, and every change refreshes the whole view.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				refreshViewer();
			}
		});
	}

}
