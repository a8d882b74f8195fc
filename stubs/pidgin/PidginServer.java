/*
 * Stand-in for the pidgin XML-RPC parser server (pidgin_xmlrpcserver.exe, an outside Python
 * program) that plum.nlp.PidginClient launches from the classpath resource
 * /python/dist/pidgin_xmlrpcserver.exe and calls at http://localhost:8000/xmlrpc. It answers the
 * two calls the client makes, parse_date(text) and pidginParse(grammars, text), by parsing the
 * text with the grammars in Grammar.
 */
package pidgin;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import plum.ont.PidginURIs;
import plum.ont.PlumURIs;
import plum.ont.iCal;

public class PidginServer {

	static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	static final String XSD_DATETIME = "http://www.w3.org/2001/XMLSchema#dateTime";

	/**
	 * Usage: PidginServer [port] (default 8000); listens on the loopback address only. With
	 * -Dpidgin.launched=true (set by the launcher) it ends when its input closes, that is when
	 * the program that launched it ends, and waits up to 3 s for a port that a server of an
	 * earlier run is still releasing. It writes one line once it listens.
	 */
	public static void main(String[] args) throws Exception {
		boolean launched = Boolean.getBoolean("pidgin.launched");
		if (launched) {
			Thread t = new Thread(() -> {
				try {
					while (System.in.read() != -1)
						;
				} catch (IOException e) {
					// input gone: the launcher is gone
				}
				System.exit(0);
			});
			t.setDaemon(true);
			t.start();
		}
		WebServer web = new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000, InetAddress.getLoopbackAddress()) {
			// WebServer itself retries a taken port for 10 s; 3 s is enough for an ending server
			protected ServerSocket createServerSocket(int port, int backlog, InetAddress addr) throws IOException {
				for (int tries = 1;; tries++) {
					try {
						return super.createServerSocket(port, backlog, addr);
					} catch (BindException e) {
						if (!launched || tries == 30)
							throw new IOException("Port " + port + " is in use", e);
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
			}
		};
		web.getXmlRpcServer().setHandlerMapping(name -> {
			if (name.equals("parse_date"))
				return (XmlRpcHandler) req -> parseDate((String) req.getParameter(0), LocalDate.now());
			if (name.equals("pidginParse"))
				return (XmlRpcHandler) req -> pidginParse((Object[]) req.getParameter(0), (String) req.getParameter(1), LocalDate.now());
			throw new XmlRpcNoSuchHandlerException("No such method: " + name);
		});
		web.start();
		System.out.println("pidgin server listening on port " + web.getPort());
		System.out.flush();
	}

	/**
	 * N-Triples of one pidgin:ValueParse per date or time found in text (the longest at each
	 * place), with its xsd:dateTime value; "" when there is none.
	 */
	static String parseDate(String text, LocalDate today) {
		Grammar when = Grammar.combine(List.of("when_grammar"));
		List<Grammar.Token> toks = Grammar.tokenize(text);
		Grammar.Chart chart = when.new Chart(toks);
		StringBuilder nt = new StringBuilder();
		int n = 0;
		for (int at = 0; at < toks.size(); at++) {
			Grammar.Node best = when.longestAt(chart, at);
			if (best == null)
				continue;
			LocalDateTime v = When.value(List.of(best), toks, today);
			if (v == null)
				continue;
			String s = "_:parse" + n++;
			nt.append(s).append(" <").append(RDF_TYPE).append("> <").append(PidginURIs.ValueParse.getURI()).append("> .\n");
			nt.append(s).append(" <").append(PidginURIs.value.getURI()).append("> ").append(dateTime(v)).append(" .\n");
			nt.append(s).append(" <").append(PidginURIs.valueType.getURI()).append("> <").append(XSD_DATETIME).append("> .\n");
			at = best.to - 1;
		}
		return nt.toString();
	}

	/**
	 * Parses the whole text with the named grammars joined (the first one's start symbol).
	 * Reply: [tree count, N-Triples per tree (a plum:Event with iCal dtstart, attendee, location,
	 * summary), per tree a list of [nonterminal, start, end, text] for its lower-case nonterminals].
	 */
	static Object[] pidginParse(Object[] grammarNames, String text, LocalDate today) throws XmlRpcException {
		List<String> names = new ArrayList<String>();
		for (Object g : grammarNames)
			names.add((String) g);
		Grammar g;
		try {
			g = Grammar.combine(names);
		} catch (IllegalArgumentException e) {
			throw new XmlRpcException(e.getMessage());
		}
		List<Grammar.Token> toks = Grammar.tokenize(text);
		List<Grammar.Node> trees = g.parseAll(toks);
		List<Object> ntriples = new ArrayList<Object>();
		List<Object> spans = new ArrayList<Object>();
		for (Grammar.Node tree : trees) {
			ntriples.add(event(tree, text, toks, today));
			List<Object> sp = new ArrayList<Object>();
			addSpans(tree, text, toks, sp);
			spans.add(sp.toArray());
		}
		return new Object[] { trees.size(), ntriples.toArray(), spans.toArray() };
	}

	static void addSpans(Grammar.Node n, String text, List<Grammar.Token> toks, List<Object> out) {
		if (n.kids.isEmpty())
			return;
		if (Character.isLowerCase(n.sym.charAt(0))) {
			int start = toks.get(n.from).start, end = toks.get(n.to - 1).end;
			out.add(new Object[] { n.sym, start, end, text.substring(start, end) });
		}
		for (Grammar.Node k : n.kids)
			addSpans(k, text, toks, out);
	}

	static String event(Grammar.Node tree, String text, List<Grammar.Token> toks, LocalDate today) {
		String e = "_:event";
		StringBuilder nt = new StringBuilder();
		nt.append(e).append(" <").append(RDF_TYPE).append("> <").append(PlumURIs.Event.getURI()).append("> .\n");
		List<Grammar.Node> whens = tree.find("whenmod");
		if (!whens.isEmpty()) {
			LocalDateTime v = When.value(whens, toks, today);
			if (v != null)
				nt.append(e).append(" <").append(iCal.dtstart.getURI()).append("> ").append(dateTime(v)).append(" .\n");
		}
		for (Grammar.Node with : tree.find("withmod"))
			for (Grammar.Node name : with.find("NAME"))
				literal(nt, e, iCal.attendee.getURI(), name.text(text, toks));
		for (Grammar.Node loc : tree.find("locmod"))
			literal(nt, e, iCal.location.getURI(), loc.find("PLACE").get(0).text(text, toks));
		for (Grammar.Node subj : tree.find("subjmod"))
			literal(nt, e, iCal.summary.getURI(), subj.find("TOPIC").get(0).text(text, toks));
		return nt.toString();
	}

	static void literal(StringBuilder nt, String s, String p, String value) {
		StringBuilder q = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\')
				q.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				q.append(String.format("\\u%04X", (int) c));
			else
				q.append(c);
		}
		nt.append(s).append(" <").append(p).append("> \"").append(q).append("\" .\n");
	}

	/** A typed literal of the local date and time, written in UTC. */
	static String dateTime(LocalDateTime v) {
		String utc = v.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
			.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));
		return "\"" + utc + "\"^^<" + XSD_DATETIME + ">";
	}
}
