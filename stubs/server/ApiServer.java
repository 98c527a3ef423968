/*
 * Stand-in for the app's remote HTTP API (R.string.api_production plus R.string.api_key), which cannot be had.
 * JDK only (com.sun.net.httpserver). Serves the endpoints that the request classes in com.google.android.zagat.request
 * call, in the form they build, from the data in data.json, on 127.0.0.1 only.
 *
 * Run from the project's root, after mvn compile: java -Djava.awt.headless=true -cp target/classes server.ApiServer
 * System properties: api.port (default 8089), api.key (default testkey), api.data (default stubs/server/data.json;
 * the images are read from the images folder next to it).
 */
package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ApiServer implements HttpHandler {
	public static final int DEFAULT_PORT = 8089;
	private static final int MAX_IMAGE_SIDE = 4096;

	private static HttpServer server;
	private static ExecutorService executor;

	private final Catalog catalog;
	private final File imageDir;
	private final String key;

	private ApiServer(Catalog catalog, File imageDir, String key) {
		this.catalog = catalog;
		this.imageDir = imageDir;
		this.key = key;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.getInteger("api.port", DEFAULT_PORT));
		System.out.println("API stand-in serving " + getUrl());
	}

	/** Starts the server on the api.port system property (default 8089). */
	public static int start() throws IOException {
		return start(Integer.getInteger("api.port", DEFAULT_PORT));
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port); a running server is reused. Returns the port. */
	public static synchronized int start(int port) throws IOException {
		if (server != null)
			return server.getAddress().getPort();
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		File data = dataFile();
		HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + created.getAddress().getPort() + "/";
		try {
			created.createContext("/", new ApiServer(new Catalog(data, base), new File(data.getParentFile(), "images"),
					System.getProperty("api.key", "testkey")));
		} catch (IOException e) {
			created.stop(0);
			throw e;
		} catch (RuntimeException e) {
			created.stop(0);
			throw e;
		}
		executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "api-stand-in");
				thread.setDaemon(true);
				return thread;
			}
		});
		created.setExecutor(executor);
		created.start();
		server = created;
		return created.getAddress().getPort();
	}

	/** Stops the server if it runs. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** The base URL of the running server (ends with /), or null. */
	public static synchronized String getUrl() {
		return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private static File dataFile() {
		String path = System.getProperty("api.data");
		if (path != null)
			return new File(path).getAbsoluteFile();
		File file = new File("stubs/server/data.json").getAbsoluteFile();
		if (!file.isFile()) {
			// started elsewhere: the sources sit two levels above the classes folder (target/classes)
			try {
				File classes = new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				file = new File(classes.getParentFile().getParentFile(), "stubs/server/data.json");
			} catch (Exception e) {
				// keep the relative path; loading reports it
			}
		}
		return file;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				sendText(exchange, 405, "method not allowed");
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("/images/")) {
				File image = image(path.substring("/images/".length()));
				if (image == null)
					sendText(exchange, 404, "not found");
				else
					send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()), image.lastModified());
				return;
			}
			if (path.equals("/image/resize")) {
				resize(exchange, params);
				return;
			}
			if (!key.equals(params.get("key"))) {
				sendText(exchange, 403, "invalid key");
				return;
			}
			Map<String, Object> response = route(path.substring(1), params);
			if (response == null)
				sendText(exchange, 404, "not found");
			else
				send(exchange, 200, "application/json; charset=utf-8", Json.write(response).getBytes("UTF-8"), 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendText(exchange, 500, "server error");
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> route(String path, Map<String, String> params) {
		if (path.endsWith("/") && path.length() > 1)
			path = path.substring(0, path.length() - 1);
		if (path.equals("cities"))
			return catalog.cities();
		if (path.equals("categories"))
			return catalog.categories(params);
		if (path.equals("collection"))
			return catalog.collection(params);
		if (path.equals("filter/place"))
			return catalog.filterPlaces(params);
		if (path.equals("search-suggest"))
			return catalog.searchSuggest(params);
		if (path.equals("search"))
			return catalog.search(params);
		if (path.equals("app_versions"))
			return catalog.appVersions();
		int slash = path.indexOf('/');
		if (slash > 0 && slash < path.length() - 1) {
			String type = path.substring(0, slash);
			if (type.equals("place") || type.equals("list") || type.equals("dataList") || type.equals("article") || type.equals("video"))
				return catalog.detail(type, path.substring(slash + 1));
		}
		return null;
	}

	/** image/resize?height=&width=&url=: the stored photo that url names, scaled to width x height, as PNG. */
	private void resize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String url = params.get("url");
		File file = url == null ? null : image(url.substring(url.lastIndexOf('/') + 1));
		BufferedImage source = file == null ? null : ImageIO.read(file);
		if (source == null) {
			sendText(exchange, 404, "not found");
			return;
		}
		int width = side(params.get("width"), source.getWidth());
		int height = side(params.get("height"), source.getHeight());
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = scaled.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(source, 0, 0, width, height, null);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		send(exchange, 200, "image/png", png.toByteArray(), file.lastModified());
	}

	private static int side(String value, int fallback) {
		try {
			int side = Integer.parseInt(value.trim());
			return side < 1 ? fallback : Math.min(side, MAX_IMAGE_SIDE);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** A stored image by plain file name, or null. */
	private File image(String name) {
		if (!name.matches("[A-Za-z0-9_-]+\\.png"))
			return null;
		File file = new File(imageDir, name);
		return file.isFile() ? file : null;
	}

	private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery == null)
			return params;
		for (String pair : rawQuery.split("&")) {
			if (pair.length() == 0)
				continue;
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
			params.put(name, value);
		}
		return params;
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes("UTF-8"), 0);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, long lastModified) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (lastModified > 0) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(lastModified)));
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
