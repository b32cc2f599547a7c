package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): likes of a unit ("1"), picture ("3") or
 * app ("4"), once per user. Each like is a row of StubData's "saygoods" table {"type","id","userId"}; the
 * count is kept in the "saygood" field of the liked row in the content tables (units, pics, apps).
 */

import com.google.gson.JsonObject;

public class LikeRoutes {

	static void register() {
		StubServer.post("/1/saygood", r -> {
			JsonObject me = AccountRoutes.user(r);
			String type = r.param("type");
			String id = r.param("id");
			JsonObject target = target(type, id);
			if (me == null) {
				r.fail(AccountRoutes.TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			if (target == null) {
				r.fail(8, "点赞对象不存在");
				return;
			}
			synchronized (LikeRoutes.class) {
				for (JsonObject like : StubData.table("saygoods").toArray(new JsonObject[0])) {
					if (type.equals(StubData.text(like, "type")) && id.equals(StubData.text(like, "id"))
							&& like.get("userId").getAsInt() == AccountRoutes.userId(me)) {
						r.fail(1, "您已经赞过了");
						return;
					}
				}
				JsonObject like = new JsonObject();
				like.addProperty("type", type);
				like.addProperty("id", id);
				like.addProperty("userId", AccountRoutes.userId(me));
				StubData.table("saygoods").add(like);
				String old = StubData.text(target, "saygood");
				int saygood = (old == null || old.isEmpty() ? 0 : Integer.parseInt(old)) + 1;
				// units and apps keep the count as text, pictures as a number
				if ("3".equals(type)) {
					target.addProperty("saygood", saygood);
				} else {
					target.addProperty("saygood", saygood + "");
				}
				JsonObject o = StubRequest.answer(0, 1);
				o.addProperty("saygood", saygood);
				r.send(o);
			}
		});
	}

	private static JsonObject target(String type, String id) {
		if ("1".equals(type)) {
			return StubData.find("units", "unit_id", id);
		} else if ("3".equals(type)) {
			return StubData.find("pics", "id", id);
		} else if ("4".equals(type)) {
			return StubData.find("apps", "id", id);
		}
		return null;
	}
}
