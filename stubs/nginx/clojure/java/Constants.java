// Stand-in for the nginx-clojure API.
package nginx.clojure.java;

public class Constants {
	public static final Object[] PHASE_DONE = {};
}
