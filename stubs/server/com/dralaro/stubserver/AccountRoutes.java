package com.dralaro.stubserver;

/*
 * Part of the stand-in for the app's web server (see StubServer): accounts. Users live in StubData's
 * "users" table (seeded from stubs/data/users.json); captchas and password-reset codes in memory. No mail is
 * sent: a reset code is kept for resetCode(email) and written to <build dir>/stub-mail/<email>.txt.
 *
 * Result codes: 0 ok; 1 email not registered (login, reset) or already registered (regist); 2 wrong password
 * or nickname taken; 3 wrong captcha; 4 token unknown (log in again); 5 wrong reset code; 6 password not 5-12
 * characters; 7 missing field.
 */

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AccountRoutes {

	static final int TOKEN_INVALID = 4;

	private static final SecureRandom random = new SecureRandom();
	/** captcha token -> code */
	private static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	/** email -> reset code */
	private static final Map<String, String> resetCodes = new ConcurrentHashMap<String, String>();

	/** 3x5 pixel digits 0-9, rows top to bottom, 3 bits each. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 },
			{ 7, 1, 7, 1, 7 }, { 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 },
			{ 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };

	static void register() {
		StubServer.get("/1/user/check", r -> exists(r, "email"));
		StubServer.get("/1/user/checknick", r -> exists(r, "nickname"));

		StubServer.get("/1/captcha", r -> {
			String code = digits(4);
			String token = UUID.randomUUID().toString();
			captchas.put(token, code);
			JsonObject o = StubRequest.answer(0, 1);
			o.addProperty("token", token);
			o.addProperty("image", Base64.getEncoder().encodeToString(captchaPng(code)));
			r.send(o);
		});

		StubServer.post("/1/user/regist", r -> {
			String email = r.param("email");
			String password = r.param("password");
			String nickname = r.param("nickname");
			String captchaToken = r.param("captchaToken");
			if (email == null || password == null || nickname == null) {
				r.fail(7, "资料不全");
				return;
			}
			// a captcha is good for one try
			String code = captchaToken == null ? null : captchas.remove(captchaToken);
			if (code == null || !code.equalsIgnoreCase(String.valueOf(r.param("captcha")))) {
				r.fail(3, "验证码错误");
			} else if (StubData.find("users", "email", email) != null) {
				r.fail(1, "此邮箱已注册");
			} else if (StubData.find("users", "nickname", nickname) != null) {
				r.fail(2, "此昵称已被使用");
			} else if (password.length() < 5 || password.length() > 12) {
				r.fail(6, "密码长度应为5~12位");
			} else {
				JsonObject user = newUser(nickname, 0, null, 1);
				user.addProperty("email", email);
				user.addProperty("password", hash(password));
				sendUser(r, user);
			}
		});

		StubServer.post("/1/user/login", r -> {
			JsonObject user = StubData.find("users", "email", r.param("email"));
			if (user == null) {
				r.fail(1, "此邮箱并未被注册");
			} else if (!hash(String.valueOf(r.param("password"))).equals(StubData.text(user, "password"))) {
				r.fail(2, "密码错误");
			} else {
				user.addProperty("token", UUID.randomUUID().toString());
				sendUser(r, user);
			}
		});

		// second login step: the session token buys the picture token
		StubServer.post("/1/user/token", r -> {
			JsonObject user = user(r);
			if (user == null) {
				r.fail(TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			user.addProperty("token2", UUID.randomUUID().toString());
			JsonObject o = StubRequest.answer(0, 1);
			o.addProperty("token2", StubData.text(user, "token2"));
			r.send(o);
		});

		StubServer.post("/1/user/sns", r -> {
			int type = r.intParam("type", 0);
			String uid = r.param("uid");
			if (uid == null || type == 0) {
				r.fail(7, "资料不全");
				return;
			}
			JsonObject user = StubData.find("users", "snsUid", type + ":" + uid);
			if (user == null) {
				String nickname = r.param("nickname");
				// a platform name taken here gets the platform user id appended
				if (nickname == null || StubData.find("users", "nickname", nickname) != null) {
					nickname = (nickname == null ? "" : nickname) + uid;
				}
				user = newUser(nickname, r.intParam("gender", 0), r.param("avatar"), type);
				user.addProperty("snsUid", type + ":" + uid);
			} else {
				user.addProperty("token", UUID.randomUUID().toString());
			}
			sendUser(r, user);
		});

		StubServer.post("/1/user/password/reset", r -> {
			String email = r.param("email");
			if (StubData.find("users", "email", email) == null) {
				r.fail(1, "此邮箱并未被注册");
				return;
			}
			String code = digits(6);
			resetCodes.put(email, code);
			File dir = new File(buildDir(), "stub-mail");
			dir.mkdirs();
			Files.write(new File(dir, email + ".txt").toPath(),
					("To: " + email + "\n\n密码重置验证码: " + code + "\n").getBytes(StandardCharsets.UTF_8));
			r.send(StubRequest.answer(0, 0));
		});

		StubServer.post("/1/user/password/code", r -> {
			if (goodResetCode(r)) {
				r.send(StubRequest.answer(0, 0));
			} else {
				r.fail(5, "验证码错误");
			}
		});

		StubServer.post("/1/user/password/new", r -> {
			String password = r.param("password");
			if (!goodResetCode(r)) {
				r.fail(5, "验证码错误");
			} else if (password == null || password.length() < 5 || password.length() > 12) {
				r.fail(6, "密码长度应为5~12位");
			} else {
				String email = r.param("email");
				resetCodes.remove(email);
				JsonObject user = StubData.find("users", "email", email);
				user.addProperty("password", hash(password));
				// old sessions end with the old password
				user.remove("token");
				user.remove("token2");
				r.send(StubRequest.answer(0, 0));
			}
		});

		StubServer.post("/1/user/update", r -> {
			JsonObject user = user(r);
			if (user == null) {
				r.fail(TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			String nickname = r.param("nickname");
			JsonObject other = StubData.find("users", "nickname", nickname);
			if (other != null && other != user) {
				r.fail(2, "此昵称已被使用");
				return;
			}
			if (nickname != null) {
				user.addProperty("nickname", nickname);
			}
			int gender = r.intParam("gender", 0);
			if (gender != 0) {
				user.addProperty("gender", gender);
			}
			r.send(StubRequest.answer(0, 0));
		});

		StubServer.post("/1/user/password", r -> {
			JsonObject user = user(r);
			String password = r.param("newPassword");
			if (user == null) {
				r.fail(TOKEN_INVALID, "登录已失效，请重新登录");
			} else if (!hash(String.valueOf(r.param("password"))).equals(StubData.text(user, "password"))) {
				r.fail(2, "当前密码错误");
			} else if (password == null || password.length() < 5 || password.length() > 12) {
				r.fail(6, "密码长度应为5~12位");
			} else {
				user.addProperty("password", hash(password));
				r.send(StubRequest.answer(0, 0));
			}
		});

		StubServer.get("/1/user/info", r -> {
			JsonObject user = user(r);
			if (user == null) {
				r.fail(TOKEN_INVALID, "登录已失效，请重新登录");
				return;
			}
			JsonObject o = StubRequest.answer(0, 1);
			o.add("user", visible(user));
			r.send(o);
		});
	}

	/** The user whose session token the request carries, or null. */
	static JsonObject user(StubRequest r) throws Exception {
		String token = r.param("token");
		return token == null ? null : StubData.find("users", "token", token);
	}

	static int userId(JsonObject user) {
		return user.get("id").getAsInt();
	}

	/** The reset code last sent to an email, or null: what the mail would have told the user. */
	public static String resetCode(String email) {
		return resetCodes.get(email);
	}

	/** The code drawn in a captcha image, or null once used: what the user reads off the picture. */
	public static String captchaCode(String token) {
		return captchas.get(token);
	}

	private static void exists(StubRequest r, String field) throws Exception {
		JsonObject o = StubRequest.answer(0, 0);
		o.addProperty("exists", StubData.find("users", field, r.param(field)) == null ? 0 : 1);
		r.send(o);
	}

	private static JsonObject newUser(String nickname, int gender, String avatar, int userType) {
		JsonObject user = new JsonObject();
		synchronized (AccountRoutes.class) {
			int id = 1;
			for (JsonObject u : StubData.table("users").toArray(new JsonObject[0])) {
				id = Math.max(id, userId(u) + 1);
			}
			user.addProperty("id", id);
			user.addProperty("nickname", nickname);
			user.addProperty("gender", gender);
			user.addProperty("avatar", avatar);
			user.addProperty("userType", userType);
			user.addProperty("token", UUID.randomUUID().toString());
			StubData.table("users").add(user);
		}
		return user;
	}

	private static void sendUser(StubRequest r, JsonObject user) throws Exception {
		JsonObject o = StubRequest.answer(0, 1);
		o.add("user", visible(user));
		r.send(o);
	}

	/** The user as the app sees it: no password hash or platform key. */
	private static JsonObject visible(JsonObject user) {
		JsonObject copy = StubData.copy(user);
		copy.remove("password");
		copy.remove("snsUid");
		return copy;
	}

	private static boolean goodResetCode(StubRequest r) throws Exception {
		String code = resetCodes.get(String.valueOf(r.param("email")));
		return code != null && code.equals(r.param("code"));
	}

	private static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(random.nextInt(10));
		}
		return b.toString();
	}

	/** The code drawn 6 pixels to a font pixel on a light background with noise dots. */
	private static byte[] captchaPng(String code) throws Exception {
		int scale = 6;
		BufferedImage img = new BufferedImage(code.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, random.nextInt(12) == 0 ? 0x888888 : 0xF0F0F0);
			}
		}
		for (int i = 0; i < code.length(); i++) {
			int[] glyph = DIGITS[code.charAt(i) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((glyph[row] >> (2 - col) & 1) != 0) {
						for (int dx = 0; dx < scale; dx++) {
							for (int dy = 0; dy < scale; dy++) {
								img.setRGB((i * 4 + 1 + col) * scale + dx, (row + 1) * scale + dy, 0x203080);
							}
						}
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String hash(String text) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	/** The build folder (target, or the one -DbuildDir named): where the key store lives. */
	static File buildDir() {
		String store = System.getProperty("javax.net.ssl.trustStore");
		return store != null ? new File(store).getAbsoluteFile().getParentFile() : new File("target");
	}
}
