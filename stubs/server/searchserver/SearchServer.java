/* Stand-in (stubs/) for the search infrastructure's servlets, which can't be had here: a small HTTP
 * server that signs users in, keeps their sessions and VREs, and lists, searches and serves the
 * objects of the data set in stubs/data (dataset.xml and files/). Run it on its own from the
 * project's root: java stubs/server/searchserver/SearchServer.java [PORT]   (8888 by default). */
package searchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SearchServer {
	/** The field that stands for any field. */
	static final String ANY = "allIndexes";

	private final Path files;
	private final List<Element> users;
	private final List<Element> collections;
	/** session id -> {user name, VRE or null} */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	/** The path of every request, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	public final HttpServer http;

	private SearchServer(int port, Path data) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(data.resolve("dataset.xml").toFile()).getDocumentElement();
		files = data.resolve("files");
		users = children(root, "user");
		collections = children(root, "collection");
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server over the data set in the folder data; port 0 takes a free port. */
	public static SearchServer start(int port, Path data) throws Exception {
		return new SearchServer(port, data);
	}

	public static void main(String[] args) throws Exception {
		SearchServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888, Paths.get("stubs/data"));
		System.out.println("Search server listening on port " + server.http.getAddress().getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		try {
			Map<String, List<String>> p = params(ex);
			if (path.startsWith("/files/")) {
				String name = path.substring("/files/".length());
				if (name.contains("/") || name.startsWith(".") || !Files.isRegularFile(files.resolve(name)))
					send(ex, 404, "text/plain", "no such file");
				else
					sendFile(ex, name, "application/octet-stream");
				return;
			}
			if (path.equals("/signin")) {
				Element user = find(users, "name", first(p, "username"));
				if (user == null || !user.getAttribute("password").equals(first(p, "password"))) {
					send(ex, 401, "text/plain", "wrong user name or password");
					return;
				}
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, new String[] { user.getAttribute("name"), null });
				send(ex, 200, "text/plain", sid);
				return;
			}
			String sid = first(p, "sid");
			String[] session = sid == null ? null : sessions.get(sid);
			if (session == null) {
				send(ex, 401, "text/plain", "no such session");
				return;
			}
			switch (path) {
			case "/signout":
				sessions.remove(sid);
				send(ex, 200, "text/plain", "signed out");
				break;
			case "/vres":
				StringBuilder xml = new StringBuilder("<vres>");
				for (Element vre : children(find(users, "name", session[0]), "vre"))
					xml.append("<vre>").append(esc(vre.getTextContent())).append("</vre>");
				send(ex, 200, "text/xml", xml.append("</vres>").toString());
				break;
			case "/setvre":
				if (children(find(users, "name", session[0]), "vre").stream()
						.noneMatch(vre -> vre.getTextContent().equals(first(p, "vre")))) {
					send(ex, 400, "text/plain", "not a VRE of the user");
					break;
				}
				session[1] = first(p, "vre");
				send(ex, 200, "text/plain", "VRE set");
				break;
			case "/collections":
				xml = new StringBuilder("<collections>");
				for (Element c : collections)
					if (c.getAttribute("vre").equals(session[1]))
						xml.append("<collection id=\"").append(esc(c.getAttribute("id"))).append("\" name=\"")
								.append(esc(c.getAttribute("name"))).append("\"/>");
				send(ex, 200, "text/xml", xml.append("</collections>").toString());
				break;
			case "/searchstatus":
			case "/search":
			case "/advancedsearch":
				List<Element> chosen = new ArrayList<>();
				for (String id : p.getOrDefault("collection", List.of())) {
					Element c = find(collections, "id", id);
					if (c != null && c.getAttribute("vre").equals(session[1]))
						chosen.add(c);
				}
				if (chosen.isEmpty()) {
					send(ex, 400, "text/plain", "no collection of the session's VRE");
				} else if (path.equals("/searchstatus")) {
					Set<String> names = new LinkedHashSet<>(List.of(ANY));
					for (Element field : children(objects(chosen), "field"))
						names.add(field.getAttribute("name"));
					xml = new StringBuilder("<searchstatus>");
					for (String name : names)
						xml.append("<field id=\"").append(esc(name)).append("\" name=\"").append(esc(name)).append("\"/>");
					send(ex, 200, "text/xml", xml.append("</searchstatus>").toString());
				} else {
					List<String> fields = path.equals("/search") ? List.of(ANY) : p.getOrDefault("field", List.of());
					List<String> values = path.equals("/search") ? p.getOrDefault("terms", List.of())
							: p.getOrDefault("value", List.of());
					int max = Integer.parseInt(first(p, "max"));
					if (fields.isEmpty() || fields.size() != values.size()) {
						send(ex, 400, "text/plain", "no criteria");
						break;
					}
					xml = new StringBuilder("<results>");
					int found = 0;
					for (Element o : objects(chosen)) {
						boolean all = true;
						for (int i = 0; i < fields.size(); i++)
							all &= matches(o, fields.get(i), values.get(i));
						if (!all || found++ >= max)
							continue;
						xml.append("<result uri=\"").append(esc(o.getAttribute("uri"))).append("\">");
						for (Element field : children(o, "field"))
							xml.append("<field label=\"").append(esc(field.getAttribute("name"))).append("\">")
									.append(esc(field.getTextContent())).append("</field>");
						xml.append("</result>");
					}
					send(ex, 200, "text/xml", xml.append("</results>").toString());
				}
				break;
			case "/mimetype":
			case "/contenturl":
			case "/content":
				Element object = find(objects(collections), "uri", first(p, "uri"));
				if (object == null)
					send(ex, 404, "text/plain", "no such object");
				else if (path.equals("/mimetype"))
					send(ex, 200, "text/xml", "<mimetype>" + esc(object.getAttribute("mime")) + "</mimetype>");
				else if (path.equals("/contenturl"))
					send(ex, 200, "text/plain", "http://" + ex.getRequestHeaders().getFirst("Host") + "/content?sid="
							+ URLEncoder.encode(sid, StandardCharsets.UTF_8) + "&uri="
							+ URLEncoder.encode(object.getAttribute("uri"), StandardCharsets.UTF_8));
				else {
					String file = object.getAttribute("file");
					ex.getResponseHeaders().add("content_name", file.substring(0, file.lastIndexOf('.')));
					sendFile(ex, file, object.getAttribute("mime"));
				}
				break;
			default:
				send(ex, 404, "text/plain", "no such servlet");
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", e.toString());
		}
	}

	/** Every term of terms (split at blanks) stands, in any case, in the field (in any field for ANY). */
	private static boolean matches(Element object, String field, String terms) {
		for (String term : terms.toLowerCase().trim().split("\\s+")) {
			boolean found = false;
			for (Element f : children(object, "field"))
				found |= (field.equals(ANY) || f.getAttribute("name").equals(field))
						&& f.getTextContent().toLowerCase().contains(term);
			if (!found)
				return false;
		}
		return true;
	}

	private static List<Element> objects(List<Element> collections) {
		List<Element> objects = new ArrayList<>();
		for (Element c : collections)
			objects.addAll(children(c, "object"));
		return objects;
	}

	/** The elements named tag below each of the parents, in document order. */
	private static List<Element> children(List<Element> parents, String tag) {
		List<Element> list = new ArrayList<>();
		for (Element parent : parents)
			list.addAll(children(parent, tag));
		return list;
	}

	private static List<Element> children(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Element find(List<Element> elements, String attribute, String value) {
		for (Element e : elements)
			if (e.getAttribute(attribute).equals(value))
				return e;
		return null;
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** The parameters of the query and of a form posted in the body. */
	private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, List<String>> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (pair.isEmpty())
				continue;
			String[] nv = pair.split("=", 2);
			params.computeIfAbsent(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
					.add(URLDecoder.decode(nv.length > 1 ? nv[1] : "", StandardCharsets.UTF_8));
		}
		return params;
	}

	/** Sends a file of the data set; links in an HTML page name this server as the client reached it. */
	private void sendFile(HttpExchange ex, String name, String mime) throws IOException {
		byte[] bytes = Files.readAllBytes(files.resolve(name));
		if (name.endsWith(".html"))
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("{host}", ex.getRequestHeaders().getFirst("Host"))
					.getBytes(StandardCharsets.UTF_8);
		send(ex, 200, mime, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
