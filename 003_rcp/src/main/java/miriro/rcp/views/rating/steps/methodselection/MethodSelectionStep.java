/*
 * Provides the rating view's first step, a combo of method names that drives the rest of the step
 * list. Each change in the combo tests the chosen method against the problem and sets completion
 * from the test code. It then calls notifyNewSelection, which removes every step after the first
 * from the view's list. That method appends a new inactive step for each recognised process name
 * of the method, adds an AnalizeStep unless the method is one of four named ones, and shows the
 * step names and a warning for the code. _selectedMethod is shared by the combo listener,
 * modifySelectedMethod and getSelectedMethod.
 */
package miriro.rcp.views.rating.steps.methodselection;

import java.util.List;

import miriro.dmp.framework.method.Method;
import miriro.rcp.nl.Messages;
import miriro.rcp.views.rating.RatingView;
import miriro.rcp.views.rating.steps.Step;
import miriro.rcp.views.rating.steps.aggregationprocess.AggregationProcessStep;
import miriro.rcp.views.rating.steps.analize.AnalizeStep;
import miriro.rcp.views.rating.steps.calculaterepresentation.CalculateRepresentationStep;
import miriro.rcp.views.rating.steps.classifyoil.ClassifyOilStep;
import miriro.rcp.views.rating.steps.generatelh.GenerateLHStep;
import miriro.rcp.views.rating.steps.generateunificationdomain.GenerateUnificationDomainStep;
import miriro.rcp.views.rating.steps.selectblts.SelectBLTSStep;
import miriro.rcp.views.rating.steps.selectresultsdomain.SelectResultsDomainStep;
import miriro.rcp.views.rating.steps.selectresultsdomain.SelectUnifiedDomainStep;
import miriro.rcp.views.rating.steps.sensitivityanalysis.SensitivityAnalysisStep;
import miriro.rcp.views.rating.steps.unificateassessments.RankStep;
import miriro.rcp.views.rating.steps.unification.UnificationStep;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MethodSelectionStep extends Step {

	private static final String DESCRIPTION = Messages.MethodSelectionForDecisionMakingProblem;
	private Combo _methodsCombo;
	/**
	 * Name of the chosen method, or null. The listener compares it with the combo text to detect a
	 * change.
	 */
	private String _selectedMethod = null;
	private Text _stepsText;
	private Text _descriptionText;
	/**
	 * Code from Method.test for the current choice. Zero completes the step, and codes 1 to 15
	 * select a warning message in notifyNewSelection.
	 */
	private int _testCode;
	private Label _warningLabel;
	private CTabFolder _container;

	private MethodSelectionStep() {
		super(Messages.MethodSelection, DESCRIPTION);
	}

	public MethodSelectionStep(final RatingView viewPart, CTabFolder container) {
		this();
		_viewPart = viewPart;
		_container = container;
	}

	public void create() {
		// The step is reused after a reset, whose new combo shows no method.
		_selectedMethod = null;
		createPanel(_viewPart, _container, 2);
		GridLayout layout = (GridLayout) _panel.getLayout();
		layout.marginLeft = 20;
		layout.marginRight = 15;
		layout.marginBottom = 15;
		layout.marginTop = 20;
		
		Label selectedMethodLabel = new Label(_panel, SWT.NONE);
		selectedMethodLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		selectedMethodLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		selectedMethodLabel.setText(Messages.AvailableMethods);
		_methodsCombo = new Combo(_panel, SWT.BORDER);
		_methodsCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		_methodsCombo.setItems(_methodsManager.getMethodsNames());
		// The prompt text matches no item, so the selection index stays -1. The listener is added
		// afterwards, so this call does not run it.
		_methodsCombo.setText(Messages.Select);
		
		_methodsCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
						// The combo is editable (no READ_ONLY), so typed text that matches no item
						// gives index -1 and counts as no selection.
						boolean selection = _methodsCombo.getSelectionIndex()!=-1;
						boolean notify = false;
						
						if (selection) {
							String selectedMethod = _methodsCombo.getText();
							if (!selectedMethod.equals(_selectedMethod)) {
								_selectedMethod = selectedMethod;
								notify = true;
							}
						} else if (_selectedMethod != null) {
							_descriptionText.setText("");
							_stepsText.setText("");
							_warningLabel.setText("");
							_selectedMethod = null;
							notify = true;
						}
						
						// Every branch below sets notify, so notifyNewSelection runs on each
						// modify event, even when the same method is chosen again. The test also
						// reruns each time.
						if (selection) {
							_testCode = getSelectedMethod().test(_problem);
							if (_testCode == 0) {
								_completed = true;
								notify = true;
							} else {
								_completed = false;
								notify = true;
							}
							
						} else {
							// Here selection is false, so the step becomes incomplete.
							_completed = selection;
							notify = true;
						}

						if (notify) notifyNewSelection();
			}
		});
		
		Label descriptionLabel = new Label(_panel, SWT.NONE);
		descriptionLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		descriptionLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		descriptionLabel.setText(Messages.MethodDescription);
		
		Label stepsLabel = new Label(_panel, SWT.NONE);
		stepsLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		stepsLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		stepsLabel.setText(Messages.MethodSteps);
		
		_descriptionText = new Text(_panel, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
		GridData gridData = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		gridData.verticalIndent=-15;
		gridData.widthHint = 400;
		_descriptionText.setLayoutData(gridData);

		_stepsText = new Text(_panel, SWT.READ_ONLY | SWT.MULTI | SWT.BORDER);
		gridData = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
		gridData.verticalIndent=-15;
		gridData.widthHint = 400;
		_stepsText.setLayoutData(gridData);
		
		_warningLabel = new Label(_panel, SWT.NONE);
		_warningLabel.setFont(SWTResourceManager.getFont("Cantarell", 10, SWT.BOLD));
		_warningLabel.setForeground(_panel.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The warning spans both grid columns, below the description and steps texts.
		_warningLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
	}
	
	/**
	 * Rebuilds the view's step list after a change of method. Steps are removed from the end until
	 * only the first remains. A step with a panel is disposed together with the tab item at the
	 * same index, which relies on tab positions matching list positions. A step without a panel is
	 * only removed from the list.
	 */
	private void notifyNewSelection() {
		List<Step> steps = _viewPart.getSteps();
		while (steps.size() > 1) {
			int pos =  steps.size()-1;
			if (steps.get(pos).getPanel() != null) {
				steps.remove(pos).dispose();
				_tabItem.getParent().getItem(pos).dispose();
			}
			else {
				steps.remove(pos);
				continue;
			}
		}
		
		// When there is no method, the texts are left alone and only the view state is refreshed.
		Method method = getSelectedMethod();
		if (method != null) {	
			_descriptionText.setText(method.getDescription());
			
			StringBuilder stepText = new StringBuilder("");
			// Names that match no branch get no step and are left out of the listed steps. Both
			// "Unificate assessments" and "Selection process" create a RankStep. Each new step is
			// built on the tab folder that holds this panel and starts inactive.
			for (String processStep : method.getProcess()) {
				if ("Select BLTS".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new SelectBLTSStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Generate unification domain".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new GenerateUnificationDomainStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Select results domain".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new SelectResultsDomainStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Select unified domain".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new SelectUnifiedDomainStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Unification".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new UnificationStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Aggregation process".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new AggregationProcessStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Calculate representation".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new CalculateRepresentationStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Generate LH".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new GenerateLHStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				} else if ("Clasificate oil".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new ClassifyOilStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);	
				} else if ("Unificate assessments".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new RankStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);	
				} else if ("Selection process".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new RankStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);	
				} else if ("Sensitivity analysis".equals(processStep)) {
					stepText.append(processStep+"\n");
					steps.add(new SensitivityAnalysisStep(_viewPart, (CTabFolder) _panel.getParent()));
					steps.get(steps.size()-1).setActive(false);
				}
			}		
			// For example, a method whose process is "Select BLTS" then "Aggregation process", and
			// whose name is not one of these four, gives [this, SelectBLTSStep,
			// AggregationProcessStep, AnalizeStep]. Its listed text is "Select BLTS\nAggregation
			// process\n".
			if (!(method.getName().equals("Nuclear safeguards evaluation") || method.getName().equals("Technopark") || method.getName().equals("TOPSIS HFLTS") || method.getName().equals("TOPSIS HFLTSC"))) {
				steps.add(new AnalizeStep(_viewPart, (CTabFolder) _panel.getParent()));
				steps.get(steps.size()-1).setActive(false);
			}
			_stepsText.setText(stepText.toString());
			
			String text = "";
			// Uses the code stored by the last listener run. Zero, or any code outside 1 to 15,
			// leaves the text empty, which clears an earlier warning.
			switch (_testCode) {
			case 1:
				text = Messages.MethodIsNotApplicable;
				break;
			case 2:
				text = Messages.NullProblem;
				break;
			case 3:
				text = Messages.NotSetAllAssignments;
				break;
			case 4:
				text = Messages.EvaluationsInDifferentDomains;
				break;
			case 5:
				text = Messages.EvaluationsInNotNumericDomains;
				break;
			case 6:
				text = Messages.NotAllowedMoreThanOneExpert;
				break;
			case 7:
				text = Messages.EvaluationsInNotHesitantDomains;
				break;
			case 8:
				text = Messages.EvaluationsInNotLinguisticDomains;
				break;
			case 9:
				text = Messages.EvaluationsInNotUnbalancedDomain;
				break;
			case 10:
				text = Messages.NotAllowedExpertsGroups;
				break;
			case 11:
				text = Messages.InvalidCriteria;
				break;
			case 12:
				text = Messages.NoExistsMethodThatSolveTheProblem;
				break;
			case 13:
				text = Messages.EvaluationsInNotBLTSDomains;
				break;
			case 14:
				text = Messages.EvaluationsInDifferentDomainsWithTheSameCardinality;
				break;
			case 15:
				text = Messages.ImpossibleToBuildLinguisticHierarchyTakingTheDomainsUsed;
			break;
			}
			_warningLabel.setText(text);
			// Re-lays out the panel so the grid adjusts to the new description, steps and warning
			// text.
			_panel.layout();
		}
		// Runs whether or not a method was found, so the view state is refreshed after every
		// rebuild.
		_viewPart.modifyState();
	}

	
	/**
	 * Sets the chosen name directly. The combo, the test code and the step list are left
	 * unchanged.
	 */
	public void modifySelectedMethod(String selectedMethod) {
		_selectedMethod = selectedMethod;
		_viewPart.modifyState();
	}

	/**
	 * Looks the method up by the current _selectedMethod through the framework method's manager,
	 * so the result follows every change to that field.
	 */
	public Method getSelectedMethod() {
		return _frameworkMethod.getMethodsManager().getMethod(_selectedMethod);
	}


	/**
	 * Nothing is reset here; the selection is reset only in create().
	 */
	public void clear() {
	}

	/**
	 * Only re-lays out the panel. This step runs no method step when activated.
	 */
	public void activate() {
		_panel.layout();
	}
}
