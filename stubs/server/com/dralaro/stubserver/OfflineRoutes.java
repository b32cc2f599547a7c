package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): a site's offline data. For every
 * stubs/data/offline/<site>.json it builds, at server start, the package the app downloads and unpacks
 * into .JqData/<site>/:
 *   data.db          SQLite (made with sqlite-jdbc from offline/schema.sql and the rows of <site>.json)
 *   image/<file_name of table image>           placeholder PNGs
 *   map/<site>_{25|50|100}_<x>_<y>.png         256-pixel tiles of the map at a quarter, half and full size
 *   audio/<file_name of tables audio and cross_audio>   short silent MP3s
 *   backgroundAudioes/<id>.mp3, briefAudioes/<id>.mp3  the audios of the index, also served one by one
 * and serves the download index (version, hosts, data url, background and brief audios), the zip and the
 * audios, which the app downloads to backgroundAudioes/<id>.mp3 and briefAudioes/<id>.mp3.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class OfflineRoutes {

	/** The three hosts the app names; the index lists them as host1..3. */
	private static final String[] HOSTS = { "https://api.tourguide.example:40405", "https://api.guide-service.example:40405",
			"https://api.tour-guide.example:40405" };

	private static final Map<String, JsonObject> sites = new HashMap<String, JsonObject>();
	private static final Map<String, byte[]> zips = new HashMap<String, byte[]>();

	static void register() throws Exception {
		sites.clear();
		zips.clear();
		File dir = new File(StubData.dir(), "offline");
		String schema = new String(Files.readAllBytes(new File(dir, "schema.sql").toPath()), StandardCharsets.UTF_8);
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().endsWith(".json")) {
				JsonObject site = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
						.getAsJsonObject();
				sites.put(site.get("site").getAsString(), site);
				zips.put(site.get("site").getAsString(), zip(site, schema));
			}
		}

		StubServer.get("/1/app/{site}/dldata", r -> {
			JsonObject site = sites.get(r.path("site"));
			if (site == null) {
				r.fail(1, "该景区没有离线数据");
				return;
			}
			String name = r.path("site");
			JsonObject info = new JsonObject();
			info.add("version", site.get("version"));
			info.addProperty("host1", HOSTS[0]);
			info.addProperty("host2", HOSTS[1]);
			info.addProperty("host3", HOSTS[2]);
			info.addProperty("dataUrl", "/1/dldata/" + name + ".zip");
			info.add("backgroundAudioes", audios(site.getAsJsonArray("backgroundAudioes"), name, "backgroundAudioes"));
			info.add("briefAudioes", audios(site.getAsJsonArray("briefAudioes"), name, "briefAudioes"));
			JsonObject o = StubRequest.answer(0, 1);
			o.add("dldata", info);
			r.send(o);
		});
		StubServer.get("/1/dldata/{file}", r -> {
			byte[] zip = zips.get(r.path("file").replaceAll("\\.zip$", ""));
			if (zip == null) {
				r.send(404, "text/plain", "no package".getBytes("UTF-8"));
				return;
			}
			r.send(200, "application/zip", zip);
		});
		StubServer.get("/1/dldata/{site}/{kind}/{file}", r -> {
			if (!sites.containsKey(r.path("site")) || !r.path("file").endsWith(".mp3")) {
				r.send(404, "text/plain", "no audio".getBytes("UTF-8"));
				return;
			}
			r.send(200, "audio/mpeg", mp3(2));
		});
	}

	private static JsonArray audios(JsonArray list, String site, String kind) {
		JsonArray a = new JsonArray();
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			o.addProperty("url", HOSTS[0] + "/1/dldata/" + site + "/" + kind + "/" + o.get("id").getAsString() + ".mp3");
			a.add(o);
		}
		return a;
	}

	/** The site's package: data.db, image/, map/, audio/. */
	private static byte[] zip(JsonObject site, String schema) throws Exception {
		String name = site.get("site").getAsString();
		JsonObject tables = site.getAsJsonObject("tables");
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		entries.put("data.db", database(tables, schema));
		entries.put("image/", null);
		for (JsonElement e : tables.getAsJsonArray("image")) {
			String file = e.getAsJsonObject().get("file_name").getAsString();
			entries.put("image/" + file, ContentRoutes.png(file, 480));
		}
		entries.put("map/", null);
		int w = site.get("mapWidth").getAsInt(), h = site.get("mapHeight").getAsInt();
		for (int scale : new int[] { 25, 50, 100 }) {
			int sw = w * scale / 100, sh = h * scale / 100;
			for (int x = 0; x * 256 < sw; x++) {
				for (int y = 0; y * 256 < sh; y++) {
					entries.put("map/" + name + "_" + scale + "_" + x + "_" + y + ".png", tile(x, y));
				}
			}
		}
		entries.put("audio/", null);
		for (String t : new String[] { "audio", "cross_audio" }) {
			for (JsonElement e : tables.getAsJsonArray(t)) {
				entries.put("audio/" + e.getAsJsonObject().get("file_name").getAsString(), mp3(2));
			}
		}
		// the audios the index lists, under the names the app saves them as
		for (String kind : new String[] { "backgroundAudioes", "briefAudioes" }) {
			entries.put(kind + "/", null);
			for (JsonElement e : site.getAsJsonArray(kind)) {
				entries.put(kind + "/" + e.getAsJsonObject().get("id").getAsString() + ".mp3", mp3(2));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				if (e.getValue() != null) {
					z.write(e.getValue());
				}
				z.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** data.db from the schema and the rows, every value inserted as a parameter. */
	private static byte[] database(JsonObject tables, String schema) throws Exception {
		File db = File.createTempFile("stub-data", ".db");
		try {
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
				try (Statement s = c.createStatement()) {
					for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";")) {
						if (!sql.trim().isEmpty()) {
							s.execute(sql);
						}
					}
				}
				for (Map.Entry<String, JsonElement> t : tables.entrySet()) {
					for (JsonElement e : t.getValue().getAsJsonArray()) {
						JsonObject row = e.getAsJsonObject();
						StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
						for (String col : row.keySet()) {
							cols.append(cols.length() == 0 ? "" : ",").append(col);
							marks.append(marks.length() == 0 ? "?" : ",?");
						}
						try (PreparedStatement p = c.prepareStatement("INSERT INTO " + t.getKey() + " (" + cols + ") VALUES (" + marks + ")")) {
							int i = 1;
							for (String col : row.keySet()) {
								p.setString(i++, row.get(col).getAsString());
							}
							p.executeUpdate();
						}
					}
				}
			}
			return Files.readAllBytes(db.toPath());
		} finally {
			db.delete();
		}
	}

	/** A map tile: light ground with a grid, its shade taken from the position. */
	private static byte[] tile(int x, int y) throws Exception {
		BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(220 - 8 * ((x + y) % 4), 235, 210));
		g.fillRect(0, 0, 256, 256);
		g.setColor(new Color(180, 200, 170));
		for (int i = 0; i < 256; i += 64) {
			g.drawLine(i, 0, i, 255);
			g.drawLine(0, i, 255, i);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Silent MPEG-1 Layer III audio of about the given seconds: frames of 128 kbit/s, 44.1 kHz, mono,
	 * whose side information and main data are all zero (no sound).
	 */
	static byte[] mp3(int seconds) {
		int frames = seconds * 44100 / 1152 + 1, size = 144 * 128000 / 44100;
		byte[] b = new byte[frames * size];
		for (int i = 0; i < frames; i++) {
			b[i * size] = (byte) 0xFF;
			b[i * size + 1] = (byte) 0xFB;
			b[i * size + 2] = (byte) 0x90;
			b[i * size + 3] = (byte) 0xC0;
		}
		return b;
	}
}
