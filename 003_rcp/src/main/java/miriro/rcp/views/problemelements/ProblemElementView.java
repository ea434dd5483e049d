/*
 * Abstract Eclipse view that shows one type of problem element from the active problem's element
 * manager in a two-column tree and keeps that tree in step with the framework. The constructor
 * fetches the manager from the plug-in's shared problem. createPartControl builds the tree and
 * columns, creates the add, remove and modify actions, hooks the menus, toolbar, selection and
 * double click, and finally registers the view as a framework listener. On a change reported by
 * this view's manager, refreshViewer reloads the tree, updates the remove action and repacks both
 * columns. dispose unregisters the listener.
 */
package miriro.rcp.views.problemelements;

import miriro.dmp.Problem;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.problemelements.actions.AddAction;
import miriro.rcp.views.problemelements.actions.ModifyAction;
import miriro.rcp.views.problemelements.actions.RemoveAction;
import miriro.rcp.views.problemelements.editings.CostEditingSupport;
import miriro.rcp.views.problemelements.providers.ElementColumnLabelProvider;
import miriro.rcp.views.problemelements.providers.ElementCostLabelProvider;
import miriro.rcp.views.problemelements.providers.ViewContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public abstract class ProblemElementView extends ViewPart implements FrameworkElementsListener {

    private TreeViewer _viewer;
    private Action _add;
    private Action _remove;
    /**
     * Created with the viewer and invoked only from the double-click listener; it is not added to
     * any menu or toolbar.
     */
    private Action _modify;
    private Problem _problem;
    private FrameworkElements _frameworkElements;
    private ElementManager _manager;
    private ProblemElementType _type;
    private Activator _activator = Activator.getDefault();
    /**
     * Supplied by the subclass and passed on only to AddAction.
     */
    private int _subElements;
    private TreeViewerColumn _viewerElementColumn;
    private TreeViewerColumn _viewerCostColumn;

    /**
     * Runs before any widget exists and reads the problem's framework at once, so the Activator
     * must already hold a problem.
     */
    public ProblemElementView(ProblemElementType type, int subElements) {

        this._problem = this._activator.getProblem();
        this._type = type;
        this._frameworkElements = this._problem.getFramework().getFrameworkElements();
        this._manager = this._frameworkElements.getElementManager(this._type);
        this._subElements = subElements;
    }

    public void createPartControl(Composite parent) {
        this._viewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        this._viewer.setContentProvider(new ViewContentProvider(this._manager));
        this._viewer.setInput(getViewSite());
        // Columna del identificador del elemento.
        this._viewerElementColumn = new TreeViewerColumn(this._viewer, SWT.NONE);
        this._viewerElementColumn.setLabelProvider(new ElementColumnLabelProvider(this._type));
        // Columna del tipo (coste o beneficio) de cada elemento.
        this._viewerCostColumn = new TreeViewerColumn(this._viewer, SWT.NONE);
        this._viewerCostColumn.setLabelProvider(new ElementCostLabelProvider(this._type));
        // Editing support is attached to the cost column for every element type, not only
        // criteria.
        this._viewerCostColumn.setEditingSupport(new CostEditingSupport(this._viewer));
        // Header text and images are set only for criteria; refreshViewer also toggles header
        // visibility only for criteria, so other types keep the SWT default of no header.
        if (ProblemElementType.Criterion == this._type) {
            // Columna del identificador del criterio.
            this._viewerElementColumn.getColumn().setText(Messages.Criterion);
            this._viewerElementColumn.getColumn().setImage(Images.Criterion);
            // Columna del identificador del tipo de criterio.
            this._viewerCostColumn.getColumn().setText(Messages.Type);
            this._viewerCostColumn.getColumn().setImage(Images.Cost_Benefit);
        }
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this._viewer.getControl(), "miriro.rcp.viewer");
        // makeActions must follow column creation, because configureActions calls refreshViewer,
        // which packs both columns.
        makeActions();
        hookContextMenu();
        hookSelectAction();
        hookDoubleClickAction();
        contributeToActionBars();
        // Columns are repacked after each expand or collapse; asyncExec defers the pack until the
        // tree has updated the changed rows.
        this._viewer.addTreeListener(new ITreeViewerListener() {

            @Override
            public void treeExpanded(TreeExpansionEvent event) {

                Display.getCurrent().asyncExec(new Runnable() {

                    @Override
                    public void run() {

                        ProblemElementView.this._viewerElementColumn.getColumn().pack();
                        ProblemElementView.this._viewerCostColumn.getColumn().pack();

                    }
                });

            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {

                Display.getCurrent().asyncExec(new Runnable() {

                    @Override
                    public void run() {

                        ProblemElementView.this._viewerElementColumn.getColumn().pack();
                        ProblemElementView.this._viewerCostColumn.getColumn().pack();

                    }
                });

            }
        });
        // Registered last, so a change event cannot reach refreshViewer before the viewer, columns
        // and actions exist.
        this._frameworkElements.addFrameworkElementsListener(this);
    }

    private void hookContextMenu() {
        // With remove-all-when-shown, the menu is emptied before each display and refilled by
        // fillContextMenu.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(this._viewer.getControl());
        this._viewer.getControl().setMenu(menu);
        // Registering with the site lets other plug-ins add items at the additions separator.
        getSite().registerContextMenu(menuMgr, this._viewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(this._add);
        manager.add(this._remove);
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(this._add);
        manager.add(this._remove);
        // Other plug-ins can contribute their actions here
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(this._add);
        manager.add(this._remove);
    }

    private void configureAction(Action action, String text, String toolTipText, ImageDescriptor imageDescriptor) {

        action.setText(text);
        action.setToolTipText(toolTipText);
        action.setImageDescriptor(imageDescriptor);
    }

    private void configureActions() {

        // Tool tips append the lower-cased type name, e.g. type Criterion gives Messages.AddNew
        // followed by "criterion".
        configureAction(this._add, Messages.Add, Messages.AddNew + this._type.toString().toLowerCase(), PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
        configureAction(this._remove, Messages.Remove, Messages.Remove + this._type.toString().toLowerCase(), PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

        refreshViewer();

    }

    private void makeActions() {

        this._add = new AddAction(this._viewer, this._manager, this._type, this._subElements);
        this._remove = new RemoveAction(this._viewer, this._manager);
        this._modify = new ModifyAction(this._viewer, this._manager, this._type);
        configureActions();
    }

    private void hookSelectAction() {
        this._viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Remove is enabled whenever at least one element is selected; SWT.MULTI allows
                // several.
                if (!ProblemElementView.this._viewer.getSelection().isEmpty()) {
                    enableSelectionActions();
                } else {
                    disableSelectionActions();
                }
            }
        });
    }

    private void hookDoubleClickAction() {
        this._viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                ProblemElementView.this._modify.run();
            }
        });
    }

    private void enableSelectionActions() {
        // The icon is swapped along with the enabled flag, so the toolbar shows the matching
        // enabled or disabled image.
        this._remove.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        this._remove.setEnabled(true);
    }

    private void disableSelectionActions() {
        this._remove.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
        this._remove.setEnabled(false);
    }

    private void refreshViewer() {
        // Does nothing while the part control has not been created.
        if (this._viewer != null) {
            // Re-syncs the remove action with the current selection before the tree is refreshed.
            if (!this._viewer.getSelection().isEmpty()) {
                enableSelectionActions();
            } else {
                disableSelectionActions();
            }
            this._viewer.refresh();
            if (ProblemElementType.Criterion == this._type) {
                // For criteria the header row shows only while the manager holds at least one
                // element; with zero criteria it is hidden.
                if (this._manager.getAll().length > 0) {
                    this._viewer.getTree().setHeaderVisible(true);
                } else {
                    this._viewer.getTree().setHeaderVisible(false);
                }
            }
            // Both columns are repacked so their widths follow the refreshed labels.
            this._viewerElementColumn.getColumn().pack();
            this._viewerCostColumn.getColumn().pack();
        }
    }

    public void setFocus() {

        this._viewer.getControl().setFocus();
    }

    @Override
    public void dispose() {
        // Removing the listener stops frameworkChange from refreshing a disposed tree.
        this._frameworkElements.removeFrameworkElementsListener(this);
        super.dispose();
    }

    public void frameworkChange(Object source, String property, Object oldValue, Object newValue) {
        // Only events whose source is this view's own manager trigger a refresh; events from any
        // other source are ignored.
        if (this._manager == source) {
            // syncExec runs the refresh on the UI thread and makes the notifying thread wait until
            // it finishes, since SWT widgets may only be touched from that thread.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    ProblemElementView.this.refreshViewer();
                }
            });
        }
    }
}
