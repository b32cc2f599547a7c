package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): one request and its answer.
 */

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubRequest {

	private final HttpExchange ex;
	private final Map<String, String> vars;
	private final Map<String, String> query = new HashMap<String, String>();
	private Map<String, String> form;
	private byte[] body;

	StubRequest(HttpExchange ex, Map<String, String> vars) {
		this.ex = ex;
		this.vars = vars;
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			split(raw, "&", query);
		}
	}

	public String method() {
		return ex.getRequestMethod();
	}

	public String path(String name) {
		return vars.get(name);
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	public byte[] body() throws Exception {
		if (body == null) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			body = out.toByteArray();
		}
		return body;
	}

	public String bodyText() throws Exception {
		return new String(body(), "UTF-8");
	}

	/** The body as a JSON object, or null when it is not one. */
	public JsonObject json() throws Exception {
		try {
			JsonElement e = JsonParser.parseString(bodyText());
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Query parameter, else form field, else top-level field of a JSON body; null when absent or empty. */
	public String param(String name) throws Exception {
		String v = query.get(name);
		if (v == null && ("POST".equals(method()) || "PUT".equals(method()))) {
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				if (form == null) {
					form = new HashMap<String, String>();
					split(bodyText(), "&", form);
				}
				v = form.get(name);
			} else if (type != null && type.startsWith("application/json")) {
				JsonObject o = json();
				if (o != null && o.has(name) && !o.get(name).isJsonNull()) {
					JsonElement e = o.get(name);
					v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
				}
			}
		}
		return v == null || v.isEmpty() ? null : v;
	}

	public int intParam(String name, int def) throws Exception {
		String v = param(name);
		if (v == null) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double doubleParam(String name, double def) throws Exception {
		String v = param(name);
		if (v == null) {
			return def;
		}
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** {"result":0,"total":total,key:[rows],"errorMessage":null} */
	public void ok(String key, List<JsonObject> rows, int total) throws Exception {
		JsonObject o = answer(0, total);
		JsonArray a = new JsonArray();
		for (JsonObject row : rows) {
			a.add(row);
		}
		o.add(key, a);
		send(o);
	}

	/** {"result":code,"total":0,"errorMessage":message} */
	public void fail(int code, String message) throws Exception {
		JsonObject o = answer(code, 0);
		o.addProperty("errorMessage", message);
		send(o);
	}

	/** A new answer object with result and total set, for handlers that add their own keys. */
	public static JsonObject answer(int code, int total) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("total", total);
		o.add("errorMessage", null);
		return o;
	}

	public void send(JsonObject o) throws Exception {
		String text = new GsonBuilder().serializeNulls().create().toJson(o);
		send(200, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
	}

	public void send(int status, String contentType, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		if ("HEAD".equals(method())) {
			// the length that a GET would bring
			ex.getResponseHeaders().set("Content-Length", bytes.length + "");
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void split(String raw, String sep, Map<String, String> into) {
		for (String pair : raw.split(sep)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}
}
