/*
 * Checks how the hour, half-hour and five-minute episode definitions split time. getEpisodes must
 * return the episodes covering the given intervals, and an interval that ends exactly on a
 * boundary must not pull in the next episode. The current episode of each definition must contain
 * now.
 */
package calnolio.model.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;

public class EpisodeDefinitionTest {

	/**
	 * All intervals fall on one fixed day in the default time zone, so only hours and minutes
	 * vary.
	 */
	static Interval iv(int h1, int m1, int h2, int m2) {
		return new Interval(new DateTime(2007, 3, 15, h1, m1, 0, 0), new DateTime(2007, 3, 15, h2, m2, 0, 0));
	}

	static Set<Interval> covering(EpisodeDefinition def, Interval... times) {
		Set<Interval> result = new HashSet<Interval>();
		for (Episode ep : def.getEpisodes(times, null))
			result.add(ep.getInterval());
		return result;
	}

	/** Job 24: the hours covering EDTimebyHour.main's intervals, with no engine started. */
	@Test
	public void hoursCoverTheIntervals() {
		// 12:55 to 15:30 alone spans the hours starting at 12, 13, 14 and 15; the shorter
		// intervals lie in hour 12 and add nothing.
		Set<Interval> got = covering(new EDTimebyHour(null),
				iv(12, 0, 12, 5), iv(12, 8, 12, 39), iv(12, 55, 13, 9), iv(12, 55, 15, 30));
		assertEquals(new HashSet<Interval>(Arrays.asList(iv(12, 0, 13, 0), iv(13, 0, 14, 0), iv(14, 0, 15, 0), iv(15, 0, 16, 0))), got);
	}

	/** An interval that ends on a boundary is covered by the episodes it lies in, not the next one. */
	@Test
	public void intervalEndingOnBoundaryGetsNoExtraEpisode() {
		assertEquals(1, covering(new EDTimebyHour(null), iv(12, 0, 13, 0)).size());
		// 12:00 to 13:00 is one hour but two half hours.
		assertEquals(2, covering(new EDTimebyHalfHour(null), iv(12, 0, 13, 0)).size());
		assertEquals(1, covering(new EDTimeByFiveMinutes(null), iv(12, 0, 12, 5)).size());
	}

	@Test
	public void currentEpisodeContainsNow() {
		for (EpisodeDefinition def : new EpisodeDefinition[] {
				new EDTimebyHour(null), new EDTimebyHalfHour(null), new EDTimeByFiveMinutes(null) }) {
			Episode now = def.getCurrentEpisode();
			assertTrue(def.name, def.containsNow(now));
		}
	}
}
