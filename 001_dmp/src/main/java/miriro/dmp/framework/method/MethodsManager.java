package miriro.dmp.framework.method;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import miriro.packagesmanager.Activator;
import miriro.packagesmanager.PackageProperties;
import miriro.packagesmanager.PackagesManager;

/**
 * Gerenciador dos metodos. Serves the methods of the jars with "miriro-type: method" found in
 * its folder, loaded on the first query; each method is one shared instance.
 */
public class MethodsManager {

	// Constantes
	private static final String METHOD_TYPE = "method";

	// Atributos
	private String _path;
	/**
	 * Null until the first query loads the folder.
	 */
	private Map<String, Method> _methods = null;

	/**
	 * Construtor parametrizado que recebe por parametro a pasta dos metodos.
	 * 
	 * @param path
	 *            pasta dos metodos; null ou inexistente nao tem metodos.
	 */
	public MethodsManager(String path) {
		_path = path;
	}

	/**
	 * Jars that fail to load, or whose activator is not a Method, are skipped.
	 */
	private synchronized Map<String, Method> getMethods() {
		if (_methods == null) {
			_methods = new HashMap<String, Method>();
			if (_path != null) {
				PackagesManager packagesManager = Activator.getActivator().getPackagesManager();
				for (PackageProperties packageProperties : packagesManager
						.getPackageSearcher().searchPackagesByType(_path, METHOD_TYPE)) {
					try {
						Object method = packagesManager.getPackageLoader().loadPackage(
								packageProperties);
						if (method instanceof Method) {
							_methods.put(((Method) method).getName(), (Method) method);
						}
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}
		return _methods;
	}

	/**
	 * Retorna os nomes dos metodos, em ordem alfabetica.
	 * 
	 * @return nomes dos metodos.
	 */
	public String[] getMethodsNames() {
		String[] result = getMethods().keySet().toArray(new String[0]);
		Arrays.sort(result);
		return result;
	}

	/**
	 * Retorna o metodo de um nome.
	 * 
	 * @param name
	 *            nome do metodo.
	 * @return o metodo, sempre a mesma instancia; null para um nome nulo ou desconhecido.
	 */
	public Method getMethod(String name) {
		if (name == null) {
			return null;
		}
		return getMethods().get(name);
	}
}
