// Stand-in for the nginx-clojure API.
package nginx.clojure.java;

import java.io.IOException;
import java.util.Map;

public interface NginxJavaRingHandler {
	Object[] invoke(Map<String, Object> request) throws IOException;
}
