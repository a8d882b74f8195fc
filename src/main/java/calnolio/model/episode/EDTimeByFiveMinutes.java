package calnolio.model.episode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import calnolio.model.CalnolioKB;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.MutableDateTime;

public class EDTimeByFiveMinutes extends EpisodeDefinition {
	
	public EDTimeByFiveMinutes(CalnolioKB skb) {
		super(skb, "Five-minutesly");
	}
	
	// Calculate the minimal covering set of 5-minute episodes
	// Returns an unordered set, but the set has no overlaps
	protected Set<Episode> getElapsedEpisodes(Interval[] times, Set<Episode> starting_set) {
		// Produce set of episodes using approach of bisecting remaining
		// intervals into an initial 5-minute episode and the rest, where the rest might (or might not)
		// span multiple 5-minute episodes

		ArrayList<Interval> remaining = new ArrayList<Interval>();
		remaining.addAll(Arrays.asList(times));
		Interval startep, endep;
		HashSet<Interval> episodes = episode2interval(starting_set);

		while (remaining.size() > 0) {
			Interval tocover = remaining.get(0);
			boolean covered = false;
			for (Interval e : episodes) {
				if (tocover.overlaps(e)) { // truncate at this end
					remaining.remove(0);
					if (tocover.getStart().isBefore(e.getStart())) {
						// interval starts before this episode
						System.out.println("one");
						remaining.add(0, new Interval(tocover.getStart(), e.getStart()));
					}
					if (e.getEnd().isBefore(tocover.getEnd())) {
						// this episode ends before the interval
						System.out.println("two");
						remaining.add(0, new Interval(e.getEnd(), tocover.getEnd()));
					}
					// done with this interval
					covered = true;
					break;
				}
			}
			// If we haven't broken out of loop, make new episode(s), remove from
			// remaining
			if (!covered) {
				startep = makeEpisodeforInstant(tocover.getStart());
				endep = makeEpisodeforInstant(tocover.toDurationMillis() > 0 ? tocover.getEnd().minusMillis(1) : tocover.getEnd());
				remaining.remove(0);
				if (startep.equals(endep))
					episodes.add(startep);
				else {
					episodes.add(startep);
					episodes.add(endep);
					if (!startep.abuts(endep))
						remaining.add(0, new Interval(startep.getEnd(), endep
								.getStart()));
				}
			}
		}

		return interval2episode(episodes);

	}

	protected Interval makeEpisodeforInstant(DateTime instant) {
		MutableDateTime start_hour = new MutableDateTime(instant);
		start_hour.setMinuteOfHour((instant.getMinuteOfHour()/5)*5);
		start_hour.setSecondOfMinute(0);
		start_hour.setMillisOfSecond(0);
		DateTime end_hour = new DateTime(start_hour).plusMinutes(5);
		return new Interval(start_hour, end_hour);
	}
	
	protected boolean containsNow(Episode e) {
		return e.getInterval().equals(makeEpisodeforInstant(new DateTime()));
	}
	
	protected Set<Episode> interval2episode(Set<Interval> src) {
		HashSet<Episode> hs = new HashSet<Episode>();
		for (Interval ivl : src)
			hs.add(new Episode(ivl.getStart(), ivl.getEnd()));
		return hs;
	}
	
	protected HashSet<Interval> episode2interval(Set<Episode> src) {
		HashSet<Interval> hs = new HashSet<Interval>();
		if (src != null) {
			for (Episode ep : src)
				hs.add(ep.getInterval());
			return hs;
		} else return hs;
	}
	
	public static void main(String[] args) {
		  EDTimeByFiveMinutes def = new EDTimeByFiveMinutes(null);
		  Interval[] times = new Interval[4];
		  times[0] = new Interval(
		        new DateTime(2007, 3, 15, 12, 0, 0, 0),
		        new DateTime(2007, 3, 15, 12, 5, 0, 0));
		  times[1] = new Interval(
		        new DateTime(2007, 3, 15, 12, 8, 0, 0),
		        new DateTime(2007, 3, 15, 12, 39, 0, 0));
		  times[2] = new Interval(
		        new DateTime(2007, 3, 15, 12, 55, 0, 0),
		        new DateTime(2007, 3, 15, 13, 9, 0, 0));
		  times[3] = new Interval(
		        new DateTime(2007, 3, 15, 12, 55, 0, 0),
		        new DateTime(2007, 3, 15, 15, 30, 0, 0));
		 Set<Episode> results = def.getEpisodes(times, null);
		 System.out.println("Results: ");
		 for (Interval ivl : def.episode2interval(results))
			 System.out.println(""+ivl);
	  }

	  
}
