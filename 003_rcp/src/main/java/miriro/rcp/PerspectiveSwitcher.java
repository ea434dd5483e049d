/*
 * Puts three buttons on the right side of a workbench banner that switch between the framework,
 * gathering and rating perspectives, and keeps their checked states in step with the perspective
 * that is shown. The constructor caches the problem's evaluations, element managers and element
 * domains from the activator. fillBanner must be called after it, because fillBanner builds the
 * actions, lays out the buttons and registers the object as a problem listener. Leaving the rating
 * perspective asks for confirmation and then resets the rating view. Entering it fills each
 * unevaluated cell with a NotApplicable value, after a confirmation while problemChange reports
 * that not all evaluations exist.
 */
package miriro.rcp;

import miriro.dmp.Evaluations;
import miriro.dmp.Problem;
import miriro.dmp.ProblemListener;
import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.rcp.nl.Messages;
import miriro.rcp.perspectives.FrameworkPerspective;
import miriro.rcp.perspectives.GatheringPerspective;
import miriro.rcp.perspectives.RatingPerspective;
import miriro.rcp.views.rating.RatingView;
import miriro.valuation.NotApplicable;
import miriro.valuation.domain.IDomain;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class PerspectiveSwitcher
	implements ProblemListener
{

	///////////////////////////////////////////////
	// Composites
	///////////////////////////////////////////////

	IWorkbenchWindow		_window;
	/**
	 * Banner whose right side receives _mainPanel in fillBanner.
	 */
	CBanner					_banner;
	Composite				_mainPanel;

	///////////////////////////////////////////////
	// Controls
	///////////////////////////////////////////////

	public Action			_framework, _gathering, _rating;
	/**
	 * Contribution items that turn the three actions into buttons; they are created only in
	 * fillBanner, after makeActions.
	 */
	private ActionContributionItem	_frameworkButton, _gatheringButton, _ratingButton;

	///////////////////////////////////////////////
	// Private Members
	///////////////////////////////////////////////

	private boolean				_notAllEvaluations;
	/**
	 * Evaluations of the current problem, read and completed by the rating action.
	 */
	private Evaluations			_evaluations;
	/**
	 * Managers that turn the expert, alternative and criterion ids stored in an evaluation row
	 * back into problem elements.
	 */
	private ElementManager		_expertsManager, _alternativesManager,
			_criteriaManager;
	/**
	 * Source of the domain used to build each NotApplicable value.
	 */
	private ElementsDomains		_elementsDomains;

	///////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////

	public PerspectiveSwitcher(IWorkbenchWindow window, CBanner banner)
	{
		super();
		_window = window;
		_banner = banner;
		// Starts true so the rating action asks for confirmation until problemChange reports
		// another state.
		_notAllEvaluations = true;
		
		// The activator must already hold a problem here; these references are fetched once and
		// are not refreshed later.
		Activator activator = Activator.getDefault();
		Problem problem = activator.getProblem();
		_evaluations = problem.getEvaluations();
		Framework framework = problem.getFramework();
		FrameworkElements frameworkElements = framework.getFrameworkElements();
		_expertsManager = frameworkElements
				.getElementManager(ProblemElementType.Expert);
		_alternativesManager = frameworkElements
				.getElementManager(ProblemElementType.Alternative);
		_criteriaManager = frameworkElements
				.getElementManager(ProblemElementType.Criterion);
		Adjustments adjustments = problem.getAdjustments();
		_elementsDomains = adjustments.getElementsDomains();		
	}

	///////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////

	public void fillBanner()
	{
		// The actions must exist before the contribution items below are built from them.
		makeActions();

		_mainPanel = new Composite(_banner, SWT.NONE);

		// Three columns place the three buttons side by side in one row.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 2;
		_mainPanel.setLayout(layout);

		_frameworkButton = new ActionContributionItem(_framework);
		_frameworkButton.fill(_mainPanel);
		// Forced text mode shows the label next to the image; it is set on each item after fill.
		_frameworkButton.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		_gatheringButton = new ActionContributionItem(_gathering);
		_gatheringButton.fill(_mainPanel);
		_gatheringButton.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		_ratingButton = new ActionContributionItem(_rating);
		_ratingButton.fill(_mainPanel);
		_ratingButton.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// configureAction left every action unchecked, so the framework button is marked as the
		// starting one.
		_framework.setChecked(true);
		
		_banner.setRight(_mainPanel);
		// Keeps at least 36 pixels of height for the button row on the banner's right side.
		_banner.setRightMinimumSize(new Point(1, 36));
		
		// Registered last, so problemChange cannot run before _rating has been created.
		Activator.getDefault().getProblem().addProblemListener(this);
	}

	///////////////////////////////////////////////
	// Private Methods
	///////////////////////////////////////////////

	private void configureAction(Action action, String text, String toolTipText,
			ImageDescriptor imageDescriptor)
	{
		action.setText(text);
		action.setToolTipText(toolTipText);
		action.setImageDescriptor(imageDescriptor);
		// Every action starts unchecked; fillBanner then checks only the framework action.
		action.setChecked(false);
	}

	private void configureActions()
	{
		// Tooltips are empty strings, and the images come from the shared Images constants.
		configureAction(_framework, "Framework", //$NON-NLS-1$
				"", Images.Framework); //$NON-NLS-1$
		configureAction(_gathering, "Gathering", //$NON-NLS-1$
				"", Images.Gathering); //$NON-NLS-1$
		configureAction(_rating, "Rating", "", Images.Rating); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void makeActions()
	{
		_framework = new Action()
		{
			public void run()
			{
				boolean change = true;

				// B -> Código para comprobar que hay evaluaciones que se
				// pierden.
				// Si hay evaluaciones aqui podemos preguntar con pantalla
				// emergente si quiere continuar
				String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getPerspective().getId();

				// Confirmation is asked only when the rating perspective is active; from any other
				// perspective change stays true and the switch is made at once.
				if (RatingPerspective.ID.equals(perspectiveId))
				{
					change = MessageDialog.openConfirm(PlatformUI
							.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.CancelConfirm, //$NON-NLS-1$
							Messages.AllInformationWillBeLost); //$NON-NLS-1$
				}
				// E -> Código para comprobar que hay evaluaciones que se
				// pierden.

				if (change)
				{
					try
					{
						// The rating view is looked up before the switch, while the current page
						// still holds it.
						RatingView view = (RatingView) getView(RatingView.ID);
						PlatformUI
								.getWorkbench()
								.showPerspective(
										FrameworkPerspective.ID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						// getView gives null when the rating view is not open or not created, and
						// then there is nothing to reset.
						if (view != null)
							view.resetRating(false);
						_framework.setChecked(true);
						_gathering.setChecked(false);
						_rating.setChecked(false);
					}
					catch (WorkbenchException e)
					{
						// On failure only the trace is printed; the check states are not updated.
						e.printStackTrace();
					}
				}
				else
				{
					// The user declined, so the rating perspective stays and its button remains
					// the checked one.
					_framework.setChecked(false);
					_gathering.setChecked(false);
					_rating.setChecked(true);
				}

			}
		};

		// Same flow as the framework action, but it opens the gathering perspective and checks the
		// gathering button.
		_gathering = new Action()
		{
			public void run()
			{
				boolean change = true;

				// B -> Código para comprobar que hay evaluaciones que se
				// pierden.
				// Si hay evaluaciones aqui podemos preguntar con pantalla
				// emergente si quiere continuar
				String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getPerspective().getId();

				if (RatingPerspective.ID.equals(perspectiveId))
				{
					change = MessageDialog.openConfirm(PlatformUI
							.getWorkbench().getActiveWorkbenchWindow().getShell(),
							Messages.CancelConfirm, //$NON-NLS-1$
							Messages.AllInformationWillBeLost); //$NON-NLS-1$
				}
				// E -> Código para comprobar que hay evaluaciones que se
				// pierden.

				if (change)
				{
					try
					{
						RatingView view = (RatingView) getView(RatingView.ID);
						PlatformUI
								.getWorkbench()
								.showPerspective(
										GatheringPerspective.ID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						if (view != null)
							view.resetRating(false);
						_framework.setChecked(false);
						_gathering.setChecked(true);
						_rating.setChecked(false);
					}
					catch (WorkbenchException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					_framework.setChecked(false);
					_gathering.setChecked(false);
					_rating.setChecked(true);
				}

			}
		};

		// Completes the evaluations and opens the rating perspective.
		_rating = new Action()
		{
			public void run()
			{
				try
				{
					boolean change = true;
					// With missing evaluations the user must agree to set them to not applicable
					// first.
					if (_notAllEvaluations)
					{

						change = MessageDialog
								.openConfirm(PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getShell(),
										Messages.NotAllEvaluations,
										Messages.NotAllEvaluations
												+ ". " + Messages.EstablishingRemainingEvaluationsNotApplicable); //$NON-NLS-1$
					}

					if (change)
					{
						// Asign Not Applicable to no evaluated cells
						Object[][] allEvaluations = _evaluations.getAll();
						for (Object[] evaluation : allEvaluations)
						{
							if (evaluation[3] == null)
							{
								String expertId = (String) evaluation[0];
								String alternativeId = (String) evaluation[1];
								String criterionId = (String) evaluation[2];

								ProblemElement expert = _expertsManager
										.get(expertId);
								ProblemElement alternative = _alternativesManager
										.get(alternativeId);
								ProblemElement criterion = _criteriaManager
										.get(criterionId);

								Object[] generateDomain = _elementsDomains
										.generateDomain(expert, alternative,
												criterion);
								// Index 1 of the generated array holds the domain for this expert,
								// alternative and criterion.
								IDomain domain = (IDomain) generateDomain[1];
								_evaluations.readEvaluation(expert, alternative, criterion, new NotApplicable(domain));
							}
						}
						// Called once after every empty cell is filled and before the perspective
						// switch.
						_evaluations.readingComplete();

						PlatformUI
								.getWorkbench()
								.showPerspective(
										RatingPerspective.ID, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						_framework.setChecked(false);
						_gathering.setChecked(false);
						_rating.setChecked(true);
					}
					else
					{
						// Declined: only the rating button is unchecked; the other buttons keep
						// their state.
						_rating.setChecked(false);
					}
				}
				catch (WorkbenchException e)
				{
					// If the switch throws, the NotApplicable values already read stay in the
					// evaluations.
					e.printStackTrace();
				}
			}
		};

		configureActions();
	}

	/**
	 * NOT_ALL_EVALUATIONS enables rating but keeps the confirmation. VALID_PROBLEM enables it
	 * without a dialog. Any other property clears the flag and disables rating.
	 */
	public void problemChange(String property)
	{
		if (ProblemListener.NOT_ALL_EVALUATIONS.equals(property))
		{
			_rating.setEnabled(true);
			_notAllEvaluations = true;
		}
		else
		{
			boolean state = ProblemListener.VALID_PROBLEM.equals(property);
			_notAllEvaluations = false;
			_rating.setEnabled(state);
		}
	}

	private IViewPart getView(String id)
	{
		IViewReference[] viewReferences = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getViewReferences();
		String viewId = null;

		// Linear scan of the active page's view references; the first one with a matching id wins.
		for (int i = 0; i < viewReferences.length; i++)
		{
			viewId = viewReferences[i].getId();
			if (id.equals(viewId))
				return viewReferences[i].getView(false);
		}
		// No reference on the active page has this id.
		return null;
	}
}
