// Stand-in for nginx with the nginx-clojure module: serves a rewrite handler on 127.0.0.1.
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpServer;

import nginx.clojure.java.Constants;
import nginx.clojure.java.NginxJavaRequest;
import nginx.clojure.java.NginxJavaRingHandler;

public class Nginx {
	public static void main(String[] args) throws Exception {
		// The port and handler class come from the command-line arguments here, where nginx with
		// nginx-clojure takes them from its configuration.
		NginxJavaRingHandler handler = (NginxJavaRingHandler) Class.forName(args[1]).getConstructor().newInstance();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			NginxJavaRequest request = new NginxJavaRequest();
			Map<String, Object> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
			request.put("uri", exchange.getRequestURI().getPath());
			request.put("headers", headers);
			request.put("body", exchange.getRequestBody());
			Object[] response = handler.invoke(request);
			if (response == Constants.PHASE_DONE) // nginx would proxy to $backend; show where
				response = new Object[] { 200, Map.of(), "backend=" + request.getVariable("backend")
						+ " customhost=" + request.getVariable("customhost") + "\n" };
			((Map<?, ?>) response[1]).forEach((name, value) -> exchange.getResponseHeaders().set("" + name, "" + value));
			byte[] body = response[2].toString().getBytes();
			exchange.sendResponseHeaders((Integer) response[0], body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
