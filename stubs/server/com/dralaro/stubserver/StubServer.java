package com.dralaro.stubserver;

/*
 * Stand-in for the app's web server (the hosts api.tourguide.example, api.guide-service.example and
 * api.tour-guide.example on port 40405 that the code names). A small HTTPS server on 127.0.0.1:40405
 * that runs inside the test JVM and answers from the plain-text data set in stubs/data.
 *
 * The JVM finds it through its own settings (surefire argLine), no app code names 127.0.0.1:
 *   -Djdk.net.hosts.file=stubs/hosts                    (the three host names -> 127.0.0.1)
 *   -Djavax.net.ssl.trustStore=target/stub.p12          (key store made by keytool at build time;
 *   -Djavax.net.ssl.trustStorePassword=changeit          the server serves its key, the client trusts it)
 *   -Dstubserver.data=stubs/data                        (the data set)
 *
 * Usage
 *   Tests:   @BeforeClass StubServer.start();  @AfterClass StubServer.stop();   (both idempotent)
 *            or   @ClassRule public static StubServer.Running server = new StubServer.Running();
 *
 *   Routes:  each routes class of this package has   static void register()   that calls
 *              StubServer.get("/1/tour/unit/{id}", r -> { ... });      // {name} = one path segment
 *              StubServer.post("/1/user/login", r -> { ... });
 *              StubServer.route("PUT", "/1/...", r -> { ... });
 *            and is plugged in by ONE line in routes() below, e.g.  AccountRoutes.register();
 *            (add the line when the class joins the build).
 *
 *   In a handler (StubRequest r):
 *     r.path("id")                 path parameter
 *     r.param("page")              query parameter, else form field, else top-level field of a JSON
 *                                  body; null when absent
 *     r.intParam("page", 1)        the same as int with a default
 *     r.header("X-Token"), r.body(), r.bodyText(), r.json()   raw request
 *     r.ok("units", rows, total)   sends {"result":0,"total":total,"units":[...],"errorMessage":null}
 *     r.fail(code, "message")      sends {"result":code,"total":0,"errorMessage":"message"}
 *     r.send(jsonObject)           any JSON object;  r.send(200, "image/png", bytes) raw bytes
 *   Data (StubData): StubData.table("units") is the live, mutable List<JsonObject> of stubs/data/units.json,
 *     reloaded at each start(); StubData.page(rows, page, count) cuts a 1-based page;
 *     StubServer.url("/pic/x.png") gives "https://api.tourguide.example:40405/pic/x.png".
 *   Unknown paths get HTTP 404 and a line on stderr.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.rules.ExternalResource;

public class StubServer {

	public static final String HOST = "api.tourguide.example";
	public static final int PORT = 40405;

	/** A route's work. */
	public interface Handler {
		void handle(StubRequest r) throws Exception;
	}

	private static class Route {
		String method;
		Pattern pattern;
		List<String> names = new ArrayList<String>();
		Handler handler;
	}

	private static final List<Route> routes = new ArrayList<Route>();
	private static HttpsServer server;
	private static ExecutorService executor;

	/** The routes classes; one line each. */
	private static void routes() throws Exception {
		ContentRoutes.register();
		OfflineRoutes.register();
		AccountRoutes.register();
		CommentRoutes.register();
		LikeRoutes.register();
		UploadRoutes.register();
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			StubData.load();
			routes.clear();
			routes();
			HttpsServer s = bind();
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			s.createContext("/", StubServer::dispatch);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	/** JUnit rule form of start()/stop(). */
	public static class Running extends ExternalResource {
		@Override
		protected void before() {
			start();
		}

		@Override
		protected void after() {
			stop();
		}
	}

	public static void get(String path, Handler h) {
		route("GET", path, h);
	}

	public static void post(String path, Handler h) {
		route("POST", path, h);
	}

	/** Adds a route; a later route for the same method and path takes precedence. */
	public static synchronized void route(String method, String path, Handler h) {
		Route r = new Route();
		r.method = method;
		StringBuilder re = new StringBuilder();
		Matcher m = Pattern.compile("\\{(\\w+)\\}|[^{]+").matcher(path);
		while (m.find()) {
			if (m.group(1) != null) {
				r.names.add(m.group(1));
				re.append("([^/]+)");
			} else {
				re.append(Pattern.quote(m.group()));
			}
		}
		r.pattern = Pattern.compile(re.toString());
		r.handler = h;
		routes.add(0, r);
	}

	/** Absolute URL of a path on this server. */
	public static String url(String path) {
		return "https://" + HOST + ":" + PORT + path;
	}

	private static void dispatch(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			Route found = null;
			Map<String, String> vars = new HashMap<String, String>();
			synchronized (StubServer.class) {
				for (Route r : routes) {
					Matcher m = r.pattern.matcher(path);
					// HEAD is answered by the GET route, without the body
					String method = "HEAD".equals(ex.getRequestMethod()) ? "GET" : ex.getRequestMethod();
					if (r.method.equals(method) && m.matches()) {
						found = r;
						for (int i = 0; i < r.names.size(); i++) {
							vars.put(r.names.get(i), StubRequest.decode(m.group(i + 1)));
						}
						break;
					}
				}
			}
			StubRequest req = new StubRequest(ex, vars);
			if (found == null) {
				System.err.println("stubserver: no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
				req.send(404, "text/plain", "no route".getBytes("UTF-8"));
				return;
			}
			try {
				found.handler.handle(req);
			} catch (Exception e) {
				e.printStackTrace();
				req.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/**
	 * The port is fixed by the app's URLs, so test runs of other builds on this machine take turns:
	 * while another JVM holds it, wait for it (up to three minutes).
	 */
	private static HttpsServer bind() throws Exception {
		for (int i = 0;; i++) {
			try {
				return HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				if (i == 360) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("stubserver.keystore", System.getProperty("javax.net.ssl.trustStore"));
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		if (file == null) {
			throw new IllegalStateException("no key store: set -Djavax.net.ssl.trustStore (see pom.xml argLine)");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass);
		}
		// The JDK's own provider: under Robolectric the default TLS provider is Conscrypt, whose
		// engine the JDK's HttpsServer does not drive to a handshake.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		// The JDK's TLS classes set up their named groups once, through the first security provider.
		// Robolectric puts Conscrypt first, which cannot take some of them, so they are set up here
		// with Conscrypt left out for the moment.
		Provider[] all = Security.getProviders();
		Provider first = all.length > 0 && !"SUN".equals(all[0].getName()) ? all[0] : null;
		if (first != null) {
			Security.removeProvider(first.getName());
		}
		try {
			ctx.createSSLEngine();
		} finally {
			if (first != null) {
				Security.insertProviderAt(first, 1);
			}
		}
		return ctx;
	}
}
