package calnolio.model.episode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import calnolio.model.CalnolioKB;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Maps this definition of "episode" to the set
 * of observations in the KB that correspond to it.
 */
public abstract class EpisodeDefinition {

    String name = null;

    CalnolioKB kb;

    /**
     * Keeps one Episode per interval, so callers share its observations and listeners and each
     * interval is fetched only once.
     */
    HashMap<Interval, Episode> knownEpisodes = new HashMap<Interval,Episode>();

    /**
     * Create EpisodeDefinition to be used on a specific KB
     * @param kb kb resources are drawn from
     */
    public EpisodeDefinition(CalnolioKB kb, String name){
        this.kb = kb;
        this.name = name;        
    }
    
    /**
     * @param times array of elapsed times
     * @return set of Episode objects available
     */
    public Set<Episode> getEpisodes(Interval[] times, Set<Episode> starting_set) {
        Set<Episode> toCompare = getElapsedEpisodes(times, starting_set);
        HashSet<Episode> returned = new HashSet<Episode>();
        for(Episode ep : toCompare){
            
            // An already-known interval returns the cached instance in place of the newly built
            // one.
            if(knownEpisodes.containsKey(ep.getInterval())){
                returned.add(knownEpisodes.get(ep.getInterval()));
            }else{
                returned.add(ep);
                knownEpisodes.put(ep.getInterval(), ep);
                // New intervals start their fetches here.
                ep.initCache();
            }
        }

        return returned;
    }

    abstract protected Set<Episode> getElapsedEpisodes(Interval[] times, Set<Episode> starting_set);

    abstract protected boolean containsNow(Episode ep);
    
    /**
     * Get the episode that's going right now
     */
    public Episode getCurrentEpisode(){
        Interval[] now = new Interval[1];
        // A one-millisecond window ending now. The clock is read twice, so the end may be slightly
        // later than start plus 1 ms.
        now[0] = new Interval(new DateTime().minusMillis(1).getMillis(), new DateTime().getMillis());

        Set<Episode> ep = getEpisodes(now, null);

        // Zero matching episodes also throws.
        if(ep.size() != 1)
            throw new RuntimeException("More than one episode active?");

        return ep.iterator().next();
    }
}
