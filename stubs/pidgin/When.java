/*
 * Stand-in for the date and time reading of the pidgin parser server (an outside Python program
 * launched by plum.nlp.PidginClient): turns a WHEN parse of when_grammar into a date and time.
 */
package pidgin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class When {

	static final Pattern CLOCK = Pattern.compile("(\\d{1,2})(?::(\\d{2}))?(am|pm|a\\.m|p\\.m)?");

	/** "14:00", "5:30pm", "5pm" (a bare number is not a time). */
	static LocalTime clock(String w) {
		Matcher m = CLOCK.matcher(w);
		if (!m.matches() || (m.group(2) == null && m.group(3) == null))
			return null;
		return time(Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2)), m.group(3));
	}

	static LocalTime time(int h, int min, String ampm) {
		if (ampm != null) {
			if (h < 1 || h > 12)
				return null;
			h = h % 12 + (ampm.startsWith("p") ? 12 : 0);
		}
		return h <= 23 && min <= 59 ? LocalTime.of(h, min) : null;
	}

	/** "4/23/2007", "4/23/07", "4/23" (in the given year), "2007-04-23". */
	static LocalDate numericDate(String w, int thisYear) {
		try {
			Matcher m = Pattern.compile("(\\d{1,2})/(\\d{1,2})(?:/(\\d{2}|\\d{4}))?").matcher(w);
			if (m.matches()) {
				int y = m.group(3) == null ? thisYear : Integer.parseInt(m.group(3));
				return LocalDate.of(y < 100 ? 2000 + y : y, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
			}
			if (w.matches("\\d{4}-\\d{2}-\\d{2}"))
				return LocalDate.parse(w);
		} catch (java.time.DateTimeException e) {
			// not a real day
		}
		return null;
	}

	/**
	 * The date and time a WHEN parse (or any node holding DATE and TIME nodes) names: its first
	 * DATE, today when it has none; its first TIME, midnight when it has none. Null when a day
	 * does not exist (like "2/30").
	 */
	static LocalDateTime value(List<Grammar.Node> nodes, List<Grammar.Token> toks, LocalDate today) {
		LocalDate d = today;
		LocalTime t = LocalTime.MIDNIGHT;
		boolean gotDate = false, gotTime = false;
		for (Grammar.Node n : nodes) {
			for (Grammar.Node dn : n.find("DATE"))
				if (!gotDate) {
					d = date(dn, toks, today);
					gotDate = true;
				}
			for (Grammar.Node tn : n.find("TIME"))
				if (!gotTime) {
					t = time(tn, toks);
					gotTime = true;
				}
		}
		return d == null || t == null ? null : LocalDateTime.of(d, t);
	}

	static LocalTime time(Grammar.Node n, List<Grammar.Token> toks) {
		String first = toks.get(n.from).w;
		if (first.equals("noon"))
			return LocalTime.NOON;
		if (first.equals("midnight"))
			return LocalTime.MIDNIGHT;
		if (n.to - n.from == 2) // $hour $ampm
			return time(Integer.parseInt(first), 0, toks.get(n.from + 1).w);
		return clock(first);
	}

	static LocalDate date(Grammar.Node n, List<Grammar.Token> toks, LocalDate today) {
		String first = toks.get(n.from).w;
		if (first.equals("today"))
			return today;
		if (first.equals("tomorrow"))
			return today.plusDays(1);
		if (first.equals("next"))
			return today.with(TemporalAdjusters.next(DayOfWeek.of(Grammar.weekday(toks.get(n.from + 1).w))));
		if (Grammar.weekday(first) > 0)
			return today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(Grammar.weekday(first))));
		if (n.to - n.from == 1)
			return numericDate(first, today.getYear());
		// $month $day [$year] or $day $month [$year]
		int month = 0, day = 0, year = today.getYear();
		for (int i = n.from; i < n.to; i++) {
			String w = toks.get(i).w;
			if (Grammar.month(w) > 0)
				month = Grammar.month(w);
			else if (i == n.to - 1 && n.to - n.from == 3)
				year = Integer.parseInt(w);
			else
				day = Integer.parseInt(w.replaceAll("(st|nd|rd|th)$", ""));
		}
		try {
			return LocalDate.of(year, month, day);
		} catch (java.time.DateTimeException e) {
			return null;
		}
	}
}
