// Stand-in for the nginx-clojure API.
package nginx.clojure.java;

import java.util.HashMap;

public class NginxJavaRequest extends HashMap<String, Object> {
	private final HashMap<String, String> variables = new HashMap<>();

	/**
	 * Any name is accepted here, while nginx-clojure needs the variable declared in the nginx
	 * configuration.
	 */
	public void setVariable(String name, String value) {
		variables.put(name, value);
	}

	public String getVariable(String name) {
		return variables.get(name);
	}
}
