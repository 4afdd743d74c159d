// Stand-in for the nginx-clojure API.
package nginx.clojure;

public class MiniConstants {
	public static final int NGX_HTTP_OK = 200;
	public static final int NGX_HTTP_NOT_FOUND = 404;
}
