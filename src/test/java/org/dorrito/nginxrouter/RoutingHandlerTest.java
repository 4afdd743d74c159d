/*
 * Drives RoutingHandler through invoke, which builds a request from uri, headers and body and
 * calls a fresh handler each time. Update calls load a JSON table that later calls route by, so
 * the tests rely on the table outlasting the handler that loaded it.
 */
package org.dorrito.nginxrouter;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Map;

import nginx.clojure.java.Constants;
import nginx.clojure.java.NginxJavaRequest;

import org.junit.Test;

public class RoutingHandlerTest {
	// keys: MD5 of "acme/orders" and of "acme/blank"; C21F... is the default entry
	static final String TABLE = "{\"8A6D103A22F5A6CE17214E74CBDD58EB\":\"orders.example\",\"F4A757B7D5228A90B66226F07360ED02\":\" \","
			+ "\"C21F969B5F03D33D43E04F8F136E7682\":\"default.example\"}";

	static String invoke(String uri, String body, String tenant) throws Exception {
		NginxJavaRequest request = new NginxJavaRequest();
		request.put("uri", uri);
		// A null tenant sends no header at all, which covers the case where the lookup key is
		// absent.
		request.put("headers", tenant == null ? Map.of() : Map.of("tenantAndentityname", tenant));
		request.put("body", new ByteArrayInputStream(body.getBytes()));
		Object[] response = new RoutingHandler().invoke(request);
		// This is an identity check: any reply other than PHASE_DONE is read as the status at
		// index 0 and the body at index 2.
		if (response != Constants.PHASE_DONE)
			return response[0] + " " + response[2];
		assertEquals("https://" + request.getVariable("customhost"), request.getVariable("backend"));
		return request.getVariable("customhost");
	}

	@Test
	public void updatesTableAndRoutesByTenant() throws Exception {
		assertEquals("200 updated server details", invoke("/update", TABLE, ""));
		assertEquals("orders.example:443", invoke("/orders", "", "acme/orders"));
	}

	@Test
	public void refusesBodyThatIsNotJsonAndKeepsTable() throws Exception {
		invoke("update", TABLE, "");
		assertEquals("200 Can't able to update.Invalid data ", invoke("/update/", "not json", ""));
		assertEquals("orders.example:443", invoke("/", "", "acme/orders"));
	}

	@Test
	public void unknownOrBlankTargetFallsBackToDefaultElseNotFound() throws Exception {
		invoke("/update", TABLE, "");
		assertEquals("default.example:443", invoke("/", "", "acme/unknown"));
		assertEquals("default.example:443", invoke("/", "", "acme/blank"));
		assertEquals("default.example:443", invoke("/", "", null));
		// An empty table replaces the previous one, default entry included, so the unknown tenant
		// now gets 404.
		invoke("/update", "{}", "");
		assertEquals("404 Not found", invoke("/", "", "acme/unknown"));
	}
}
