package miriro.dmp.adjustments;

import miriro.aggregationoperator.Activator;
import miriro.aggregationoperator.AggregationOperator;
import miriro.aggregationoperator.AggregationOperatorsManager;
import miriro.dmp.ProblemConfiguration;
import miriro.dmp.framework.Framework;

/**
 * Ajustes que definem as preferencias do problema de decisao.
 */
public class Adjustments {

	// Atributos
	private ElementsWeights _elementsWeights = new ElementsWeights();
	private ElementsDomains _elementsDomains;
	private AggregationProcess _aggregationProcess;
	private AggregationOperatorsManager _aggregationOperatorsManager;
	private AggregationOperator _selectAggregationOperator;

	/**
	 * Construtor parametrizado que recebe por parâmetro o framework.
	 * 
	 * @param framework
	 *            Framework.
	 */
	public Adjustments(Framework framework) {
		// The domains and the aggregation process share the framework passed in. The aggregation
		// process reads the expert and criterion hierarchy while it is being built.
		_elementsDomains = new ElementsDomains(framework);
		_aggregationProcess = new AggregationProcess(framework);
		ProblemConfiguration problemConfiguration = ProblemConfiguration
				.getInstance();
		// The path is read from the configuration once, at construction. Later changes to the
		// configuration do not replace this manager.
		String path = problemConfiguration.getAggregationOperatorsPath();
		Activator operatorsActivator = Activator
				.getActivator(path);
		_aggregationOperatorsManager = operatorsActivator
				.getAggregationOperatorsManager();
		_selectAggregationOperator = null;
	}

	/**
	 * Retorna os dominios de cada elemento do problema.
	 * 
	 * @return dominios de cada elemento do problema.
	 */
	public ElementsDomains getElementsDomains() {
		return _elementsDomains;
	}

	/**
	 * Retorna as preferencias do problema.
	 * 
	 * @return preferencias do problema.
	 */
	public ElementsWeights getElementsWeights() {
		return _elementsWeights;
	}

	/**
	 * Retorna o processo de agregacao.
	 * 
	 * @return processo de agregacao.
	 */
	public AggregationProcess getAggregationProcess() {
		return _aggregationProcess;
	}

	/**
	 * Retorna o gerenciador de operadores de agregação.
	 * 
	 * @return gerenciador de operadores de agregação.
	 */
	public AggregationOperatorsManager getAggregationOperatorsManager() {
		return _aggregationOperatorsManager;
	}

	/**
	 * Seleciona o operador de agregação.
	 * 
	 * @param aggregationOperator
	 *            operador de agregação a ser usado.
	 */
	public void selectAggregationOperator(
			AggregationOperator aggregationOperator) {
		// Null is accepted and leaves no operator selected.
		_selectAggregationOperator = aggregationOperator;
	}

	/**
	 * Retorna o operador de agregacao selecionador.
	 * 
	 * @return operador de agregacao selecionador.
	 */
	public AggregationOperator getSelectAggregationOperator() {
		return _selectAggregationOperator;
	}

	/**
	 * Limpa os ajustes.
	 */
	public void clear() {
		// Resets domains, weights, the aggregation process and the selection. The operators
		// manager loaded at construction is kept.
		_elementsDomains.clear();
		_elementsWeights.clear();
		_aggregationProcess.clear();
		_selectAggregationOperator = null;
	}
}
