package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): comments on a unit, point, app or post,
 * replies to comments (type "comment", rid = the comment's id) and likes of comments. Kept in StubData's
 * "comments" table: {"id","type","rid","ds","userId","content","created":"yyyy-MM-dd HH:mm:ss","likers":[ids]}.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CommentRoutes {

	static void register() {
		StubServer.get("/1/comment/list", r -> {
			JsonObject me = AccountRoutes.user(r);
			List<JsonObject> rows = about(r.param("type"), r.param("rid"));
			Collections.reverse(rows);
			List<JsonObject> page = new ArrayList<JsonObject>();
			for (JsonObject c : StubData.page(rows, r.intParam("page", 1), r.intParam("count", 10))) {
				page.add(bean(c, me));
			}
			r.ok("comments", page, rows.size());
		});

		StubServer.post("/1/comment", r -> {
			JsonObject me = AccountRoutes.user(r);
			String type = r.param("type");
			String rid = r.param("rid");
			String content = r.param("content");
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
			} else if (type == null || rid == null || content == null || content.trim().isEmpty()) {
				r.fail(7, "评论内容不能为空");
			} else if ("comment".equals(type) && StubData.find("comments", "id", rid) == null) {
				r.fail(8, "评论不存在");
			} else {
				JsonObject c = new JsonObject();
				synchronized (CommentRoutes.class) {
					c.addProperty("id", StubData.table("comments").size() + 1);
					c.addProperty("type", type);
					c.addProperty("rid", rid);
					c.addProperty("ds", r.param("ds"));
					c.addProperty("userId", AccountRoutes.userId(me));
					c.addProperty("content", content);
					c.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					c.add("likers", new JsonArray());
					StubData.table("comments").add(c);
				}
				r.send(StubRequest.answer(0, 1));
			}
		});

		StubServer.post("/1/comment/saygood", r -> like(r, true));
		StubServer.post("/1/comment/saygood/delete", r -> like(r, false));

		StubServer.get("/1/comment/my", r -> {
			JsonObject me = AccountRoutes.user(r);
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : all()) {
				// my replies to other comments are no rows of their own: they stay nested under the comment
				if (c.get("userId").getAsInt() == AccountRoutes.userId(me) && !"comment".equals(StubData.text(c, "type"))) {
					rows.add(c);
				}
			}
			Collections.reverse(rows);
			List<JsonObject> page = new ArrayList<JsonObject>();
			for (JsonObject c : StubData.page(rows, r.intParam("page", 1), r.intParam("count", 10))) {
				JsonObject b = bean(c, me);
				// the app the comment belongs to: the app commented on, else the app the request came from
				JsonObject app = "app".equals(StubData.text(c, "type"))
						? StubData.find("apps", "id", StubData.text(c, "rid"))
						: StubData.find("apps", "appKey", StubData.text(c, "ds"));
				b.addProperty("appKey", app == null ? StubData.text(c, "ds") : StubData.text(app, "appKey"));
				if (app != null) {
					b.addProperty("appId", StubData.text(app, "id"));
					b.addProperty("appTitle", StubData.text(app, "title"));
					b.addProperty("appBrief", StubData.text(app, "brief"));
				}
				page.add(b);
			}
			r.ok("comments", page, rows.size());
		});

		// replies by others to my comments since a time
		StubServer.get("/1/comment/my/num", r -> {
			JsonObject me = AccountRoutes.user(r);
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			String since = r.param("since") == null ? "" : r.param("since");
			int num = 0;
			for (JsonObject c : all()) {
				JsonObject to = "comment".equals(StubData.text(c, "type"))
						? StubData.find("comments", "id", StubData.text(c, "rid")) : null;
				if (to != null && to.get("userId").getAsInt() == AccountRoutes.userId(me)
						&& c.get("userId").getAsInt() != AccountRoutes.userId(me)
						&& StubData.text(c, "created").compareTo(since) > 0) {
					num++;
				}
			}
			r.send(StubRequest.answer(0, num));
		});
	}

	private static void like(StubRequest r, boolean add) throws Exception {
		JsonObject me = AccountRoutes.user(r);
		JsonObject c = StubData.find("comments", "id", r.param("id"));
		if (me == null) {
			r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
		} else if (c == null) {
			r.fail(8, "评论不存在");
		} else {
			JsonArray likers = c.getAsJsonArray("likers");
			JsonPrimitive id = new JsonPrimitive(AccountRoutes.userId(me));
			synchronized (likers) {
				if (likers.contains(id) == add) {
					r.fail(1, add ? "您已经赞过了" : "您还没有赞过");
					return;
				}
				if (add) {
					likers.add(id);
				} else {
					likers.remove(id);
				}
			}
			r.send(StubRequest.answer(0, likers.size()));
		}
	}

	private static List<JsonObject> all() {
		return new ArrayList<JsonObject>(StubData.table("comments"));
	}

	/** Comments on one target, oldest first. */
	private static List<JsonObject> about(String type, String rid) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : all()) {
			if (StubData.text(c, "type").equals(type) && StubData.text(c, "rid").equals(rid)) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** A comment as the app reads it (CommentBean), seen by me (null for a guest), with its replies. */
	private static JsonObject bean(JsonObject c, JsonObject me) {
		JsonObject author = StubData.find("users", "id", StubData.text(c, "userId"));
		JsonArray likers = c.getAsJsonArray("likers");
		JsonObject b = new JsonObject();
		b.add("id", c.get("id"));
		b.add("type", c.get("type"));
		// the app keeps rid as a number; app ids that are not numbers are left out
		if (StubData.text(c, "rid").matches("-?\\d{1,9}")) {
			b.addProperty("rid", Integer.parseInt(StubData.text(c, "rid")));
		}
		b.add("content", c.get("content"));
		b.addProperty("createdAt", StubData.text(c, "created").substring(0, 16));
		b.addProperty("author", author == null ? null : StubData.text(author, "nickname"));
		b.addProperty("authorAvatar", author == null ? null : StubData.text(author, "avatar"));
		b.addProperty("saygood", likers.size());
		b.addProperty("myfavor", me != null && likers.contains(new JsonPrimitive(AccountRoutes.userId(me))) ? 1 : 0);
		List<JsonObject> replies = about("comment", StubData.text(c, "id"));
		b.addProperty("commentNum", replies.size());
		if (!replies.isEmpty()) {
			JsonArray a = new JsonArray();
			for (JsonObject reply : replies) {
				JsonObject rb = bean(reply, me);
				rb.add("replyAuthor", b.get("author"));
				a.add(rb);
			}
			b.add("comments", a);
		}
		return b;
	}
}
