/*
 * Runs the rating wizard inside an Eclipse view: a tab folder holds one tab per step, and a footer
 * holds back, next and reset buttons, the selected method's name and an "active/total" step
 * counter. _steps keeps the steps in wizard order, starting with the method-selection step. The
 * buttons and tab clicks clear the active flag of the current step, set it on another, and then
 * call modifyState. modifyState recomputes the buttons and labels and creates the next step's
 * panel when it is first needed. Reset disposes every tab and step panel and starts again from the
 * method-selection step.
 */
package miriro.rcp.views.rating;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.framework.method.Method;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.methodselection.MethodSelectionStep;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * RatingView class of the application.
 */
public class RatingView extends ViewPart {

	public static final String ID = "miriro.rcp.views.rating.RatingView";

	private Composite _ratingEditorPanel;
	private Composite _ratingEditorFooter;
	private Composite _ratingEditorContainer;
	private Composite _buttonsBar;
	/**
	 * Wizard steps in order; modifyState casts index 0 to MethodSelectionStep, and the tab
	 * listener assumes a step's tab index equals its index here.
	 */
	private List<Step> _steps;
	private Button _backButton;
	private Button _nextButton;
	private Button _resetButton;
	private Label _methodName;
	private Label _stepValue;
	/**
	 * Refreshed from the first step on every modifyState call; null while no method is selected.
	 */
	private Method _method;
	private CTabFolder _tabFolder;
	private Composite _parent;
	/**
	 * Kept across resets, so the tab folder and its selection listener are built only on the first
	 * call of createMethodSelectionStep.
	 */
	private MethodSelectionStep _step = null;

	/**
	 * The constructor.
	 */
	public RatingView() {
		_steps = new LinkedList<Step>();
		_method = null;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Stored before building, because createRatingEditorPanel must create
		// _ratingEditorContainer before createMethodSelectionStep can place the tab folder inside
		// it.
		this._parent = parent;
		this.createRatingEditorPanel();
		this.createMethodSelectionStep();
	}

	/**
	 * Method to create the rating editor view.
	 */
	private void createRatingEditorPanel() {
		this._ratingEditorPanel = new Composite(this._parent, SWT.BORDER);
		GridLayout ratingEditorPanelLayout = new GridLayout(1, false);
		ratingEditorPanelLayout.marginRight = 0;
		ratingEditorPanelLayout.verticalSpacing = 0;
		ratingEditorPanelLayout.marginWidth = 0;
		ratingEditorPanelLayout.marginHeight = 0;
		ratingEditorPanelLayout.horizontalSpacing = 0;
		this._ratingEditorPanel.setLayout(ratingEditorPanelLayout);

		this._ratingEditorContainer = new Composite(this._ratingEditorPanel, SWT.NONE);
		this._ratingEditorContainer.setLayout(new GridLayout(1, false));
		this._ratingEditorContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		this._ratingEditorFooter = new Composite(this._ratingEditorPanel, SWT.NONE);
		this._ratingEditorFooter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Four columns hold the method caption, method name, step caption and counter; the button
		// bar and separator span all four.
		GridLayout ratingEditorFooterLayout = new GridLayout(4, false);
		ratingEditorFooterLayout.marginRight = 0;
		ratingEditorFooterLayout.verticalSpacing = 0;
		ratingEditorFooterLayout.marginWidth = 0;
		ratingEditorFooterLayout.marginHeight = 0;
		ratingEditorFooterLayout.horizontalSpacing = 0;
		this._ratingEditorFooter.setLayout(ratingEditorFooterLayout);

		this._buttonsBar = new Composite(this._ratingEditorFooter, SWT.NONE);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 4, 1);
		this._buttonsBar.setLayoutData(gridData);
		// Equal-width columns, so the width hint set on the back button also sizes next and reset.
		this._buttonsBar.setLayout(new GridLayout(3, true));

		this._backButton = new Button(this._buttonsBar, SWT.PUSH);
		GridData gd_backButton = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_backButton.widthHint = 100;
		this._backButton.setLayoutData(gd_backButton);
		this._backButton.setText(Messages.ArrowBack);
		this._backButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RatingView.this.getPreviousStep();
			}
		});

		this._nextButton = new Button(this._buttonsBar, SWT.PUSH);
		this._nextButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this._nextButton.setText(Messages.ArrowNext);
		this._nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RatingView.this.getNextStep();
			}
		});

		this._resetButton = new Button(this._buttonsBar, SWT.PUSH);
		this._resetButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this._resetButton.setText(Messages.Reset);
		this._resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RatingView.this.resetRating(true);
			}
		});

		Label separator = new Label(this._ratingEditorFooter, SWT.SEPARATOR | SWT.HORIZONTAL);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gridData.verticalIndent = 5;
		separator.setLayoutData(gridData);

		Label method = new Label(this._ratingEditorFooter, SWT.NONE);
		method.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));
		method.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		method.setText(Messages.MethodColonSpace);

		this._methodName = new Label(this._ratingEditorFooter, SWT.NONE);
		this._methodName.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1));
		this._methodName.setText(Messages.Unselected);

		Label step = new Label(this._ratingEditorFooter, SWT.NONE);
		step.setLayoutData(new GridData(SWT.RIGHT, SWT.LEFT, true, false, 1, 1));
		step.setFont(SWTResourceManager.getFont("Cantarell", 11, SWT.BOLD));
		step.setText(Messages.StepColonSpace);

		this._stepValue = new Label(this._ratingEditorFooter, SWT.NONE);
		this._stepValue.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false, 1, 1));
		// Placeholder until modifyState writes the real counter.
		this._stepValue.setText("0/0");
	}

	/**
	 * Method to create a MethodSelection step.
	 */
	private void createMethodSelectionStep() {
		// Skipped after a reset, when the existing tab folder and step object are reused.
		if (this._step == null) {
			this._tabFolder = new CTabFolder(this._ratingEditorContainer, SWT.BORDER | SWT.V_SCROLL);
			this._tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
			this._step = new MethodSelectionStep(this, this._tabFolder);
			this._tabFolder.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The selected tab index is used directly as the index into _steps.
					int newPos = ((CTabFolder) e.getSource()).getSelectionIndex();
					// The old step is cleared first; setActive(true) on the new step then selects
					// its tab and calls its activate hook.
					RatingView.this._steps.get(RatingView.this.findActivePos()).setActive(false);
					RatingView.this._steps.get(newPos).setActive(true);
					RatingView.this.modifyState();
				}
			});
			Display display = Display.getCurrent();
			this._tabFolder.setSelectionBackground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			this._tabFolder.layout();
		}
		// Runs on every call, so after a reset the reused step builds a new panel; setActive needs
		// that panel because it reads the panel's parent tab folder.
		this._step.create();
		this._step.setActive(true);
		this._steps.add(this._step);
		this.modifyState();
	}

	/**
	 * Method to activate/deactivate next and back buttons.
	 */
	public void modifyState() {
		// Both buttons start disabled and are enabled again only when the checks below allow it.
		int stepsSize = this._steps.size();
		this._backButton.setEnabled(false);
		this._nextButton.setEnabled(false);
		int activePos = 0;
		boolean find = false;
		// Same linear scan as findActivePos; it stops at the first step flagged active.
		while (!find && activePos < stepsSize)
			if (this._steps.get(activePos).isActive())
				find = true;
			else
				activePos++;
		if (stepsSize > 0) {
			// The method name always comes from the first step, whichever step is active.
			this._method = ((MethodSelectionStep) this._steps.get(0)).getSelectedMethod();
			String methodName;
			if (this._method == null)
				methodName = Messages.Unselected;
			else
				methodName = this._method.getName();
			// Relays out the footer only when the text changes, since a name of a different length
			// may need a different width.
			if (!methodName.equals(this._methodName.getText())) {
				this._methodName.setText(methodName);
				this._methodName.getParent().layout();
			}
		} else
			this._stepValue.setText("0/0");
		if (find) {
			// With the second of three steps active, activePos is 1, so the counter reads "2/3".
			this._stepValue.setText((activePos + 1) + "/" + stepsSize);
			// Next is enabled only when the active step is completed and a later step exists; the
			// last step never enables it.
			if (this._steps.get(activePos).isCompleted()) {
				if (activePos + 1 < stepsSize) {
					this._nextButton.setEnabled(true);
					// The next step's panel is built as soon as the current step is complete, so
					// its tab already exists before the user moves to it.
					if (this._steps.get(activePos + 1).getPanel() == null)
						this._steps.get(activePos + 1).create();
				} else
					this._nextButton.setEnabled(false);
			}
			// Back is enabled on any step except the first.
			if (activePos > 0)
				this._backButton.setEnabled(true);
		} else
			this._stepValue.setText("0/" + stepsSize);
	}

	/**
	 * Method to find the active step.
	 * 
	 * @return active position
	 */
	private int findActivePos() {
		int stepsSize = this._steps.size();
		int activePos = 0;
		boolean find = false;
		while (!find && activePos < stepsSize)
			if (this._steps.get(activePos).isActive())
				find = true;
			else
				activePos++;
		// Returns -1 when no step is flagged active.
		if (find)
			return activePos;
		else
			return -1;
	}

	/**
	 * Method to get the previous step.
	 */
	private void getPreviousStep() {
		// Back is enabled only when activePos is above 0, so pos - 1 is a valid index when this
		// runs from the button.
		int pos = this.findActivePos();
		this._steps.get(pos).setActive(false);
		this._steps.get(pos - 1).setActive(true);
		this.modifyState();
	}

	/**
	 * Method to get the next step.
	 */
	private void getNextStep() {
		int pos = this.findActivePos();
		this._steps.get(pos).setActive(false);
		// The panel must exist before setActive, which reads its parent tab folder.
		if (this._steps.get(pos + 1).getPanel() == null)
			this._steps.get(pos + 1).create();
		this._steps.get(pos + 1).setActive(true);
		this.modifyState();
	}

	/**
	 * Method to get the steps of the method wizard.
	 * 
	 * @return steps
	 */
	public List<Step> getSteps() {
		return this._steps;
	}

	/**
	 * Method to get the selected method.
	 * 
	 * @return method
	 */
	public Method getMethod() {
		return this._method;
	}

	/**
	 * Method to reset the rating wizard.
	 * 
	 * @param confirm
	 *            whether to ask the user for confirmation
	 */
	public void resetRating(boolean confirm) {
		boolean reset = true;
		// Without confirmation, as when called with false, the reset proceeds at once.
		if (confirm)
			reset = MessageDialog.openConfirm(this.getSite().getShell(), Messages.CancelConfirm,
					Messages.AllInformationWillBeLost);
		if (reset) {
			// Tab items are disposed first, then every step that still has a panel; steps whose
			// panel was never built are skipped.
			for (CTabItem tabItem : this._tabFolder.getItems())
				tabItem.dispose();
			for (Step step : this._steps)
				if (step.getPanel() != null)
					step.dispose();
			// A fresh list replaces the old one; createMethodSelectionStep then adds the reused
			// first step back as the only entry.
			this._steps = new LinkedList<Step>();
			this.createMethodSelectionStep();
		}
	}

	/**
	 * Method to clear the next step.
	 * 
	 * @param step
	 *            current step
	 */
	public void clearNextStep(Step step) {
		// The flag is set when the loop reaches the given step and cleared after one use, so only
		// the step right after it is cleared; nothing is cleared if that step is last or absent.
		boolean find = false;
		for (Step auxStep : this._steps) {
			if (find) {
				auxStep.clear();
				find = false;
			}
			if (step == auxStep)
				find = true;
		}
	}

	/* Override methods */
	@Override
	public void setFocus() {
	}

}
