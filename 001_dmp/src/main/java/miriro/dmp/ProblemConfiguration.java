package miriro.dmp;

/**
 * Configuracoes do sistema.
 */
public class ProblemConfiguration {

	// Atributos
	private static ProblemConfiguration _instance =
			new ProblemConfiguration();
	/**
	 * Both paths stay null until set. Adjustments reads the operators path in its constructor, so
	 * the path must be set before a Problem is created for it to take effect.
	 */
	private String _aggregationOperatorsPath = null;
	private String _methodsPath = null;

	/**
	 * Construtor padrao.
	 */
	private ProblemConfiguration() {
	}

	/**
	 * Retorna a instancia de configuracoes do sistema.
	 * 
	 * @return instancia de configuracoes do sistema.
	 */
	public static ProblemConfiguration getInstance() {
		// One eagerly created instance is shared by the whole program. A setter call affects every
		// later reader.
		return _instance;
	}

	/**
	 * Seta o caminho para o arquivo de configuracoes dos operadores de
	 * agregacao.
	 * 
	 * @param aggregationOperatorsPath
	 *            caminho do arquivo de configuracoes dos operadores de
	 *            agregacao.
	 */
	public void setAggregationOperatorsPath(String aggregationOperatorsPath) {
		_aggregationOperatorsPath = aggregationOperatorsPath;
	}

	/**
	 * Retorna o caminho para o arquivo de configuracoes dos operadores de
	 * agregacao.
	 * 
	 * @return caminho do arquivo de configuracoes dos operadores de agregacao.
	 */
	public String getAggregationOperatorsPath() {
		return _aggregationOperatorsPath;
	}

	/**
	 * Seta o caminho para o arquivo de configuracoes dos metodos.
	 * 
	 * @param methodsPath
	 *            caminho do arquivo de configuracoes dos metodos.
	 */
	public void setMethodsPath(String methodsPath) {
		_methodsPath = methodsPath;
	}

	/**
	 * Retorna o caminho para o arquivo de configuracoes dos metodos.
	 * 
	 * @return caminho do arquivo de configuracoes dos metodos.
	 */
	public String getMethodsPath() {
		return _methodsPath;
	}
}
