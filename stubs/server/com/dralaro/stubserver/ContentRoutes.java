package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): the content requests (home page, apps,
 * units, tags, posts, pictures, searches, weather, version, guides) answered from the data set in
 * stubs/data (apps, menus, units, tags, posts, pics, searches, guides, versions), and the images and
 * pages those records name (placeholder PNGs made in memory, small HTML pages, installer packages), and the pictures under
 * /1/image/ that the Umeng stand-ins' settings name.
 *
 * Fields of the data set that the app does not read (ds, menus, tagIds, type, rid, ...) say where a record
 * belongs; they are left out of the answers. Paths in the data set ("/pic/..", "/page/..", "/apk/..") are sent as
 * absolute URLs of this server.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ContentRoutes {

	private static final List<String> HIDDEN = Arrays.asList("ds", "menus", "tagIds", "type", "rid", "dr", "meijing",
			"parent", "hot", "promote", "firstContent", "temp", "weather", "detailUrl", "userId", "author", "unitIds");

	static void register() {
		// ---- apps ----
		StubServer.get("/1/app/{ds}/front", r -> {
			JsonObject app = StubData.find("apps", "appKey", r.path("ds"));
			if (app == null) {
				r.fail(1, "没有该应用");
				return;
			}
			double[] at = position(r, app);
			List<JsonObject> units = units(r.path("ds"));
			JsonObject o = StubRequest.answer(0, units.size());
			o.add("appInfo", out(app));
			o.add("typeList", outAll(StubData.findAll("menus", "ds", r.path("ds"))));
			o.add("promoteList", outAll(StubData.page(byFavor(units), 1, 6)));
			o.add("nearList", outAll(StubData.page(byDistance(units, at[0], at[1]), 1, 6)));
			o.add("saygoodNum", app.get("saygood"));
			o.add("firstContent", app.get("firstContent"));
			r.send(o);
		});
		StubServer.get("/1/app", r -> {
			// type 1: cities; any other: scenic areas
			int flag = r.intParam("type", 1) == 1 ? 1 : 2;
			List<JsonObject> apps = new ArrayList<JsonObject>();
			for (JsonObject a : rows("apps")) {
				if (a.get("rangeFlag").getAsInt() == flag) {
					apps.add(out(a));
				}
			}
			r.ok("apps", apps, apps.size());
		});
		StubServer.get("/1/app/near", r -> {
			// the nearest app within 50 km of the position
			List<JsonObject> apps = new ArrayList<JsonObject>();
			double lat = r.doubleParam("lat", 0), lng = r.doubleParam("lng", 0);
			JsonObject best = null;
			for (JsonObject a : rows("apps")) {
				double d = distance(lat, lng, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble());
				if (d < 50000 && (best == null || d < distance(lat, lng, best.get("latitude").getAsDouble(),
						best.get("longitude").getAsDouble()))) {
					best = a;
				}
			}
			if (best != null) {
				apps.add(out(best));
			}
			r.ok("apps", apps, apps.size());
		});
		StubServer.get("/1/app/{ds}/face", r -> {
			JsonObject app = StubData.find("apps", "appKey", r.path("ds"));
			if (app == null) {
				r.fail(1, "没有该应用");
				return;
			}
			JsonObject detail = new JsonObject();
			detail.add("titleImageUrl", app.get("titleImageUrl"));
			List<JsonObject> units = units(r.path("ds"));
			JsonObject o = StubRequest.answer(0, 1);
			o.add("appInfo", out(app));
			o.add("detail", out(detail));
			o.getAsJsonObject("detail").add("detailUrl", absolute(app.get("detailUrl"))); // out() hides a row's detailUrl
			o.add("promoteList", outAll(StubData.page(byFavor(units), 1, 6)));
			r.send(o);
		});
		StubServer.get("/1/app/{ds}/data", r -> {
			// the pop-up's lists: cities, scenic areas and promoted apps
			JsonArray city = new JsonArray(), site = new JsonArray(), promote = new JsonArray();
			for (JsonObject a : rows("apps")) {
				(a.get("rangeFlag").getAsInt() == 1 ? city : site).add(out(a));
				if (a.get("promote").getAsBoolean()) {
					promote.add(out(a));
				}
			}
			JsonObject o = StubRequest.answer(0, city.size() + site.size());
			o.add("city", city);
			o.add("site", site);
			o.add("promote", promote);
			r.send(o);
		});
		StubServer.get("/1/app/{ds}/weather", r -> {
			JsonObject app = StubData.find("apps", "appKey", r.path("ds"));
			if (app == null) {
				r.fail(1, "没有该应用");
				return;
			}
			JsonObject o = StubRequest.answer(0, 1);
			o.add("temp", app.get("temp"));
			o.add("iconUrl", absolute(app.get("weather")));
			r.send(o);
		});
		StubServer.get("/1/app/version", r -> {
			JsonObject v = StubData.find("versions", "appKey", r.param("source"));
			if (v == null) {
				r.fail(1, "没有该应用");
				return;
			}
			JsonObject o = StubRequest.answer(0, 1);
			o.add("versionCode", v.get("versionCode"));
			o.add("versionName", v.get("versionName"));
			o.add("url", absolute(v.get("url")));
			r.send(o);
		});

		// ---- units ----
		StubServer.get("/1/tour/unit", r -> {
			List<JsonObject> units = units(r.param("ds"));
			String tag = r.param("tag"), type = r.param("type"), sq = r.param("sq"), qp = r.param("qp");
			int nearby = r.intParam("nearby", 0);
			double lat = r.doubleParam("lat", 0), lng = r.doubleParam("lng", 0);
			JsonObject filter = qp == null ? null : JsonParser.parseString(qp).getAsJsonObject().getAsJsonObject("params");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject u : units) {
				if (tag != null && !has(u, "tagIds", tag)
						|| type != null && !"0".equals(type) && !has(u, "menus", type)
						|| sq != null && !(text(u, "unit_name") + text(u, "brief")).contains(sq)
						|| nearby > 0 && distance(lat, lng, number(u, "latitude"), number(u, "longitude")) > nearby
						|| filter != null && !matches(u, filter)) {
					continue;
				}
				found.add(u);
			}
			found = "favor".equals(r.param("sortby")) ? byFavor(found) : byDistance(found, lat, lng);
			r.ok("units", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});
		StubServer.get("/1/tour/unit/{id}", r -> {
			JsonObject u = StubData.find("units", "unit_id", r.path("id"));
			if (u == null) {
				r.fail(1, "没有该单位");
				return;
			}
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(out(u));
			r.ok("units", one, 1);
		});
		StubServer.get("/1/tour/unit/{id}/recommend", r -> {
			// other units of the same app that share a menu with it, the most liked first
			JsonObject u = StubData.find("units", "unit_id", r.path("id"));
			if (u == null) {
				r.fail(1, "没有该单位");
				return;
			}
			List<JsonObject> found = alike(u);
			r.ok("units", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});

		// ---- tags ----
		StubServer.get("/1/tour/tag/{id}/unit", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject u : units(r.param("ds"))) {
				if (has(u, "tagIds", r.path("id"))) {
					found.add(u);
				}
			}
			found = byFavor(found);
			r.ok("units", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});
		StubServer.get("/1/tour/tag/{id}/child", r -> {
			List<JsonObject> found = StubData.findAll("tags", "parent", r.path("id"));
			r.ok("tags", outList(found), found.size());
		});

		// ---- posts ----
		StubServer.get("/1/post", r -> {
			String tag = r.param("tag"), type = r.param("type"), sq = r.param("sq");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject p : rows("posts")) {
				if (r.param("ds") != null && !r.param("ds").equals(text(p, "ds"))
						|| tag != null && !has(p, "tagIds", tag)
						|| type != null && !"0".equals(type) && !type.equals(text(p, "type"))
						|| sq != null && !(text(p, "title") + text(p, "brief")).contains(sq)) {
					continue;
				}
				found.add(p);
			}
			if ("distance".equals(r.param("sortby"))) {
				found = byDistance(found, r.doubleParam("lat", 0), r.doubleParam("lng", 0));
			} else {
				found = newest(found);
			}
			r.ok("posts", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});
		StubServer.get("/1/post/{id}", r -> {
			JsonObject p = StubData.find("posts", "id", r.path("id"));
			if (p == null) {
				r.fail(1, "没有该文章");
				return;
			}
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(out(p));
			r.ok("posts", one, 1);
		});
		StubServer.get("/1/post/zixun", r -> {
			// the posts of one type that belong to an app ("app", app id) or a unit ("uint", unit id)
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject p : rows("posts")) {
				if (String.valueOf(r.param("type")).equals(text(p, "type")) && String.valueOf(r.param("dr")).equals(text(p, "dr"))
						&& String.valueOf(r.param("rid")).equals(text(p, "rid"))) {
					found.add(p);
				}
			}
			found = newest(found);
			r.ok("posts", outList(found), found.size());
		});
		StubServer.get("/1/post/number", r -> {
			// how many posts of a news menu came out after the given time
			String since = r.param("since");
			int n = 0;
			for (JsonObject p : rows("posts")) {
				if (String.valueOf(r.param("type")).equals(text(p, "type")) && String.valueOf(r.param("ds")).equals(text(p, "ds"))
						&& (since == null || (text(p, "createdAt") + " 00:00:00").compareTo(since) > 0)) {
					n++;
				}
			}
			r.send(StubRequest.answer(0, n));
		});

		// ---- pictures ----
		StubServer.get("/1/pic", r -> pics(r, r.param("type"), r.param("rid"), false));
		StubServer.get("/1/pic/meijing/{id}", r -> pics(r, null, r.path("id"), true));
		StubServer.get("/1/pic/contest/{type}", r -> pics(r, r.path("type"), r.param("rid"), false));

		// ---- searches ----
		StubServer.get("/1/search/hot", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>(rows("searches"));
			found.sort(Comparator.comparingInt((JsonObject s) -> s.get("hot").getAsInt()).reversed());
			r.ok("searches", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});
		StubServer.get("/1/search/latest", r -> {
			// suggestions: the known search words and the unit names that contain what was typed
			String sq = r.param("sq") == null ? "" : r.param("sq");
			List<JsonObject> found = new ArrayList<JsonObject>();
			List<String> keys = new ArrayList<String>();
			for (JsonObject s : rows("searches")) {
				if (text(s, "searchKey").contains(sq) || text(s, "title").contains(sq)) {
					found.add(s);
					keys.add(text(s, "title"));
				}
			}
			for (JsonObject u : units(r.param("ds"))) {
				if (text(u, "unit_name").contains(sq) && !keys.contains(text(u, "unit_name"))) {
					JsonObject s = new JsonObject();
					s.addProperty("id", 1000 + u.get("unit_id").getAsInt());
					s.add("searchKey", u.get("unit_name"));
					s.add("title", u.get("unit_name"));
					found.add(s);
				}
			}
			r.ok("searches", outList(StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))), found.size());
		});
		StubServer.get("/1/search/tags", r -> {
			// the tags of the units that match the search words
			String sq = r.param("sq") == null ? "" : r.param("sq");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject t : rows("tags")) {
				for (JsonObject u : units(r.param("ds"))) {
					if ((text(u, "unit_name") + text(u, "brief")).contains(sq) && has(u, "tagIds", text(t, "id"))) {
						found.add(t);
						break;
					}
				}
			}
			r.ok("tags", outList(found), found.size());
		});

		// ---- guides (itineraries) ----
		StubServer.get("/1/tour/guide", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject g : StubData.findAll("guides", "ds", r.param("ds"))) {
				found.add(guide(g));
			}
			r.ok("guides", found, found.size());
		});
		StubServer.get("/1/tour/guide/{id}", r -> {
			JsonObject g = StubData.find("guides", "id", r.path("id"));
			if (g == null) {
				r.fail(1, "没有该行程");
				return;
			}
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(guide(g));
			r.ok("guides", one, 1);
		});
		StubServer.get("/1/tour/guide/search", r -> {
			// a guide made for the dates: one route a day, the nearest units first, more of them a day
			// the faster the way of travel (tt 1 walking, 2 driving, 3 cycling)
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m");
			Date st, et;
			try {
				st = f.parse(r.param("st"));
				et = f.parse(r.param("et"));
			} catch (Exception e) {
				r.fail(2, "时间格式不对");
				return;
			}
			long days = (et.getTime() - st.getTime()) / 86400000L + 1;
			if (et.before(st)) {
				r.fail(3, "结束时间早于出发时间");
				return;
			}
			int perDay = new int[] { 3, 3, 5, 4 }[Math.max(0, Math.min(3, r.intParam("tt", 1)))];
			List<JsonObject> scenic = new ArrayList<JsonObject>();
			for (JsonObject u : units(r.param("ds"))) {
				if ("1".equals(text(u, "unit_type"))) {
					scenic.add(u);
				}
			}
			scenic = byDistance(scenic, r.doubleParam("lat", 0), r.doubleParam("lng", 0));
			JsonArray routes = new JsonArray();
			int used = 0;
			for (int d = 0; d < days && used < scenic.size(); d++) {
				JsonObject route = new JsonObject();
				route.addProperty("title", "第" + (d + 1) + "天");
				List<JsonObject> day = new ArrayList<JsonObject>(scenic.subList(used, Math.min(scenic.size(), used + perDay)));
				used += day.size();
				route.add("units", stops(day));
				routes.add(route);
			}
			JsonObject g = new JsonObject();
			g.addProperty("id", "s" + st.getTime() / 60000);
			g.addProperty("title", days + "日游");
			g.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			g.addProperty("unitNum", used + "");
			g.add("routes", routes);
			List<JsonObject> one = new ArrayList<JsonObject>();
			one.add(g);
			r.ok("guides", one, 1);
		});

		// ---- images and pages ----
		StubServer.get("/pic/{name}", r -> r.send(200, "image/png", png(r.path("name"), r.intParam("width", 300))));
		// the pictures the Umeng stand-ins name (stubs/java/com/umeng/**/*.properties)
		StubServer.get("/1/image/{folder}/{name}", r -> r.send(200, "image/png", png(r.path("name"), r.intParam("width", 300))));
		// the installer package a version names ("url" in versions.json)
		StubServer.get("/apk/{name}", r -> r.send(200, "application/vnd.android.package-archive", apk(r.path("name"))));
		StubServer.get("/page/{kind}/{name}", r -> {
			String id = r.path("name").replace(".html", "");
			JsonObject row = "post".equals(r.path("kind")) ? StubData.find("posts", "id", id) : StubData.find("apps", "id", id);
			if (row == null) {
				r.send(404, "text/plain", "no page".getBytes("UTF-8"));
				return;
			}
			String html = "<html><head><meta charset=\"utf-8\"><title>" + text(row, "title") + "</title></head><body><h1>"
					+ text(row, "title") + "</h1><p>" + text(row, "brief") + "</p></body></html>";
			r.send(200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
		});
	}

	private static void pics(StubRequest r, String type, String rid, boolean best) throws Exception {
		// "liked" is filled for the user whose picture token comes with the request
		JsonObject me = r.param("token2") == null ? null : StubData.find("users", "token2", r.param("token2"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : rows("pics")) {
			if ((type == null || type.equals(text(p, "type"))) && (rid == null || rid.equals(text(p, "rid")))
					&& (!best || p.has("meijing") && p.get("meijing").getAsBoolean())) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparing((JsonObject p) -> text(p, "createdAt")).reversed());
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject p : StubData.page(found, r.intParam("page", 1), r.intParam("count", 10))) {
			JsonObject o = out(p);
			o.addProperty("liked", me != null && liked(me, text(p, "id")) ? 1 : 0);
			page.add(o);
		}
		r.ok("pics", page, found.size());
	}

	private static boolean liked(JsonObject user, String picId) {
		for (JsonObject like : rows("saygoods")) {
			if ("3".equals(text(like, "type")) && picId.equals(text(like, "id"))
					&& String.valueOf(text(like, "userId")).equals(text(user, "id"))) {
				return true;
			}
		}
		return false;
	}

	private static JsonObject guide(JsonObject g) {
		JsonObject o = out(g);
		JsonArray routes = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("routes")) {
			JsonObject route = new JsonObject();
			route.add("title", e.getAsJsonObject().get("title"));
			List<JsonObject> units = new ArrayList<JsonObject>();
			for (JsonElement id : e.getAsJsonObject().getAsJsonArray("unitIds")) {
				JsonObject u = StubData.find("units", "unit_id", id.getAsString());
				if (u != null) {
					units.add(u);
				}
			}
			route.add("units", stops(units));
			routes.add(route);
		}
		o.add("routes", routes);
		return o;
	}

	/** Other units of the same app that share a menu with it, the most liked first. */
	private static List<JsonObject> alike(JsonObject u) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : units(text(u, "ds"))) {
			if (o != u && has(o, "menus", u.getAsJsonArray("menus").get(0).getAsString())) {
				found.add(o);
			}
		}
		return byFavor(found);
	}

	/** A day's units as an itinerary's stops: each with up to three alike units of other days to choose instead. */
	private static JsonArray stops(List<JsonObject> day) {
		JsonArray a = new JsonArray();
		for (JsonObject u : day) {
			List<JsonObject> others = alike(u);
			others.removeAll(day);
			JsonObject o = out(u);
			o.add("recommend", outAll(StubData.page(others, 1, 3)));
			a.add(o);
		}
		return a;
	}

	/** The units of an app (all when ds is null). */
	private static List<JsonObject> units(String ds) {
		return ds == null ? rows("units") : StubData.findAll("units", "ds", ds);
	}

	private static List<JsonObject> rows(String table) {
		return new ArrayList<JsonObject>(StubData.table(table));
	}

	private static double[] position(StubRequest r, JsonObject app) throws Exception {
		double lat = r.doubleParam("lat", 0), lng = r.doubleParam("lng", 0);
		if (lat == 0 && lng == 0) {
			// no position yet: the app's own centre
			lat = app.get("latitude").getAsDouble();
			lng = app.get("longitude").getAsDouble();
		}
		return new double[] { lat, lng };
	}

	private static boolean matches(JsonObject u, JsonObject filter) {
		double cost = number(u, "price_average");
		if (filter.has("minCost") && cost < filter.get("minCost").getAsDouble()
				|| filter.has("maxCost") && filter.get("maxCost").getAsDouble() > 0 && cost > filter.get("maxCost").getAsDouble()
				|| filter.has("minSG") && number(u, "saygood") < filter.get("minSG").getAsDouble()) {
			return false;
		}
		if (filter.has("tags") && !filter.get("tags").getAsString().isEmpty()) {
			for (String t : filter.get("tags").getAsString().split(",")) {
				if (has(u, "tagIds", t.trim())) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private static List<JsonObject> byFavor(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		l.sort(Comparator.comparingDouble((JsonObject u) -> number(u, "saygood")).reversed());
		return l;
	}

	private static List<JsonObject> byDistance(List<JsonObject> rows, double lat, double lng) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		if (lat != 0 || lng != 0) {
			l.sort(Comparator.comparingDouble((JsonObject u) -> distance(lat, lng, number(u, "latitude"), number(u, "longitude"))));
		}
		return l;
	}

	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>(rows);
		l.sort(Comparator.comparing((JsonObject p) -> text(p, "createdAt")).reversed());
		return l;
	}

	/** Metres between two points. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static boolean has(JsonObject row, String listField, String value) {
		if (!row.has(listField)) {
			return false;
		}
		for (JsonElement e : row.getAsJsonArray(listField)) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static String text(JsonObject row, String field) {
		String t = StubData.text(row, field);
		return t == null ? "" : t;
	}

	private static double number(JsonObject row, String field) {
		try {
			return Double.parseDouble(text(row, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A copy of a record as the app gets it: without the data set's own fields, with absolute URLs. */
	static JsonObject out(JsonObject row) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			if (!HIDDEN.contains(e.getKey())) {
				o.add(e.getKey(), absolute(e.getValue()));
			}
		}
		return o;
	}

	private static List<JsonObject> outList(List<JsonObject> rows) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : rows) {
			l.add(out(o));
		}
		return l;
	}

	private static JsonArray outAll(List<JsonObject> rows) {
		return StubData.array(outList(rows));
	}

	static JsonElement absolute(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return e;
		} else if (e.isJsonObject()) {
			return out(e.getAsJsonObject());
		} else if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(absolute(x));
			}
			return a;
		} else if (e.getAsJsonPrimitive().isString()
				&& (e.getAsString().startsWith("/pic/") || e.getAsString().startsWith("/page/") || e.getAsString().startsWith("/apk/"))) {
			return new JsonPrimitive(StubServer.url(e.getAsString()));
		}
		return e;
	}

	/** An installer package: a zip whose one entry names the package. */
	static byte[] apk(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/package.txt"));
		zip.write(name.getBytes("UTF-8"));
		zip.close();
		return out.toByteArray();
	}

	/** A plain PNG of the given width (4:3), its colour taken from the name. */
	static byte[] png(String name, int width) throws Exception {
		int w = Math.max(16, Math.min(width, 1024)), h = w * 3 / 4;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff).brighter());
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
