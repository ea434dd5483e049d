package miriro.dmp;

import java.util.Iterator;
import java.util.Map;

import miriro.dmp.framework.elements.ProblemElement;
import miriro.paremetervalidator.ParameterValidator;
import miriro.valuation.Valuation;

/**
 * Resultado gerado por um metodo ao resolver o problema do modelo.
 */
public class ProblemResult {

	// Atributos
	private Map<ProblemElement, Valuation> _result;

	// Construtor
	private ProblemResult() {
	}

	/**
	 * Construtor parametrizado que recebe por parametro o mapeamento entre os
	 * elementos do problema e suas valoracoes.
	 * 
	 * @param result
	 *            mapeamento entre os elementos do problema e suas valoracoes.
	 * 
	 * @exception IllegalArgumentException
	 *                O parametro eh nulo.
	 * @exception IllegalArgumentException
	 *                O parametro contem chaves nulas.
	 */
	public ProblemResult(Map<ProblemElement, Valuation> result) {
		// Keys are checked only here. The map is stored as given, not copied, so later changes to
		// it by the caller show up in this result.
		this();
		ParameterValidator.notNull(result, "result");
		for (ProblemElement key : result.keySet()) {
			ParameterValidator.notNull(key, "problemElement");
		}
		_result = result;
	}

	/**
	 * Retorna o mapeamento entre os elementos do problema e suas valoracoes.
	 * 
	 * @return mapeamento entre os elementos do problema e suas valoracoes.
	 */
	public Map<ProblemElement, Valuation> getResult() {
		// Returns the internal map, so changes made through it alter this result.
		return _result;
	}

	/**
	 * Retorna a valoracao de um elemento specifico do problema.
	 * 
	 * @param id
	 *            identificacao do elemento specifico do problema.
	 * 
	 * @return valoracao do elemento specifico do problema. Retorna "nulo" caso
	 *         nao exista o elemento ou relacionamento no problema.
	 */
	public Valuation getElementValuation(String id) {
		// Linear scan of the keys; the first key whose id equals the argument wins. Returns null
		// if no key matches.
		Iterator<ProblemElement> iterator = _result.keySet().iterator();
		while (iterator.hasNext()) {
			ProblemElement key = iterator.next();
			if (key.getId().equals(id)) {
				return _result.get(key);
			}
		}
		return null;
	}

	/**
	 * Retorna a valoracao de um elemento specifico do problema.
	 * 
	 * @param problemElement
	 *            elemento specifico do problema.
	 * 
	 * @return valoracao do elemento specifico do problema. Retorna "nulo" caso
	 *         nao exista o elemento ou relacionamento no problema.
	 */
	public Valuation getElementValuation(ProblemElement problemElement) {
		// Null means either the element is absent or it is mapped to a null valuation.
		return _result.get(problemElement);
	}

	/**
	 * Retorna o tamanho do conjunto de resultados.
	 * 
	 * @return tamanho do conjunto de resultados.
	 */
	public int size() {
		return _result.size();
	}
}
