// Stand-in for the desktop search service (its local HTTP query API) that
// plum.ks.GoogleDesktopSearch reads. It indexes the files under one folder and answers
// GET /search?q=QUERY&format=xml&num=N&start=S on 127.0.0.1 with
// <results count="total"><result><category/><url/><title/><time/><snippet/></result>...</results>.
// time is in 100 ns units since 1601-01-01 UTC (the file's last change).
// Query: words that must all occur in the file's name or text (case-insensitive), an optional
// filetype:EXT, and "*" for every file.
// Run: java -cp CLASSES gds.DesktopSearchService FOLDER [PORT]   (PORT defaults to 4664)
package gds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DesktopSearchService {

	/** 100 ns intervals between 1601-01-01 and 1970-01-01 */
	static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;

	final File folder;
	HttpServer server;

	public DesktopSearchService(File folder) {
		this.folder = folder;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void answer(HttpExchange ex) throws IOException {
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		String q = params.get("q");
		byte[] body;
		int status = 200;
		if (q == null || q.trim().length() == 0) {
			status = 400;
			body = "empty query".getBytes(StandardCharsets.UTF_8);
		} else {
			int num = params.containsKey("num") ? Integer.parseInt(params.get("num")) : 10;
			int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
			List<File> hits = search(q);
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			sb.append("<results count=\"").append(hits.size()).append("\">\n");
			for (int i = start; i < hits.size() && i < start + num; i++) {
				File f = hits.get(i);
				sb.append("<result><category>file</category>");
				sb.append("<url>").append(esc(f.getAbsolutePath())).append("</url>");
				sb.append("<title>").append(esc(f.getName())).append("</title>");
				sb.append("<time>").append(f.lastModified() * 10000 + FILETIME_EPOCH_OFFSET).append("</time>");
				sb.append("<snippet>").append(esc(snippet(f))).append("</snippet>");
				sb.append("</result>\n");
			}
			sb.append("</results>\n");
			body = sb.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		}
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** files under the folder matching every term of q, by path */
	List<File> search(String q) throws IOException {
		// Each query lists the folder tree and reads the files again, rather than answering from a
		// prebuilt index as the real desktop search service does, so a file added under the folder
		// is found by the very next query.
		List<File> all = new ArrayList<File>();
		collect(folder, all);
		List<File> hits = new ArrayList<File>();
		for (File f : all) {
			String name = f.getName().toLowerCase(Locale.ROOT);
			String text = null;
			boolean match = true;
			for (String term : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				if (term.equals("*")) continue;
				if (term.startsWith("filetype:")) {
					match = name.endsWith("." + term.substring("filetype:".length()));
				} else {
					if (text == null) text = read(f).toLowerCase(Locale.ROOT);
					match = name.contains(term) || text.contains(term);
				}
				if (!match) break;
			}
			if (match) hits.add(f);
		}
		return hits;
	}

	static void collect(File dir, List<File> into) {
		File[] fs = dir.listFiles();
		if (fs == null) return;
		java.util.Arrays.sort(fs);
		for (File f : fs) {
			if (f.isDirectory()) collect(f, into);
			else into.add(f);
		}
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String snippet(File f) throws IOException {
		String t = read(f).replaceAll("\\s+", " ").trim();
		return t.length() > 100 ? t.substring(0, 100) : t;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, String> parse(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0) continue;
			m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: gds.DesktopSearchService FOLDER [PORT]");
			System.exit(2);
		}
		DesktopSearchService s = new DesktopSearchService(new File(args[0]));
		int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 4664);
		System.out.println("Desktop search stand-in over " + new File(args[0]).getAbsolutePath()
				+ " on http://127.0.0.1:" + port + "/search?q=");
	}
}
