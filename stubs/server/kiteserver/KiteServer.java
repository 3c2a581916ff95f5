// Replacement for the theme and weather servers the app talks to: a small local HTTP server
// (com.sun.net.httpserver, bound to 127.0.0.1) that answers by path only, whatever the host.
// The app reaches it when the Java system property kite.server names it (see
// com.home.kite.launcher.themes.RequestToServer). Data: kiteserver/catalogue.json (themes) and
// kiteserver/places.json (weather), on the class path. Preview images are solid-colour PNGs made
// on request; the image URLs in the JSON point back at this server through the request's Host header.
//   GET /slides.php                                  {"themes":[theme...]}
//   GET /MegaLauncher/kite_slide_more.php            {"themes":[theme...]}
//   GET /MegaLauncher/kite_theme_trending.php?id=222222  {"grid":[theme...]}   (id=111111: {"pager":[...]})
//   GET /MegaLauncher/kite_theme_featured.php?id=N   {"themes":[theme...],"moreitems":bool}  (page N from 1)
//       theme = {"id","name","package","source","width","height"}
//   GET /image/<id>.png?w=&h=                        PNG in the theme's colour
//   GET /weather?w=<woeid>&u=<c|f>                   {"location":{..},"units":{"temperature":"C"},"condition":{"temp","text","code"}}
//   GET /places?q=<name>&count=<n>                   {"places":[{"woeid","name","country"}...]}
//   GET /place?lat=<lat>&lon=<lon>                   {"woeid","name","country"} of the nearest place
// Start: java -cp target/classes kiteserver.KiteServer [port]   (default 8099)
package kiteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class KiteServer implements HttpHandler {

	private static HttpServer server;
	private static ExecutorService executor;

	private final Map<String, Object> catalogue = asMap(load("catalogue.json"));
	private final List<Object> places = asList(asMap(load("places.json")).get("places"));

	/** Starts the server on 127.0.0.1 (port 0: any free one) and returns the bound port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new KiteServer());
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Kite server on http://127.0.0.1:" + port + " (run the app with -Dkite.server=http://127.0.0.1:" + port + ")");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
			Object answer = null;
			if (path.equals("/slides.php")) {
				answer = themeList("themes", "slides", base, false);
			} else if (path.equals("/MegaLauncher/kite_slide_more.php")) {
				answer = themeList("themes", "slide_more", base, false);
			} else if (path.equals("/MegaLauncher/kite_theme_trending.php")) {
				if ("222222".equals(query.get("id"))) {
					answer = themeList("grid", "grid", base, false);
				} else if ("111111".equals(query.get("id"))) {
					answer = themeList("pager", "pager", base, true);
				}
			} else if (path.equals("/MegaLauncher/kite_theme_featured.php")) {
				answer = featured(query.get("id"), base);
			} else if (path.startsWith("/image/") && path.endsWith(".png")) {
				Map<String, Object> theme = theme(path.substring(7, path.length() - 4));
				if (theme != null) {
					int w = query.containsKey("w") ? Integer.parseInt(query.get("w")) : number(theme.get("width"));
					int h = query.containsKey("h") ? Integer.parseInt(query.get("h")) : number(theme.get("height"));
					send(exchange, 200, "image/png", png(w, h, Integer.parseInt((String) theme.get("color"), 16)));
					return;
				}
			} else if (path.equals("/weather")) {
				answer = weather(query.get("w"), query.get("u"));
			} else if (path.equals("/places")) {
				answer = places(query.get("q"), query.get("count"));
			} else if (path.equals("/place")) {
				answer = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
			}
			if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- themes ----

	private Map<String, Object> theme(String id) {
		for (Object t : asList(catalogue.get("themes"))) {
			if (asMap(t).get("id").equals(id)) {
				return asMap(t);
			}
		}
		return null;
	}

	private Map<String, Object> themeJson(String id, String base, boolean banner) {
		Map<String, Object> t = theme(id);
		int w = number(banner ? catalogue.get("bannerWidth") : t.get("width"));
		int h = number(banner ? catalogue.get("bannerHeight") : t.get("height"));
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("id", id);
		json.put("name", t.get("name"));
		json.put("package", t.get("packageName"));
		json.put("source", base + "/image/" + id + ".png?w=" + w + "&h=" + h);
		json.put("width", w);
		json.put("height", h);
		return json;
	}

	private Map<String, Object> themeList(String key, String list, String base, boolean banner) {
		List<Object> themes = new ArrayList<>();
		for (Object id : asList(catalogue.get(list))) {
			themes.add(themeJson((String) id, base, banner));
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put(key, themes);
		return json;
	}

	private Map<String, Object> featured(String id, String base) {
		int page = Math.max(1, id == null ? 1 : Integer.parseInt(id.trim()));
		int size = number(catalogue.get("pageSize"));
		List<Object> ids = asList(catalogue.get("featured"));
		List<Object> themes = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(page * size, ids.size()); i++) {
			themes.add(themeJson((String) ids.get(i), base, false));
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("themes", themes);
		json.put("moreitems", page * size < ids.size());
		return json;
	}

	private static byte[] png(int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- weather ----

	private static Map<String, Object> placeJson(Map<String, Object> place) {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("woeid", place.get("woeid"));
		json.put("name", place.get("name"));
		json.put("country", place.get("country"));
		return json;
	}

	private Map<String, Object> weather(String woeid, String unit) {
		for (Object p : places) {
			Map<String, Object> place = asMap(p);
			if (place.get("woeid").equals(woeid)) {
				boolean f = "f".equalsIgnoreCase(unit);
				double c = (Double) place.get("temp");
				Map<String, Object> units = new LinkedHashMap<>();
				units.put("temperature", f ? "F" : "C");
				Map<String, Object> condition = new LinkedHashMap<>();
				condition.put("temp", (int) Math.round(f ? c * 9 / 5 + 32 : c));
				condition.put("text", place.get("text"));
				condition.put("code", number(place.get("code")));
				Map<String, Object> json = new LinkedHashMap<>();
				json.put("location", placeJson(place));
				json.put("units", units);
				json.put("condition", condition);
				return json;
			}
		}
		return null;
	}

	private Map<String, Object> places(String q, String count) {
		String name = q == null ? "" : q.toLowerCase();
		int max = count == null ? Integer.MAX_VALUE : Integer.parseInt(count);
		List<Object> found = new ArrayList<>();
		for (Object p : places) {
			if (found.size() < max && ((String) asMap(p).get("name")).toLowerCase().contains(name)) {
				found.add(placeJson(asMap(p)));
			}
		}
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("places", found);
		return json;
	}

	private Map<String, Object> nearest(double lat, double lon) {
		Map<String, Object> best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Object p : places) {
			Map<String, Object> place = asMap(p);
			double dLat = Math.toRadians((Double) place.get("lat") - lat);
			double dLon = Math.toRadians((Double) place.get("lon") - lon);
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians((Double) place.get("lat"))) * Math.pow(Math.sin(dLon / 2), 2);
			if (a < bestDistance) {
				bestDistance = a;
				best = place;
			}
		}
		return best == null ? null : placeJson(best);
	}

	// ---- HTTP and JSON helpers ----

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static Object load(String name) {
		try (InputStream in = KiteServer.class.getResourceAsStream("/kiteserver/" + name)) {
			if (in == null) {
				throw new IllegalStateException("kiteserver/" + name + " is not on the class path");
			}
			return new Parser(new String(in.readAllBytes(), StandardCharsets.UTF_8)).value();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> asList(Object o) {
		return (List<Object>) o;
	}

	private static int number(Object o) {
		return ((Number) o).intValue();
	}

	static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (Object item : (List<?>) o) {
				sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
			}
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(o);
		}
		return sb.toString();
	}

	/** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Doubles. */
	private static class Parser {
		private final String s;
		private int i;

		Parser(String s) {
			this.s = s;
		}

		private char next() {
			while (Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return s.charAt(i);
		}

		Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				while (next() != '}') {
					String key = (String) value();
					next();
					i++; // ':'
					map.put(key, value());
					if (next() == ',') {
						i++;
					}
				}
				i++;
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				while (next() != ']') {
					list.add(value());
					if (next() == ',') {
						i++;
					}
				}
				i++;
				return list;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if ("bfnrt".indexOf(ch) >= 0) {
							ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
						}
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			} else if (s.startsWith("true", i) || s.startsWith("false", i) || s.startsWith("null", i)) {
				String word = s.startsWith("true", i) ? "true" : s.startsWith("false", i) ? "false" : "null";
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			return Double.valueOf(s.substring(start, i));
		}
	}
}
