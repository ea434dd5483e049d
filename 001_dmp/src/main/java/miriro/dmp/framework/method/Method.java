package miriro.dmp.framework.method;

import miriro.aggregationoperator.AggregationOperatorType;
import miriro.dmp.Problem;
import miriro.dmp.ProblemResult;

/**
 * Metodo de resolucao de problemas de decisao. One instance per method is shared by every user
 * of its MethodsManager, so an instance keeps what the rating steps hand to it between calls.
 */
public abstract class Method {

	/**
	 * Retorna o nome do metodo, unico entre os metodos.
	 * 
	 * @return nome do metodo.
	 */
	public abstract String getName();

	/**
	 * Retorna a descricao do metodo.
	 * 
	 * @return descricao do metodo, nunca nula.
	 */
	public abstract String getDescription();

	/**
	 * Retorna os nomes dos passos do metodo, em ordem.
	 * 
	 * @return nomes dos passos do metodo.
	 */
	public abstract String[] getProcess();

	/**
	 * Retorna o tipo dos operadores de agregacao que o metodo usa.
	 * 
	 * @return tipo dos operadores de agregacao.
	 */
	public abstract AggregationOperatorType getOperatorType();

	/**
	 * Testa se o metodo resolve o problema.
	 * 
	 * @param problem
	 *            problema a testar.
	 * @return 0 se o metodo resolve o problema; senao o codigo do motivo.
	 */
	public abstract int test(Problem problem);

	/**
	 * Executa um passo do metodo.
	 * 
	 * @param stepName
	 *            nome do passo, um dos nomes de getProcess().
	 * @param input
	 *            entrada do passo.
	 * @return saida do passo.
	 */
	public abstract Object step(String stepName, Object input);

	/**
	 * Resolve o problema.
	 * 
	 * @param problem
	 *            problema a resolver.
	 * @return resultado de cada alternativa.
	 */
	public abstract ProblemResult evaluateProblem(Problem problem);
}
