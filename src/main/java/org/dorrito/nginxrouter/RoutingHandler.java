/*
 * Routes each nginx request to a backend host chosen by hashing a request header, and lets callers
 * replace the routing table at runtime. Requests to the update path send a JSON body that, if it
 * parses, replaces the shared static table. All other requests look up the hashed header in that
 * table, set the nginx variables customhost and backend, and hand control back to nginx. Because
 * the table is static, an update affects every later request this class serves.
 */
package org.dorrito.nginxrouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import nginx.clojure.MiniConstants;
import nginx.clojure.java.ArrayMap;
import nginx.clojure.java.Constants;
import nginx.clojure.java.NginxJavaRequest;
import nginx.clojure.java.NginxJavaRingHandler;

import org.json.JSONObject;

public class RoutingHandler implements NginxJavaRingHandler {

	private static final String protocol = "https://";
	/**
	 * JSON text mapping hex keys to host names, parsed again on each lookup.
	 */
	private static String redirectioninfo = "{\"207CA1F124064D2DB021B0CCC0E45F25\":\"virtualization.backend.example\",\"C21F969B5F03D33D43E04F8F136E7682\":\"adapter.backend.example\"}";

	@Override
	@SuppressWarnings({ "unchecked" })
	public Object[] invoke(Map<String, Object> request) throws IOException {
		String uri = request.get("uri").toString();
		// Only these three spellings count as an update, so a URI such as "/update/x" is routed
		// like any other.
		if (uri.equals("update") || uri.equals("/update") || uri.equals("/update/")) {
			String data = getStringFromInputStream((InputStream) request.get("body"));
			try {
				// Parsed only to validate; the received text itself is stored.
				new JSONObject(data);
				redirectioninfo = data;
			} catch (Exception e) {
				return done("Can't able to update.Invalid data ");
			}
			return done("updated server details");
		}
		
		
		Map<String, Object> headers = (Map<String, Object>) request.get("headers");
		// A missing header hashes the empty string, so the request still gets a key.
		String tenantAndentityname = (String) headers.getOrDefault("tenantAndentityname", "");
		// routing keys are the upper-case hex MD5 of the header value
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(tenantAndentityname.getBytes("UTF-8"));
			// Gives 32 hex characters, two per byte of the 16-byte digest.
			tenantAndentityname = DatatypeConverter.printHexBinary(thedigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String server = getTargetServer(tenantAndentityname);
		if(server==null)
			return notfound();
		server += ":443";
		((NginxJavaRequest) request).setVariable("customhost", server);
		String backend = protocol + server;
		((NginxJavaRequest) request).setVariable("backend", backend);
		// No response body is written here; nginx continues with the variables set.
		return Constants.PHASE_DONE;
	}
	
	
	private Object[] done (String message)
	{
		return new Object[] { MiniConstants.NGX_HTTP_OK,
				ArrayMap.create("content-type", "text/plain"), message };
	}
	
	
	
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops line endings, so a multi-line body is joined into one line.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	
	
	
	private Object[] notfound() {
		return new Object[] { MiniConstants.NGX_HTTP_NOT_FOUND,
				ArrayMap.create("content-type", "text/plain"), "Not found" };
	}

	/**
	 * A blank target counts as absent. Any parse or type error returns null, which invoke answers
	 * with 404.
	 */
	private String getTargetServer(String tenantAndentityname) {
		try {
			JSONObject json = new JSONObject(redirectioninfo);
			if (json.has(tenantAndentityname) && json.getString(tenantAndentityname) != null
					&& !json.getString(tenantAndentityname).trim().isEmpty())
				return json.getString(tenantAndentityname).trim();
			// fall back to the default entry when the key has no usable target
			else if(json.has("C21F969B5F03D33D43E04F8F136E7682"))
				return json.getString("C21F969B5F03D33D43E04F8F136E7682").trim();
			
			return null;	
				
		} catch (Exception e) {
			return null;
		}
		
	}

}
