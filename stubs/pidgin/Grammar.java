/*
 * Stand-in for the grammars of the pidgin parser server (an outside Python program launched by
 * plum.nlp.PidginClient): a small context-free grammar with an all-parses chart parser over
 * tokens, and the two grammars the client asks for, "meeting_fast" and "when_grammar".
 */
package pidgin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules are written "A -> b C | d". A symbol with rules is a nonterminal; "$name" is a token
 * class (see {@link #isA}); anything else is a literal word. Nonterminals named in lower case
 * are the ones whose spans the server reports.
 */
public class Grammar {

	static final int MAX_TREES = 20;

	static final Map<String, Grammar> GRAMMARS = new HashMap<String, Grammar>();
	static {
		GRAMMARS.put("when_grammar", new Grammar("WHEN",
			"WHEN -> DATE | TIME | DATE TIME | TIME DATE | DATE at TIME | TIME on DATE",
			"TIME -> $clock | $hour $ampm | noon | midnight",
			"DATE -> $date | $month $day | $month $day $year | $day $month | $day $month $year"
				+ " | today | tomorrow | $weekday | next $weekday"));
		GRAMMARS.put("meeting_fast", new Grammar("S",
			"S -> EVENT | EVENT MODS",
			"EVENT -> meeting | lunch | dinner | breakfast | coffee | call | appointment | seminar | talk | class | interview",
			"MODS -> MOD | MOD MODS",
			"MOD -> whenmod | withmod | locmod | subjmod",
			"whenmod -> WHEN | at WHEN | on WHEN",
			"withmod -> with PEOPLE",
			"PEOPLE -> NAME | NAME and PEOPLE",
			"NAME -> $word | $word NAME",
			"locmod -> at PLACE | in PLACE",
			"PLACE -> $word | $word PLACE",
			"subjmod -> about TOPIC | re TOPIC",
			"TOPIC -> PHRASE | PHRASE and TOPIC",
			"PHRASE -> $word | $word PHRASE"));
	}

	final String start;
	final Map<String, List<String[]>> rules = new LinkedHashMap<String, List<String[]>>();

	Grammar(String start, String... lines) {
		this.start = start;
		for (String line : lines) {
			String[] lr = line.split("->");
			List<String[]> alts = new ArrayList<String[]>();
			for (String alt : lr[1].split("\\|"))
				alts.add(alt.trim().split("\\s+"));
			rules.put(lr[0].trim(), alts);
		}
	}

	/** The named grammars joined; the start symbol is the first one's. */
	static Grammar combine(List<String> names) {
		Grammar g = null;
		for (String n : names) {
			Grammar part = GRAMMARS.get(n);
			if (part == null)
				throw new IllegalArgumentException("No grammar named " + n);
			if (g == null)
				g = new Grammar(part.start);
			g.rules.putAll(part.rules);
		}
		if (g == null)
			throw new IllegalArgumentException("No grammar given");
		return g;
	}

	// ---- tokens ----

	static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}](?:[\\p{L}\\p{N}:/.'-]*[\\p{L}\\p{N}])?");

	public static class Token {
		final String w;
		final int start, end;
		Token(String w, int start, int end) { this.w = w; this.start = start; this.end = end; }
	}

	static List<Token> tokenize(String text) {
		List<Token> toks = new ArrayList<Token>();
		Matcher m = TOKEN.matcher(text);
		while (m.find())
			toks.add(new Token(m.group().toLowerCase(), m.start(), m.end()));
		return toks;
	}

	static final Set<String> FUNCTION_WORDS = new HashSet<String>(Arrays.asList(
		"with", "at", "about", "and", "in", "on", "re", "next"));
	static final List<String> MONTHS = Arrays.asList("january", "february", "march", "april", "may",
		"june", "july", "august", "september", "october", "november", "december");
	static final List<String> WEEKDAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday",
		"friday", "saturday", "sunday");
	static final Set<String> WHEN_WORDS = new HashSet<String>(Arrays.asList(
		"today", "tomorrow", "noon", "midnight", "am", "pm", "a.m", "p.m"));

	static int month(String w) {
		for (int i = 0; i < MONTHS.size(); i++)
			if (w.length() >= 3 && MONTHS.get(i).startsWith(w))
				return i + 1;
		return 0;
	}

	static int weekday(String w) {
		for (int i = 0; i < WEEKDAYS.size(); i++)
			if (w.length() >= 3 && WEEKDAYS.get(i).startsWith(w))
				return i + 1;
		return 0;
	}

	static int number(String w, int lo, int hi) {
		if (!w.matches("\\d{1,4}"))
			return -1;
		int n = Integer.parseInt(w);
		return n >= lo && n <= hi ? n : -1;
	}

	/** Whether the token is in the class ($name) or is the literal word. */
	static boolean isA(String w, String sym) {
		switch (sym) {
		case "$word":
			return w.matches("[\\p{L}'-]+") && !FUNCTION_WORDS.contains(w) && !WHEN_WORDS.contains(w)
				&& month(w) == 0 && weekday(w) == 0;
		case "$clock":
			return When.clock(w) != null;
		case "$hour":
			return number(w, 1, 12) > 0;
		case "$ampm":
			return w.equals("am") || w.equals("pm") || w.equals("a.m") || w.equals("p.m");
		case "$date":
			return When.numericDate(w, 2000) != null;
		case "$month":
			return month(w) > 0;
		case "$day":
			return number(w.replaceAll("(st|nd|rd|th)$", ""), 1, 31) > 0;
		case "$year":
			return w.matches("\\d{4}");
		case "$weekday":
			return weekday(w) > 0;
		default:
			return w.equals(sym);
		}
	}

	// ---- parse trees ----

	public static class Node {
		final String sym;
		final int from, to; // token indexes, to exclusive
		final List<Node> kids;
		Node(String sym, int from, int to, List<Node> kids) { this.sym = sym; this.from = from; this.to = to; this.kids = kids; }

		int size() {
			int n = 1;
			for (Node k : kids)
				n += k.size();
			return n;
		}

		/** Nodes of the given symbol, outermost first, not looking inside a match. */
		List<Node> find(String s) {
			List<Node> out = new ArrayList<Node>();
			if (sym.equals(s))
				out.add(this);
			else
				for (Node k : kids)
					out.addAll(k.find(s));
			return out;
		}

		/** The text this node covers in the input. */
		String text(String input, List<Token> toks) {
			return input.substring(toks.get(from).start, toks.get(to - 1).end);
		}
	}

	/** Every derivation of sym over tokens from..., each ending where it ends. */
	class Chart {
		final List<Token> toks;
		final Map<String, List<Node>> memo = new HashMap<String, List<Node>>();

		Chart(List<Token> toks) { this.toks = toks; }

		List<Node> parse(String sym, int at) {
			String key = sym + "@" + at;
			List<Node> done = memo.get(key);
			if (done != null)
				return done;
			List<Node> out = new ArrayList<Node>();
			memo.put(key, out); // left recursion finds nothing rather than looping
			List<String[]> alts = rules.get(sym);
			if (alts == null) {
				if (at < toks.size() && isA(toks.get(at).w, sym))
					out.add(new Node(sym, at, at + 1, new ArrayList<Node>()));
				return out;
			}
			for (String[] alt : alts)
				for (List<Node> seq : sequence(alt, 0, at))
					if (out.size() < MAX_TREES * 5)
						out.add(new Node(sym, at, seq.isEmpty() ? at : seq.get(seq.size() - 1).to, seq));
			return out;
		}

		List<List<Node>> sequence(String[] alt, int i, int at) {
			List<List<Node>> out = new ArrayList<List<Node>>();
			if (i == alt.length) {
				out.add(new ArrayList<Node>());
				return out;
			}
			for (Node first : parse(alt[i], at))
				for (List<Node> rest : sequence(alt, i + 1, first.to)) {
					rest.add(0, first);
					out.add(rest);
				}
			return out;
		}
	}

	/** The parses of the whole token list, those with the fewest nodes first. */
	List<Node> parseAll(List<Token> toks) {
		List<Node> trees = new ArrayList<Node>();
		if (toks.isEmpty())
			return trees;
		for (Node n : new Chart(toks).parse(start, 0))
			if (n.to == toks.size())
				trees.add(n);
		trees.sort(Comparator.comparingInt(Node::size));
		return trees.size() > MAX_TREES ? trees.subList(0, MAX_TREES) : trees;
	}

	/** The longest parse starting at token at (fewest nodes among equals), or null. */
	Node longestAt(Chart chart, int at) {
		Node best = null;
		for (Node n : chart.parse(start, at))
			if (best == null || n.to > best.to || (n.to == best.to && n.size() < best.size()))
				best = n;
		return best;
	}
}
