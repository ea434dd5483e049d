/*
 * Builds an Eclipse view where the user picks an expert, alternative, criterion and domain,
 * optionally locks the choice, and adds it as a domain assignment, with existing assignments
 * listed in a table below. createPartControl lays out a six-column grid of labels, combos, a lock
 * checkbox and an Add button, then a table whose rows are Object arrays read by index (expert id,
 * alternative id, criterion id, domain, lock flag). Every combo edit revalidates the Add button,
 * and pressing Add writes through ElementsDomains.setDomain and then calls refreshView. The view
 * listens to the framework domains, the element domains and the framework elements, reruns
 * refreshView on the UI thread for each change, and unregisters all three in dispose. The model
 * objects are read from the Activator in field initializers, so a Problem must already be
 * available when the view is instantiated.
 */
package miriro.rcp.views.domainsassignment;

import miriro.dmp.Problem;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.adjustments.ElementsDomainsListener;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.Activator;
import miriro.rcp.Images;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.domainsassignment.actions.RemoveAction;
import miriro.rcp.views.domainsassignment.editings.BlockDomainEditingSupport;
import miriro.rcp.views.domainsassignment.editings.DomainEditingSupport;
import miriro.rcp.views.domainsassignment.providers.ViewContentProvider;
import miriro.valuation.domain.fuzzyset.FuzzySet;
import miriro.valuation.domain.fuzzyset.HesitantFuzzySet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Workbench view that is also a listener on three model objects, so each model notification lands
 * in one of the three change callbacks at the end of the class.
 */
public class DomainsAssignmentView extends ViewPart implements
        ElementsDomainsListener, FrameworkDomainsListener,
        FrameworkElementsListener {

    /**
     * Private abstract class used to center imagens along column labels.
     */
    private abstract class CenterImageLabelProvider extends
            OwnerDrawLabelProvider {

        /**
         * Left empty so each cell keeps the size the table already gives it; only paint does work.
         */
        @Override
        protected void measure(Event event,
                Object element) {
        }

        /**
         * Draws the subclass's image centred in the cell instead of at the default left-aligned
         * position.
         */
        @Override
        protected void paint(Event event, Object element) {

            Image img = getImage(element);

            if (img != null) {

                // event.item is cast to TableItem, so this provider only works in a table viewer;
                // event.index selects the column whose cell bounds are taken.
                Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
                Rectangle imgBounds = img.getBounds();

                // Offset equals half the cell minus half the image: for a cell at x=100, width 60
                // and a 16-pixel image, 30-8=22 gives x=122; a cell at y=20, height 18 gives
                // 9-8=1, so y=21.
                bounds.width /= 2;
                bounds.width -= imgBounds.width / 2;
                bounds.height /= 2;
                bounds.height -= imgBounds.height / 2;
                // When the image is at least as wide or tall as the cell the offset is zero or
                // negative, and the image is then drawn from the cell's left or top edge instead
                // of outside it.
                int x = bounds.width > 0 ? bounds.x + bounds.width : bounds.x;
                int y = bounds.height > 0 ? bounds.y + bounds.height : bounds.y;

                event.gc.drawImage(img, x, y);
            }

        }

        /**
         * Returning null means nothing is painted for that cell.
         */
        protected abstract Image getImage(Object element);

    }

    public static final String ID = "miriro.rcp.views.DomainsAssignmentView"; //$NON-NLS-1$

    private Table _table;
    private Combo _expertCombo;
    private Combo _alternativeCombo;
    private Combo _criterionCombo;
    private Combo _domainCombo;
    private Button _newAssignmentButton;

    private TableViewer _tableViewer;

    private TableViewerColumn _tableViewerExpertColumn;
    private TableColumn _tableExpertColumn;
    private TableViewerColumn _tableViewerAlternativeColumn;
    private TableColumn _tableAlternativeColumn;
    private TableViewerColumn _tableViewerCriterionColumn;
    private TableColumn _tableCriterionColumn;
    private TableViewerColumn _tableViewerDomainColumn;
    private TableColumn _tableDomainColumn;

    private Label _expertLabel;
    private Label _alternativeLabel;
    private Label _criterionLabel;
    private Label _domainLabel;

    /**
     * These initializers run when the view object is constructed, before createPartControl, so the
     * view keeps the model objects it found at that moment.
     */
    private Activator _activator = Activator.getDefault();
    private Problem _problem = _activator.getProblem();

    private FrameworkElements _frameworkElements = _problem.getFramework().getFrameworkElements();
    /**
     * One manager per element type; refreshElementCombo fills each combo from its manager, and the
     * Add handler and validation look selected ids up in the same manager.
     */
    private ElementManager _expertManager = _frameworkElements.getElementManager(ProblemElementType.Expert);
    private ElementManager _alternativeManager = _frameworkElements.getElementManager(ProblemElementType.Alternative);
    private ElementManager _criterionManager = _frameworkElements.getElementManager(ProblemElementType.Criterion);

    private FrameworkDomains _frameworkDomains = _problem.getFramework().getFrameworkDomains();
    /**
     * Holds the stored assignments: it feeds the table, receives setDomain from the Add button and
     * answers isBlock during validation.
     */
    private ElementsDomains _elementsDomains = _problem.getAdjustments().getElementsDomains();

    /**
     * Created in makeActions; it must exist before the menus and toolbar are filled with it.
     */
    private Action _remove;

    private Button _blockDomain;
    private TableViewerColumn _tableViewerBlockDomainColumn;
    private TableColumn _tableBlockDomainColumn;

    /**
     * Error marker on the Add button; refreshNewDomainAssignmentButton sets its text to the reason
     * the button is disabled and shows or hides it.
     */
    private ControlDecoration _newAssignmentButtonDecorator;

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {

        // The scrolled composite wraps the form so that, below the 745 by 200 minimum size set
        // further down, scroll bars appear instead of controls being squeezed.
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL
                | SWT.V_SCROLL);

        Composite container = new Composite(sc, SWT.NONE);
        GridLayout gl_container = new GridLayout(6, false);
        gl_container.marginWidth = 5;
        gl_container.verticalSpacing = 2;
        container.setLayout(gl_container);

        sc.setContent(container);

        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setMinSize(container.computeSize(745, 200));

        _expertLabel = new Label(container, SWT.NONE);
        _expertLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
        _expertLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                false, false, 1, 1));
        _expertLabel.setText(Messages.Expert);

        _alternativeLabel = new Label(container, SWT.NONE);
        _alternativeLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
        _alternativeLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                false, false, 1, 1));
        _alternativeLabel.setText(Messages.Alternative);

        _criterionLabel = new Label(container, SWT.NONE);
        _criterionLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
        _criterionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                false, false, 1, 1));
        _criterionLabel.setText(Messages.Criterion);

        _domainLabel = new Label(container, SWT.NONE);
        _domainLabel.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
        _domainLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                false, false, 1, 1));
        _domainLabel.setText(Messages.Domain);

        // Two empty labels fill the fifth and sixth cells of the first grid row, so the combos
        // start on the second row directly under their labels.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        _expertCombo = new Combo(container, SWT.NONE);
        _expertCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        _alternativeCombo = new Combo(container, SWT.NONE);
        _alternativeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                true, false, 1, 1));

        _criterionCombo = new Combo(container, SWT.NONE);
        _criterionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        _domainCombo = new Combo(container, SWT.NONE);
        _domainCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        _blockDomain = new Button(container, SWT.CHECK);
        _blockDomain.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        _blockDomain.setText(Messages.Block);
        // Stays disabled until refreshNewDomainAssignmentButton finds four valid selections on an
        // unlocked combination.
        _blockDomain.setEnabled(false);

        _newAssignmentButton = new Button(container, SWT.NONE);
        GridData gd__newAssignmentButton = new GridData(SWT.LEFT, SWT.CENTER, false,
                false, 1, 1);
        gd__newAssignmentButton.horizontalIndent = 3;
        _newAssignmentButton.setLayoutData(gd__newAssignmentButton);
        _newAssignmentButton.setText(Messages.Add);

        _newAssignmentButtonDecorator = createExceptionDecorator(_newAssignmentButton);

        _tableViewer = new TableViewer(container, SWT.BORDER
                | SWT.FULL_SELECTION | SWT.MULTI);
        _table = _tableViewer.getTable();
        // The table spans all six grid columns and takes the remaining vertical space.
        GridData gd__table = new GridData(SWT.FILL, SWT.FILL, false, true, 6, 1);
        gd__table.verticalIndent = 3;
        _table.setLayoutData(gd__table);
        _table.setHeaderVisible(true);
        _table.setLinesVisible(true);

        _tableViewer.setContentProvider(new ViewContentProvider(
                _elementsDomains));
        // The initial input is the view site; refreshTable later replaces it with the
        // ElementsDomains object so the viewer asks the content provider for rows again.
        _tableViewer.setInput(this.getViewSite());

        _tableViewerExpertColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
        _tableExpertColumn = _tableViewerExpertColumn.getColumn();
        _tableExpertColumn.setWidth(165);
        _tableExpertColumn.setImage(Images.ExpertGroup);
        _tableExpertColumn.setText(Messages.Expert);
        _tableViewerExpertColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {

                // Index 0 of each row array is the expert id; a null id means the assignment
                // applies to every expert and is shown as the all marker, matching the null the
                // Add handler passes for the first combo entry.
                String id = (String) ((Object[]) element)[0];
                return id == null ? Messages.AsteriskAll : id;

            }

        });

        _tableViewerAlternativeColumn = new TableViewerColumn(_tableViewer,
                SWT.NONE);
        _tableAlternativeColumn = _tableViewerAlternativeColumn.getColumn();
        _tableAlternativeColumn.setWidth(165);
        _tableAlternativeColumn.setText(Messages.Alternative);
        _tableAlternativeColumn.setImage(Images.Alternative);
        _tableViewerAlternativeColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {

                // Index 1 is the alternative id, with null shown as the all marker in the same
                // way.
                String id = (String) ((Object[]) element)[1];
                return id == null ? Messages.AsteriskAll : id;

            }

        });

        _tableViewerCriterionColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
        _tableCriterionColumn = _tableViewerCriterionColumn.getColumn();
        _tableCriterionColumn.setWidth(165);
        _tableCriterionColumn.setText(Messages.Criterion);
        _tableCriterionColumn.setImage(Images.Criteria);
        _tableViewerCriterionColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {

                // Index 2 is the criterion id, with null shown as the all marker.
                String id = (String) ((Object[]) element)[2];
                return id == null ? Messages.AsteriskAll : id;

            }

        });

        _tableViewerDomainColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
        _tableDomainColumn = _tableViewerDomainColumn.getColumn();
        _tableDomainColumn.setWidth(165);
        _tableDomainColumn.setText(Messages.Domain);
        _tableDomainColumn.setImage(Images.Domain);
        // The domain cell can be edited in place through DomainEditingSupport.
        _tableViewerDomainColumn.setEditingSupport(new DomainEditingSupport(
                _tableViewer));

        _tableViewerDomainColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Index 3 holds the domain object itself, not its name.
                Object domain = ((Object[]) element)[3];
                // The hesitant set test comes first, so a value passing both instanceof tests is
                // summarised as a HesitantFuzzySet; any other type falls back to toString.
                if (domain instanceof HesitantFuzzySet) {
                    return ((HesitantFuzzySet) domain).summary();
                } else if (domain instanceof FuzzySet) {
                    return ((FuzzySet) domain).summary();
                }
                return domain.toString();
            }
        });

        _tableViewerBlockDomainColumn = new TableViewerColumn(_tableViewer, SWT.NONE);
        _tableBlockDomainColumn = _tableViewerBlockDomainColumn.getColumn();
        _tableBlockDomainColumn.setWidth(60);
        _tableBlockDomainColumn.setText(Messages.Block);
        _tableBlockDomainColumn.setImage(Images.Locked);
        // The lock cell is edited through BlockDomainEditingSupport and drawn by the centring
        // provider above.
        _tableViewerBlockDomainColumn.setEditingSupport(new BlockDomainEditingSupport(_tableViewer));

        _tableViewerBlockDomainColumn.setLabelProvider(new CenterImageLabelProvider() {

            @Override
            public Image getImage(Object element) {

                // Index 4 is the lock flag; true draws the locked icon, false the unlocked one and
                // null draws nothing.
                Boolean block = (Boolean) ((Object[]) element)[4];
                if (block != null) {
                    if (block) {
                        return Images.Locked;
                    } else {
                        return Images.Unlocked;
                    }
                }
                return null;

            }

        });

        // makeActions must run before hookContextMenu and contributeToActionBars, because both add
        // _remove to menus and it would otherwise still be null.
        makeActions();
        hookContextMenu();
        hookSelectAction();
        hookCombosListener();
        hookNewAssignmentButtonAction();
        contributeToActionBars();

        // Listeners are registered only after every widget exists, since each callback calls
        // refreshView, which touches the combos, button and table.
        _frameworkDomains.addFrameworkDomainsListener(this);
        _elementsDomains.addElementsDomainsListener(this);
        _frameworkElements.addFrameworkElementsListener(this);

    }

    /**
     * Places the decoration at the control's top-left corner with the registry's standard error
     * image; the description text is set later by the validation code.
     */
    private ControlDecoration createExceptionDecorator(Control control) {

        ControlDecoration controlDecoration = new ControlDecoration(control,
                SWT.TOP | SWT.LEFT);
        FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
        controlDecoration.setImage(fieldDecoration.getImage());
        return controlDecoration;

    }

    private void hookContextMenu() {

        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // With remove-all-when-shown the menu is emptied each time it opens and rebuilt by
        // fillContextMenu through the listener below.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }

        });
        Menu menu = menuMgr.createContextMenu(_tableViewer.getControl());
        _tableViewer.getControl().setMenu(menu);
        // Registering the menu with the site lets other contributions attach to it, at the
        // additions separator added in fillContextMenu.
        getSite().registerContextMenu(menuMgr, _tableViewer);

    }

    private void contributeToActionBars() {

        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());

    }

    private void fillLocalPullDown(IMenuManager manager) {

        manager.add(_remove);

    }

    private void fillContextMenu(IMenuManager manager) {

        manager.add(_remove);
        // Marks where contributed items from elsewhere are inserted in this context menu.
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

    }

    private void fillLocalToolBar(IToolBarManager manager) {

        manager.add(_remove);

    }

    /**
     * Shared helper that sets the label, tooltip and icon of an action in one call.
     */
    private void configureAction(Action action, String text, String toolTipText,
            ImageDescriptor imageDescriptor) {

        action.setText(text);
        action.setToolTipText(toolTipText);
        action.setImageDescriptor(imageDescriptor);

    }

    private void configureActions() {

        configureAction(
                _remove,
                Messages.Remove,
                Messages.RemoveDomain,
                PlatformUI.getWorkbench()
                        .getSharedImages()
                        .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

    }

    private void makeActions() {

        _remove = new RemoveAction(_tableViewer);

        configureActions();

    }

    private void hookSelectAction() {

        // Each selection change re-enables or disables Remove depending on whether any row is
        // selected.
        _tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                refreshViewerState();
            }
        });

    }

    private void hookCombosListener() {

        // One listener is shared by all four combos, so typing or choosing in any of them re-runs
        // the Add button validation.
        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                refreshNewDomainAssignmentButton();
            }
        };

        _expertCombo.addModifyListener(listener);
        _alternativeCombo.addModifyListener(listener);
        _criterionCombo.addModifyListener(listener);
        _domainCombo.addModifyListener(listener);

    }

    private void hookNewAssignmentButtonAction() {

        _newAssignmentButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                ProblemElement expert = null;
                ProblemElement alternative = null;
                ProblemElement criterion = null;

                // Index 0 is the all entry that refreshElementCombo puts first, so it leaves the
                // element null as a wildcard; any other index looks the element up by the combo
                // text.
                if (_expertCombo.getSelectionIndex() != 0) {
                    expert = _expertManager.get(_expertCombo.getText());
                }
                if (_alternativeCombo.getSelectionIndex() != 0) {
                    alternative = _alternativeManager.get(_alternativeCombo.getText());
                }
                if (_criterionCombo.getSelectionIndex() != 0) {
                    criterion = _criterionManager.get(_criterionCombo.getText());
                }
                // The combo index is used directly on getAllDomainsNames because
                // refreshDomainCombo fills the combo from that same array; with names [A, B],
                // index 1 yields B, so the two orders must stay equal.
                String domain = _frameworkDomains.getAllDomainsNames()[_domainCombo.getSelectionIndex()];

                Boolean blockDomain = _blockDomain.getSelection();

                _elementsDomains.setDomain(expert, alternative, criterion,
                        domain, blockDomain);

                // Refreshing resets every combo to the prompt text, which also disables Add again
                // until a new full selection is made.
                refreshView();

            }
        });

    }

    /**
     * The icon is swapped together with the enabled state so toolbar and menus show the matching
     * active or greyed image.
     */
    private void enableSelectionActions() {

        _remove.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        _remove.setEnabled(true);

    }

    private void disableSelectionActions() {

        _remove.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
        _remove.setEnabled(false);

    }

    private void refreshViewerState() {

        if (!_tableViewer.getSelection().isEmpty()) {
            enableSelectionActions();
        } else {
            disableSelectionActions();
        }

    }

    private void refreshNewDomainAssignmentButton() {

        // Starts as null; it is only assigned and read inside the guard, which skips all work when
        // the button does not exist yet.
        Boolean validSelection = null;
        if (_newAssignmentButton != null) {
            // An index of -1 means no list entry is chosen, for example after setItems and the
            // prompt text, or after typing text into a combo.
            validSelection = _expertCombo.getSelectionIndex() != -1
                    && _alternativeCombo.getSelectionIndex() != -1
                    && _criterionCombo.getSelectionIndex() != -1
                    && _domainCombo.getSelectionIndex() != -1;

            if (!validSelection) {
                _blockDomain.setEnabled(false);
                _blockDomain.setSelection(false);
                _newAssignmentButtonDecorator.setDescriptionText(Messages.IllegalValues);
                _newAssignmentButtonDecorator.show();
            }
            if (validSelection) {
                _blockDomain.setEnabled(true);
                // The checkbox is cleared on every revalidation, so any combo edit drops a
                // previously ticked lock.
                _blockDomain.setSelection(false);
                ProblemElement expert = null;
                ProblemElement alternative = null;
                ProblemElement criterion = null;
                if (_expertCombo.getSelectionIndex() != 0) {
                    expert = _expertManager.get(_expertCombo.getText());
                }
                if (_alternativeCombo.getSelectionIndex() != 0) {
                    alternative = _alternativeManager.get(_alternativeCombo.getText());
                }
                if (_criterionCombo.getSelectionIndex() != 0) {
                    criterion = _criterionManager.get(_criterionCombo.getText());
                }
                // Even with four selections, Add is refused when the chosen expert, alternative
                // and criterion combination is already locked; the domain choice plays no part in
                // this check.
                validSelection = !_elementsDomains.isBlock(expert, alternative, criterion);
                if (!validSelection) {
                    _blockDomain.setEnabled(false);
                    _blockDomain.setSelection(false);
                    _newAssignmentButtonDecorator.setDescriptionText(Messages.BlockAssignment);
                    _newAssignmentButtonDecorator.show();
                }
            }
            if (validSelection) {
                _newAssignmentButtonDecorator.hide();
            }
            // After both checks the button state follows validSelection, and the decorator is
            // hidden only when it is true.
            _newAssignmentButton.setEnabled(validSelection);
        }

    }

    /**
     * Refills an element combo and leaves it with no selected entry; a null manager still gives
     * the single all entry so the combo is never empty.
     */
    private void refreshElementCombo(ElementManager elementManager,
            Combo combo) {

        if (elementManager != null) {
            if (combo != null) {
                ProblemElement[] problemElements = elementManager.getAll();
                // One extra slot for the all entry: three experts give four items, with the all
                // marker at index 0 and ids at 1 to 3, so index i maps to element i-1 as the Add
                // handler expects.
                String[] items = new String[problemElements.length + 1];
                items[0] = Messages.AsteriskAll;
                if (problemElements.length != 0) {
                    for (int i = 1; i < items.length; i++) {
                        items[i] = problemElements[i - 1].getId();
                    }
                }
                combo.setItems(items);
                // setItems drops any earlier selection and the prompt text is then shown, so
                // validation sees no selected entry and keeps Add disabled until the user picks
                // one.
                combo.setText(Messages.Select);
            }
        } else {
            if (combo != null) {
                combo.setItems(new String[]{Messages.AsteriskAll});
                combo.setText(Messages.Select);
            }
        }

    }

    /**
     * Domain names come straight from the framework domains in their own order, which the Add
     * handler relies on when indexing the same array.
     */
    private void refreshDomainCombo() {

        if (_frameworkDomains != null) {
            _domainCombo.setItems(_frameworkDomains.getAllDomainsNames());
        } else {
            if (_domainCombo != null) {
                _domainCombo.setItems(new String[0]);
            }
        }
        // Runs on both branches, so the domain combo always ends showing the prompt text.
        _domainCombo.setText(Messages.Select);
    }

    private void refreshTable() {

        if (_elementsDomains != null) {
            // Setting the input again makes the viewer rebuild all rows from the current
            // assignments.
            _tableViewer.setInput(_elementsDomains);
        }

    }

    /**
     * Combos are refilled before validation so it sees the cleared selections and disables Add;
     * the table is reloaded before the viewer state so the Remove action reflects the selection
     * left after reloading.
     */
    public void refreshView() {

        refreshElementCombo(_expertManager, _expertCombo);
        refreshElementCombo(_alternativeManager, _alternativeCombo);
        refreshElementCombo(_criterionManager, _criterionCombo);
        refreshDomainCombo();
        refreshNewDomainAssignmentButton();
        refreshTable();
        refreshViewerState();

    }

    @Override
    public void setFocus() {

    }

    /**
     * Removes the three listeners added in createPartControl, so later model changes no longer
     * call refreshView on disposed widgets.
     */
    @Override
    public void dispose() {

        _frameworkDomains.removeFrameworkDomainsListener(this);
        _elementsDomains.removeElementsDomainsListener(this);
        _frameworkElements.removeFrameworkElementsListener(this);
        super.dispose();

    }

    @Override
    public void elementsDomainsChange(Object source, String property,
            Object oldValue, Object newValue) {

        // syncExec runs refreshView on the display thread, where SWT widgets must be touched, and
        // blocks the notifying thread until the refresh finishes.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });

    }

    @Override
    public void frameworkDomainsChange(Object source, String property,
            Object oldValue, Object newValue) {

        // Same synchronous hand-off to the display thread for changes to the framework domains,
        // which feed the domain combo.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });

    }

    @Override
    public void frameworkChange(Object source, String property,
            Object oldValue, Object newValue) {

        // Same hand-off for changes to the framework elements, which feed the three element
        // combos.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });

    }

}
