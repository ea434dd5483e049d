/*
 * Holds a decision problem's framework, adjustments and evaluations, and reports whether the
 * problem is complete enough to solve. The constructor subscribes this object to change events
 * from framework elements, framework domains, element domains and evaluations. Each event reruns
 * testProblemChanges, which inspects the element managers, the domain list, the element-domain
 * assignments and the evaluations. It then sends the first failing status string, or
 * VALID_PROBLEM, to the registered ProblemListeners. Solving is delegated to the framework's
 * active method through evaluateProblem.
 */
package miriro.dmp;

import java.util.LinkedList;
import java.util.List;

import miriro.dmp.adjustments.Adjustments;
import miriro.dmp.adjustments.ElementsDomains;
import miriro.dmp.adjustments.ElementsDomainsListener;
import miriro.dmp.framework.Framework;
import miriro.dmp.framework.domains.FrameworkDomains;
import miriro.dmp.framework.domains.FrameworkDomainsListener;
import miriro.dmp.framework.elements.ElementManager;
import miriro.dmp.framework.elements.FrameworkElements;
import miriro.dmp.framework.elements.FrameworkElementsListener;
import miriro.dmp.framework.elements.ProblemElement;
import miriro.dmp.framework.elements.ProblemElementType;
import miriro.dmp.framework.method.Method;
import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.domain.IDomain;

/**
 * Classe principal do modelo do problema de decisao.
 */
public class Problem implements EvaluationsListener, ElementsDomainsListener,
		FrameworkDomainsListener, FrameworkElementsListener {

	// Atributos
	private Framework _framework = new Framework();
	/**
	 * Field initializers run in textual order, so _framework must stay declared above this line
	 * and _adjustments above the next. Adjustments also reads the aggregation-operator path from
	 * the ProblemConfiguration singleton here, so the path in effect when a Problem is created is
	 * the one used.
	 */
	private Adjustments _adjustments = new Adjustments(_framework);
	private Evaluations _evaluations = new Evaluations(_framework, _adjustments);
	private List<ProblemListener> _listeners = new LinkedList<ProblemListener>();

	/**
	 * Construtor padrao.
	 */
	public Problem() {
		// Registration happens only after all fields exist; from here on a change in any of these
		// four sources recomputes the status and can notify problem listeners.
		_framework.getFrameworkElements().addFrameworkElementsListener(this);
		_framework.getFrameworkDomains().addFrameworkDomainsListener(this);
		_adjustments.getElementsDomains().addElementsDomainsListener(this);
		_evaluations.addEvaluationsListener(this);
	}

	/**
	 * Retorna a estrutura.
	 * 
	 * @return estrutura do problema.
	 */
	public Framework getFramework() {
		return _framework;
	}

	/**
	 * Retorna os ajustes.
	 * 
	 * @return ajustes do problema.
	 */
	public Adjustments getAdjustments() {
		return _adjustments;
	}

	public Evaluations getEvaluations() {
		return _evaluations;
	}

	/**
	 * Resolve o problema atual com o metodo selecionado.
	 * 
	 * @return resultado gerado pelo metodo selecionado.
	 */
	public ProblemResult evaluateProblem() {
		Method method = _framework.getFrameworkMethod().getActiveMethod();
		// The validator is applied when no method is active, before any evaluation starts; the
		// chosen method receives this whole Problem, not just the framework.
		ParameterValidator.notNull(method, "method");
		return method.evaluateProblem(this);
	}

	/**
	 * Limpa a estrutura.
	 */
	public void clearFramework() {
		_framework.clear();
	}

	/**
	 * Limpa os ajustes.
	 */
	public void clearAdjustments() {
		_adjustments.clear();
	}

	/**
	 * Limpa as avaliacoes.
	 */
	public void clearEvaluations() {
		_evaluations.clear();
	}

	/**
	 * Limpa todo o problema.
	 */
	public void clear() {
		// Clears dependents first: evaluations are built on the framework and adjustments,
		// adjustments on the framework, and the framework itself goes last.
		clearEvaluations();
		clearAdjustments();
		clearFramework();
	}

	@Override
	public void frameworkChange(Object source, String property,
			Object oldValue, Object newValue) {
		// Os elementos da estrutura foram alterados.
		testProblemChanges();
	}

	@Override
	public void frameworkDomainsChange(Object source, String property,
			Object oldValue, Object newValue) {
		// Os dominios avaliativos foram alterados.
		testProblemChanges();
	}

	@Override
	public void elementsDomainsChange(Object source, String property,
			Object oldValue, Object newValue) {
		// Os dominios de cada um dos elementos do problema foram alterados.
		testProblemChanges();
	}

	@Override
	public void evaluationsChange(Object source, String property,
			Object oldValue, Object newValue) {
		// Changes raised while evaluations are being modified for an element are ignored here, so
		// those intermediate states do not trigger a status check.
		if (!_evaluations.isInElementModify()) {
			testProblemChanges();
		}
	}
	
	private void notifyProblemChange(String property){
		// Walks the live listener list, so a listener must not add or remove listeners from inside
		// problemChange.
		for (ProblemListener listener : _listeners) {
			listener.problemChange(property);
		}
	}
	
	public void addProblemListener(ProblemListener listener){
		_listeners.add(listener);
		// The new listener receives the current status at once; it is computed with notify off, so
		// existing listeners are not called again.
		listener.problemChange(testProblemChanges(false));
	}
	
	public void removeProblemListener(ProblemListener listener){
		_listeners.remove(listener);
	}

	/**
	 * Checks run in a fixed priority and the first failure wins. ALL_IS_EMPTY is returned only
	 * when experts, alternatives, criteria and domains are all empty; otherwise the first empty
	 * one in that order is returned. Missing domain assignments come next, then incomplete
	 * evaluations. For example, with no experts but one criterion the result is EMPTY_EXPERTS,
	 * even if alternatives and domains are empty too. The status is always returned, and it is
	 * sent to listeners only when notify is true.
	 */
	public String testProblemChanges(boolean notify) {
		FrameworkElements frameworkElements = _framework.getFrameworkElements();
		ElementManager expertManager =
				frameworkElements.getElementManager(ProblemElementType.Expert);
		ElementManager alternativeManager =
				frameworkElements.getElementManager(ProblemElementType.Alternative);
		ElementManager criterionManager =
				frameworkElements.getElementManager(ProblemElementType.Criterion);
		boolean emptyExperts = false;
		boolean emptyAlternatives = false;
		boolean emptyCriteria = false;
		boolean emptyDomains = false;

		// Lista de especialistas vazia?
		if (expertManager.getAll().length == 0) {
			emptyExperts = true;
		}

		// Lista de alternativas vazia?
		if (alternativeManager.getAll().length == 0) {
			emptyAlternatives = true;
		}

		// Lista de criterios vazia?
		if (criterionManager.getAll().length == 0) {
			emptyCriteria = true;
		}

		FrameworkDomains frameworkDomains = _framework.getFrameworkDomains();
		IDomain[] domains = frameworkDomains.getAllDomains();

		// Lista de dominios vazia?
		if (domains.length == 0) {
			emptyDomains = true;
		}

		if ((emptyExperts == true) && (emptyAlternatives == true)
				&& (emptyCriteria == true) && (emptyDomains == true)) {
			if (notify){
			notifyProblemChange(ProblemListener.ALL_IS_EMPTY);
			}
			return ProblemListener.ALL_IS_EMPTY;
		} else if (emptyExperts) {
			if (notify){
			notifyProblemChange(ProblemListener.EMPTY_EXPERTS);
			}
			return ProblemListener.EMPTY_EXPERTS;
		} else if (emptyAlternatives) {
			if (notify){
			notifyProblemChange(ProblemListener.EMPTY_ALTERNATIVES);
			}
			return ProblemListener.EMPTY_ALTERNATIVES;
		} else if (emptyCriteria) {
			if (notify){
			notifyProblemChange(ProblemListener.EMPTY_CRITERIA);
			}
			return ProblemListener.EMPTY_CRITERIA;
		} else if (emptyDomains) {
			if (notify){
			notifyProblemChange(ProblemListener.EMPTY_DOMAINS);
			}
			return ProblemListener.EMPTY_DOMAINS;
		}

		ElementsDomains elementsDomains = _adjustments.getElementsDomains();

		// Cada folha deve estar dentro de um dominio.
		for (ProblemElement expert : expertManager.getAll()) {
			if (expertManager.getElementSons(expert).length == 0) {
				for (ProblemElement alternative : alternativeManager.getAll()) {
					for (ProblemElement criterion : criterionManager.getAll()) {
						if (criterionManager.getElementSons(criterion).length == 0) {
							Object[] generateDomain =
									elementsDomains.generateDomain(expert, alternative,
											criterion);
							if (generateDomain == null) {
								if (notify){
								notifyProblemChange(ProblemListener.NOT_ALL_ASSIGNMENT);
								}
								return ProblemListener.NOT_ALL_ASSIGNMENT;
							}
						}
					}
				}
			}
		}

		// Existe alguma avaliacao sem o quarto campo preenchido?
		for (Object[] evaluationValue : _evaluations.getAll()) {
			// Reached only after every leaf assignment exists; an empty evaluation list passes
			// this loop and yields VALID_PROBLEM.
			if (evaluationValue[3] == null) {
				if (notify){
				notifyProblemChange(ProblemListener.NOT_ALL_EVALUATIONS);
				}
				return ProblemListener.NOT_ALL_EVALUATIONS;
			}
		}
		if (notify){
		notifyProblemChange(ProblemListener.VALID_PROBLEM);
		}
		return ProblemListener.VALID_PROBLEM;
	}
	
	/**
	 * Form used by the change handlers; it always notifies listeners.
	 */
	public void testProblemChanges(){
		testProblemChanges(true);
	}
}
