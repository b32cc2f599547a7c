package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): the data set, read from the plain-text
 * files stubs/data/<table>.json (each a JSON array of objects), kept in memory while the server runs.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubData {

	private static final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();

	/** The data folder: -Dstubserver.data, else stubs/data under the working folder. */
	public static File dir() {
		return new File(System.getProperty("stubserver.data", "stubs/data"));
	}

	static synchronized void load() throws Exception {
		tables.clear();
		File[] files = dir().listFiles();
		if (files == null) {
			throw new IllegalStateException("no data folder " + dir().getAbsolutePath());
		}
		for (File f : files) {
			String name = f.getName();
			if (name.endsWith(".json")) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				List<JsonObject> rows = Collections.synchronizedList(new ArrayList<JsonObject>());
				for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
					rows.add(e.getAsJsonObject());
				}
				tables.put(name.substring(0, name.length() - 5), rows);
			}
		}
	}

	/** The live rows of a table (empty when the file is missing); callers may add, change and remove. */
	public static synchronized List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = Collections.synchronizedList(new ArrayList<JsonObject>());
			tables.put(name, rows);
		}
		return rows;
	}

	/** The row whose field has the value (compared as text), or null. */
	public static JsonObject find(String table, String field, String value) {
		for (JsonObject o : new ArrayList<JsonObject>(table(table))) {
			if (value != null && o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** All rows whose field has the value (compared as text), in data order. */
	public static List<JsonObject> findAll(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : new ArrayList<JsonObject>(table(table))) {
			if (value != null && o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** Rows of a 1-based page of count rows; empty past the end. */
	public static List<JsonObject> page(List<JsonObject> rows, int page, int count) {
		int from = Math.max(0, (page - 1) * count);
		if (count <= 0 || from >= rows.size()) {
			return new ArrayList<JsonObject>();
		}
		return new ArrayList<JsonObject>(rows.subList(from, Math.min(rows.size(), from + count)));
	}

	/** A text field of a row, or null. */
	public static String text(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
	}

	/** A deep copy, so that answers may be shaped without changing the data. */
	public static JsonObject copy(JsonObject o) {
		return o.deepCopy();
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) {
			a.add(o);
		}
		return a;
	}
}
