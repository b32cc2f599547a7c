package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): multipart uploads of user pictures
 * (listed back through StubData's "pics" table, which the picture lists read) and avatars. Uploaded bytes are
 * kept in memory and served at /1/file/{name}.
 */

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadRoutes {

	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger next = new AtomicInteger(1);

	static void register() {
		StubServer.get("/1/file/{name}", r -> {
			byte[] bytes = files.get(r.path("name"));
			if (bytes == null) {
				r.send(404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			} else {
				r.send(200, "image/jpeg", bytes);
			}
		});

		StubServer.post("/1/pic/upload", r -> {
			Map<String, byte[]> parts = parts(r);
			JsonObject me = StubData.find("users", "token", text(parts, "token"));
			String title = text(parts, "title");
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
			} else if (title == null || text(parts, "type") == null || text(parts, "id") == null) {
				r.fail(7, "请填写标题");
			} else if (!parts.containsKey("file") || parts.get("file").length == 0) {
				r.fail(7, "没有图片");
			} else {
				int n = next.getAndIncrement();
				String name = "pic-" + n + ".jpg";
				files.put(name, parts.get("file"));
				JsonObject user = new JsonObject();
				user.add("nickname", me.get("nickname"));
				user.add("avatar", me.get("avatar"));
				JsonObject pic = new JsonObject();
				pic.addProperty("id", "u" + n);
				pic.addProperty("type", text(parts, "type"));
				pic.addProperty("rid", text(parts, "id"));
				pic.addProperty("ds", r.param("ds"));
				pic.addProperty("title", title);
				pic.addProperty("author", text(parts, "author"));
				pic.addProperty("url", StubServer.url("/1/file/" + name));
				pic.addProperty("saygood", 0);
				pic.addProperty("liked", 0);
				pic.addProperty("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				pic.addProperty("userId", AccountRoutes.userId(me));
				pic.add("user", user);
				StubData.table("pics").add(pic);
				r.send(StubRequest.answer(0, 1));
			}
		});

		StubServer.post("/1/user/avatar", r -> {
			Map<String, byte[]> parts = parts(r);
			JsonObject me = StubData.find("users", "token", text(parts, "token"));
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
			} else if (!parts.containsKey("file") || parts.get("file").length == 0) {
				r.fail(7, "没有图片");
			} else {
				// a new name for each upload, so image caches do not keep showing the old one
				String name = "avatar-" + AccountRoutes.userId(me) + "-" + next.getAndIncrement() + ".jpg";
				files.put(name, parts.get("file"));
				me.addProperty("avatar", StubServer.url("/1/file/" + name));
				r.send(StubRequest.answer(0, 1));
			}
		});
	}

	/** The bytes of the file last uploaded under a name, or null. */
	public static byte[] file(String name) {
		return files.get(name);
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] b = parts.get(name);
		return b == null || b.length == 0 ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> parts(StubRequest r) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = r.header("Content-Type");
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!m.find()) {
			return parts;
		}
		byte[] body = r.body();
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // CRLF after the boundary
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int nextAt = indexOf(body, delimiter, start);
			if (headersEnd < 0 || nextAt < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				// the data ends with the CRLF before the next boundary
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, nextAt - 2));
			}
			at = nextAt;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
