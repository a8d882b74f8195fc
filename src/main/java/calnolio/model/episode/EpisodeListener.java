package calnolio.model.episode;

import com.hp.hpl.jena.ontology.OntClass;

public interface EpisodeListener {
    
    /**
     * Never notified unless the change count reaches Integer.MAX_VALUE.
     */
    static public final int NO_INTEREST = Integer.MAX_VALUE;
    /**
     * Passes every threshold check, so every update is delivered.
     */
    static public final int ALL_RESPONSES = Integer.MIN_VALUE;
    
    /**
     * Threshold compared against the episode's change count
     * to decide whether this listener is notified for the given type.
     */
    int observationInterest(OntClass type);
    
    /**
     * Called when the observations of the given type
     * in the given Episode have been updated.
     */
    void observationsUpdated(Episode e, OntClass type);
    
    /**
     * Called once the episode has finished its
     * initialization. Hook for things that might
     * not exist at construction time but need to
     * reflect new episodes.
     * 
     * @param e 
     */
    void episodeInitialized(Episode e);
    
}
