// Stand-in for the nginx-clojure API.
package nginx.clojure.java;

import java.util.HashMap;

/**
 * Backed by a HashMap, so entry order is lost, unlike the array-backed nginx-clojure map.
 */
public class ArrayMap extends HashMap<Object, Object> {
	public static ArrayMap create(Object... keysAndValues) {
		ArrayMap map = new ArrayMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
