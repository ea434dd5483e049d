package miriro.dmp.framework.method;

import java.util.HashMap;
import java.util.Map;

import miriro.dmp.ProblemConfiguration;

/**
 * Metodos do problema: the methods manager of the configured methods folder and the method that
 * solves the problem.
 */
public class FrameworkMethod {

	/**
	 * One manager per folder, shared by every Problem, so methods are loaded once and keep their
	 * state. The null key holds the manager of no folder.
	 */
	private static Map<String, MethodsManager> _methodsManagers = new HashMap<String, MethodsManager>();

	// Atributos
	private MethodsManager _methodsManager;
	private Method _activeMethod = null;

	/**
	 * Construtor padrao. The methods path is read from the configuration once, here.
	 */
	public FrameworkMethod() {
		String path = ProblemConfiguration.getInstance().getMethodsPath();
		synchronized (_methodsManagers) {
			_methodsManager = _methodsManagers.get(path);
			if (_methodsManager == null) {
				_methodsManager = new MethodsManager(path);
				_methodsManagers.put(path, _methodsManager);
			}
		}
	}

	/**
	 * Retorna o gerenciador de metodos.
	 * 
	 * @return gerenciador de metodos.
	 */
	public MethodsManager getMethodsManager() {
		return _methodsManager;
	}

	/**
	 * Retorna o metodo ativo.
	 * 
	 * @return metodo ativo, ou null se nao houver.
	 */
	public Method getActiveMethod() {
		return _activeMethod;
	}

	/**
	 * Seleciona o metodo ativo.
	 * 
	 * @param method
	 *            metodo que resolve o problema; null nao seleciona nenhum.
	 */
	public void setActiveMethod(Method method) {
		_activeMethod = method;
	}
}
