package calnolio.model.episode;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import calnolio.model.CalnolioKB;

import org.joda.time.DateTime;
import org.joda.time.Interval;

// All we do is return a single interval from today, one hour ago until one hour from now.
// Don't even care about the times that we got passed

public class DumbEpisodeDefinition extends EpisodeDefinition {

	public DumbEpisodeDefinition(CalnolioKB kb) {
		super(kb, "Dumb");
	}
	
	protected Set<Episode> getElapsedEpisodes(Interval[] times, Set<Episode> starting_set) {
		Random rnd = new Random();
		DateTime hourfromnow = new DateTime().plusHours(1);
		DateTime onehourago = new DateTime().minusHours(1);
		Episode ep = new Episode(onehourago, hourfromnow);
		HashSet<Episode> allEps = new HashSet<Episode>();
		allEps.add(ep);
      return allEps;

	}

	@Override
	protected boolean containsNow(Episode e) {
		return false;
	}


}
