/*
 * Holds, for one time interval, the knowledge-base observations of seven activity types, each in
 * its own sorted set and reachable by type through propertyMap. initCache asks the Chron engine,
 * once per pending type, for observations inside the interval. Each callback feeds
 * addObservations, which files resources by the first type they match. When the last pending type
 * completes, the episode becomes initialized and listeners receive episodeInitialized. After that,
 * each addObservations call compares the seven sets with snapshots taken before the additions. It
 * then schedules observationsUpdated on the Swing event thread for listeners whose interest
 * threshold is at most the number of leading entries left unchanged.
 */
package calnolio.model.episode;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.SwingUtilities;

import calnolio.Calnolio;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import plum.Chron;
import plum.ChronKB;
import plum.ont.PlumURIs;
import plum.plumutil;

/**
 * A sequence of time that, from the users point of view contains a similar set of 'stuff'.
 * An Episode holds the observations, grouped by type, that were present
 * during a given timespan.
 *
 */
public class Episode implements Comparable {

    /**
     * ResourceComparators order the members of the Episode in a unique flat ordering
     * so that it is easy to find if two Episodes have the same members.
     */
    private class ResourceComparator implements Comparator<ResourceWrapper>{
        /**
         * Orders wrappers by the URI string of their resources. The subclasses use this only to
         * break ties, so two resources with different URIs never compare as equal and a set keeps
         * both.
         */
        public int compare(ResourceWrapper o1, ResourceWrapper o2){
            Resource first = o1.getResource();
            Resource second = o2.getResource();

            return first.getURI().compareTo(second.getURI());
        }
    }

    /**
     * Fixed at construction; it is both the query window for the Chron and the sole basis of
     * equals.
     */
    private Interval timespan;
    /**
     * A copy-on-write set, so the loop in fireEpisodeListener on the event thread can run while
     * listeners are added or removed.
     */
    private Set<EpisodeListener> listeners = new CopyOnWriteArraySet<EpisodeListener>();

    private SortedSet<ResourceWrapper> locationObservations;
    private SortedSet<ResourceWrapper> musicObservations;
    private SortedSet<ResourceWrapper> programObservations;
    private SortedSet<ResourceWrapper> artifactObservations;
    private SortedSet<ResourceWrapper> userPhotoObservations;
    private SortedSet<ResourceWrapper> desktopPhotoObservations;
    private SortedSet<ResourceWrapper> chattingObservations;
    private SortedSet<ResourceWrapper> miscellaneousObservations;

    /**
     * Points at the same set objects as the fields above, filled by initializeListComparators.
     * addObservations writes through the fields, and getObservations reads through this map.
     */
    private Map<OntClass, SortedSet<ResourceWrapper>> propertyMap;
    
    /**
     * Stays false until every type in observationTypes has returned from the Chron. While it is
     * false, addObservations fills the sets without notifying anyone.
     */
    private boolean initialized;

    /**
     * The seven types every episode loads; each Episode starts from its own copy of this shared
     * set.
     */
    public static Set<OntClass> observationTypes = new HashSet<OntClass>(){{
        add(PlumURIs.WindowSwitchedAction);
        add(PlumURIs.ArtifactViewedAction);
        add(PlumURIs.SystemLocationObservation);
        add(PlumURIs.AudioState);
        add(PlumURIs.UserChattingAction);
        add(PlumURIs.ImageOfUser);
        add(PlumURIs.ImageOfDesktop);
    }};
    
    /**
     * Types whose Chron query has not yet completed; emptying this set is what marks the episode
     * initialized.
     */
    Set<OntClass> observationTypesRemainingToInitialize;
    

    /**
     * Create an Episode for the given time span
     * @param begin start of the episode
     * @param end end of the episode
     */
    public Episode(DateTime begin, DateTime end){
        // Joda rejects an end before begin with IllegalArgumentException; equal instants give a
        // zero-length interval.
        timespan = new Interval(begin,end);
        //below creates empty lists for all SortedSets
        propertyMap = new HashMap<OntClass, SortedSet<ResourceWrapper>>();
        initialized = false;
        // Copied so that removing finished types leaves the shared static set intact. The Chron
        // thread removes types while initCache may still walk the set, so it copies on write.
        observationTypesRemainingToInitialize = new CopyOnWriteArraySet<OntClass>(observationTypes);
        // Must run before any addObservations call, because it creates the sets that the snapshots
        // and additions use.
        initializeListComparators();
    }

    /**
     * Given a set of new resources, add them to the appropriate SortedSet
     */
    synchronized public void addObservations(Set<Resource> observations){
        // Snapshots taken before any additions. The TreeSet copy constructor keeps the comparator
        // of a SortedSet argument, so each copy iterates in the same order as its live set for the
        // later prefix comparison.
        SortedSet<ResourceWrapper> tempPrograms = new TreeSet(programObservations);
        SortedSet<ResourceWrapper> tempArtifact = new TreeSet(artifactObservations);
        SortedSet<ResourceWrapper> tempLocation = new TreeSet(locationObservations);
        SortedSet<ResourceWrapper> tempMusic = new TreeSet(musicObservations);
        SortedSet<ResourceWrapper> tempChatting = new TreeSet(chattingObservations);
        SortedSet<ResourceWrapper> tempUserPhoto = new TreeSet(userPhotoObservations);
        SortedSet<ResourceWrapper> tempDesktop = new TreeSet(desktopPhotoObservations);

        ChronKB kb = Calnolio.getChronInstance().getKB();

        // Each resource goes only into the set of the first type in this chain that it matches. A
        // resource matching none of the seven is dropped.
        for(Resource r : observations){

            if (kb.isType(r, PlumURIs.WindowSwitchedAction, false)) {
                ResourceWrapper current = wrapResource(r, TimespanResource.class);
                // A wrapper whose duration and URI match an existing entry leaves the set
                // unchanged, because TimespanComparator returns 0 for it.
                programObservations.add(current);
            }else if (kb.isType(r, PlumURIs.ArtifactViewedAction, false)) {
                ResourceWrapper current = wrapResource(r, TimespanResource.class);
                artifactObservations.add(current);
            }else if (kb.isType(r, PlumURIs.SystemLocationObservation, false)) {
                ResourceWrapper current =  wrapResource(r, TimespanResource.class);
                locationObservations.add(current);
            }else if (kb.isType(r, PlumURIs.AudioState, false)) {
                ResourceWrapper current =  wrapResource(r, TimespanResource.class);
                musicObservations.add(current);
            }else if (kb.isType(r, PlumURIs.UserChattingAction, false)) {
                ResourceWrapper current =  wrapResource(r, TimespanResource.class);
                chattingObservations.add(current);
            }else if (kb.isType(r, PlumURIs.ImageOfUser, false)) {
                // The two image types are wrapped as TimelineResource to match the
                // TimelineComparator of their sets; the other five use TimespanResource.
                ResourceWrapper current = wrapResource(r, TimelineResource.class);
                userPhotoObservations.add(current);
            }else if (kb.isType(r, PlumURIs.ImageOfDesktop, false)) {
                ResourceWrapper current = wrapResource(r, TimelineResource.class);
                desktopPhotoObservations.add(current);
            }
        }
        // The pass that empties observationTypesRemainingToInitialize also runs before
        // setInitialized, so the final batch of loading produces no update events either.
        if(isInitialized()){
            // All seven types are reported even when a set did not change; listeners filter on the
            // count passed along.
            compareAndFireListeners(tempPrograms, programObservations, PlumURIs.WindowSwitchedAction);
            compareAndFireListeners(tempArtifact, artifactObservations, PlumURIs.ArtifactViewedAction);
            compareAndFireListeners(tempLocation, locationObservations, PlumURIs.SystemLocationObservation);
            compareAndFireListeners(tempMusic, musicObservations, PlumURIs.AudioState);
            compareAndFireListeners(tempChatting, chattingObservations, PlumURIs.UserChattingAction);
            compareAndFireListeners(tempUserPhoto, userPhotoObservations, PlumURIs.ImageOfUser);
            compareAndFireListeners(tempDesktop, desktopPhotoObservations, PlumURIs.ImageOfDesktop);
        } 
    }

    /**
     * Walks both sets in their shared sort order and counts the leading entries that match by
     * wrapper equals, stopping at the first mismatch or when either set ends. Example: old [A, B,
     * C] and new [A, D, B, C] give 1, since D breaks the match at the second position; two
     * identical three-element sets give 3.
     */
    synchronized private void compareAndFireListeners(SortedSet<ResourceWrapper> oldSet,  SortedSet<ResourceWrapper> newSet, OntClass type){
        
        Iterator<ResourceWrapper> oldIter = oldSet.iterator();
        Iterator<ResourceWrapper> newIter = newSet.iterator();
        
        int sameCount = 0;
        // Both hasNext checks come first, so next is called only while each iterator still has an
        // element.
        while(oldIter.hasNext() && newIter.hasNext() && oldIter.next().equals(newIter.next()))
            sameCount++;

        fireEpisodeListener(type, sameCount);
    }

    /**
     * Logs the type, then defers the notification to the Swing event thread. Listeners therefore
     * run after this call returns and see the sets as they stand at that later moment.
     */
    public void fireEpisodeListener(final OntClass type, final int changed) {
        System.out.println("New observation: " + type.getLocalName());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (EpisodeListener l : listeners) {
                    int interest = l.observationInterest(type);
                    // Notifies a listener when its threshold is at most the count. ALL_RESPONSES
                    // (Integer.MIN_VALUE) passes for every count, while NO_INTEREST
                    // (Integer.MAX_VALUE) passes only for a count that large. Example: with count
                    // 2, interest 0 notifies and interest 3 does not.
                    if (interest <= changed) {
                        l.observationsUpdated(Episode.this, type);
                    }
                }
            }
        });
    }

    /**
     * Creates the wrapper through its no-argument constructor and attaches r; if creation fails,
     * the stack trace is printed and null is returned.
     */
    private ResourceWrapper wrapResource(Resource r, Class resourceClass){
        ResourceWrapper result = null;
        try {
            result = (ResourceWrapper)resourceClass.newInstance();
            result.setResource(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * start off kb async initialization of all interesting observations contained in this episode
     * may block for a while on underlying chron and kb work
     */
    public void initCache(){
        // A later call re-requests only the types still pending when its loop begins.
        for(final OntClass type : observationTypesRemainingToInitialize){
            getObservationsOfTypeFromChron(type);
        }
    }

    public void getObservationsOfTypeFromChron(final OntClass type) {
        final Chron chron = Calnolio.getChronInstance();
        // With no engine in this process there is nothing to fetch; the episode stays uninitialized.
        if (chron == null) return;
        // The query runs inside a runnable handed to the Chron. It reads timespan and calls
        // addObservations, which locks this episode.
        chron.run_Later_Once(new Runnable() {

            public void run() {
                List<Resource> episode_observations = chron.getKB().get_observations_of_type_during_interval(type, timespan);
                addObservations(new HashSet(episode_observations));
                // Removed only after the observations are added, so initialized never turns true
                // before the last type's set is filled.
                observationTypesRemainingToInitialize.remove(type);
                
                if(observationTypesRemainingToInitialize.size() == 0){
                    setInitialized(true);
                    System.out.println("Episode initialized.");
                    // Called directly on whatever thread runs this callback, unlike
                    // observationsUpdated, which goes through the Swing event thread. Only
                    // listeners present at this moment receive it.
                    for(EpisodeListener l : listeners){
                        l.episodeInitialized(Episode.this);
                    }
                    return;
                }
            }
        });
    }
    
    private void initializeListComparators(){
        // Each set is stored both in its field and in propertyMap. The five timespan types sort by
        // longest duration first, with ties broken by URI.
        programObservations         = new TreeSet(new TimespanComparator());
        propertyMap.put(PlumURIs.WindowSwitchedAction, programObservations);

        artifactObservations        = new TreeSet(new TimespanComparator());
        propertyMap.put(PlumURIs.ArtifactViewedAction, artifactObservations);

        locationObservations        = new TreeSet(new TimespanComparator());
        propertyMap.put(PlumURIs.SystemLocationObservation, locationObservations);

        musicObservations           = new TreeSet(new TimespanComparator());
        propertyMap.put(PlumURIs.AudioState, musicObservations);

        chattingObservations        = new TreeSet(new TimespanComparator());
        propertyMap.put(PlumURIs.UserChattingAction, chattingObservations);

        // The image types sort by observation time, earliest first, with ties broken by URI.
        userPhotoObservations       = new TreeSet(new TimelineComparator());
        propertyMap.put(PlumURIs.ImageOfUser, userPhotoObservations);

        desktopPhotoObservations    = new TreeSet(new TimelineComparator());
        propertyMap.put(PlumURIs.ImageOfDesktop, desktopPhotoObservations);
    }

    /**
     * standard episode API for grabbing sublists
     * Implementation is synchronized
     */
    public List<Resource> getObservations(OntClass type) {
        return getSyncObservations(type);
    }
    
    /**
     * Copies the resources out in the set's sort order under the episode lock, so the returned
     * list is not affected by later additions. A type outside the seven registered ones returns
     * null rather than an empty list.
     */
    synchronized private List<Resource> getSyncObservations(OntClass type){
        
        List<Resource> result = new ArrayList<Resource>();

        SortedSet<ResourceWrapper>  obs  = propertyMap.get(type);
        
        if(obs == null){
            System.err.println("No known resource of type " + type);
            return null;
        }
        
        Iterator<ResourceWrapper> i = obs.iterator();
        while (i.hasNext()) {
            result.add(i.next().getResource());
        }

        return result;
    }
    
    public DateTime getStart(){
        return timespan.getStart();
    }
    
    public DateTime getEnd(){
        return timespan.getEnd();
    }
    
    public Interval getInterval(){
        return timespan;
    }

    /**
     * Joda intervals exclude their end, so episodes that only touch, such as 10:00–11:00 and
     * 11:00–12:00, do not overlap.
     */
    public boolean overlaps(Episode other){
        return timespan.overlaps(other.timespan);
    }

    @Override
    public boolean equals(Object other){
        // Equality depends only on the interval (Joda compares start, end and chronology), not on
        // the observations held. This matches EpisodeDefinition, which keys its known episodes by
        // Interval.
        if(other instanceof Episode)
            if(((Episode)other).timespan.equals(timespan))
                return true;
        return false;
    }


    /**
     * Orders by start time only; the argument must be an Episode, or the cast throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        return getStart().compareTo(((Episode)o).getStart());
    }


    public boolean containsNow() {
        // Delegates to the episode definition registered with Calnolio.
        return Calnolio.getEpisodeDefinition().containsNow(this);
    }

    /**
     * Wraps around a Resource and defines equality as being by URI
     * Used in Episode comparisons.
     */
    private static class ResourceWrapper{
        /**
         * Read directly by the subclasses in their equals.
         */
        protected Resource r;
        public void setResource(Resource r){
            this.r = r;
        }
        public Resource getResource(){
            return r;
        }
        @Override
        public boolean equals(Object o){
            // The argument must be a wrapper holding a resource; any other object makes the cast
            // throw.
            ResourceWrapper w = (ResourceWrapper)o;
            Resource other = w.getResource();
            return r.getURI().equals(other.getURI()); 
        }
    }

    private class TimespanComparator extends ResourceComparator{
        @Override
        public int compare(ResourceWrapper aframe, ResourceWrapper bframe){
            // Checked only when assertions are enabled; otherwise any wrapper whose resource has
            // both time properties is accepted.
            assert aframe instanceof TimespanResource && bframe instanceof TimespanResource;
            
            // Duration runs from observation_time to last_verified_time. Both literals must hold
            // xsd:dateTime values, and an end earlier than the start makes Joda throw
            // IllegalArgumentException.
            Interval a = new Interval(new DateTime(((XSDDateTime)aframe.getResource().getProperty(PlumURIs.observation_time).getLiteral().getValue()).asCalendar()),
                                           new DateTime(((XSDDateTime)aframe.getResource().getProperty(PlumURIs.last_verified_time).getLiteral().getValue()).asCalendar()));
            Interval b = new Interval(new DateTime(((XSDDateTime)bframe.getResource().getProperty(PlumURIs.observation_time).getLiteral().getValue()).asCalendar()),
                                           new DateTime(((XSDDateTime)bframe.getResource().getProperty(PlumURIs.last_verified_time).getLiteral().getValue()).asCalendar()));

            //compare to time spans, reverse means we get longest events first
            int timespanComparison = -(new Long(a.getEndMillis()-a.getStartMillis())).compareTo(new Long(b.getEndMillis()-b.getStartMillis()));
            
            // Example: durations of 300000 ms and 120000 ms give a Long compareTo result of 1,
            // negated to -1, so the five-minute entry sorts first. Equal durations fall through to
            // URI order.
            if(timespanComparison == 0){
                //super compares by the resource uri
                timespanComparison = super.compare(aframe, bframe);
            }

            return timespanComparison;
        }
    }

    private class TimelineComparator extends ResourceComparator{
        @Override
        public int compare(ResourceWrapper aframe, ResourceWrapper bframe){
            assert aframe instanceof TimelineResource && bframe instanceof TimelineResource;
            
            // plumutil.getLiteralValue must yield a Calendar for observation_time, or the cast
            // throws.
            DateTime a = new DateTime((Calendar)plumutil.getLiteralValue(aframe.getResource().getProperty(PlumURIs.observation_time).getLiteral()));
            DateTime b = new DateTime((Calendar)plumutil.getLiteralValue(bframe.getResource().getProperty(PlumURIs.observation_time).getLiteral()));

            // Earlier observation times sort first. The URI tie-break keeps both of two distinct
            // images taken at the same instant.
            int timelineComparison = a.compareTo(b);

            if(timelineComparison == 0){
                //super compares by the resource uri
                timelineComparison = super.compare(aframe, bframe);
            }

            return timelineComparison;
        }
    }

    /**
     * Equality mirrors TimespanComparator: same duration and same URI. This keeps equals and
     * compare in agreement when compareAndFireListeners matches entries.
     */
    private static class TimespanResource extends ResourceWrapper{
        @Override
        public boolean equals(Object o){
            
            // The argument must be a TimespanResource; a TimelineResource here would make the cast
            // throw.
            TimespanResource TR = (TimespanResource)o;

            Interval a = new Interval(new DateTime(((XSDDateTime)r.getProperty(PlumURIs.observation_time).getLiteral().getValue()).asCalendar()),
                                           new DateTime(((XSDDateTime)r.getProperty(PlumURIs.last_verified_time).getLiteral().getValue()).asCalendar()));
            Interval b = new Interval(new DateTime(((XSDDateTime)TR.r.getProperty(PlumURIs.observation_time).getLiteral().getValue()).asCalendar()),
                                           new DateTime(((XSDDateTime)TR.r.getProperty(PlumURIs.last_verified_time).getLiteral().getValue()).asCalendar()));

            // Durations are compared as in TimespanComparator; the URI is checked through the base
            // class only when they match.
            if((new Long(a.getEndMillis()-a.getStartMillis()).compareTo(new Long(b.getEndMillis()-b.getStartMillis()))) == 0)
                if(super.equals(TR))
                    return true;

            return false;
        }
    }

    
    /**
     * Wrapper for the image types, whose sets order entries by a single observation time.
     */
    private static class TimelineResource extends ResourceWrapper{
        @Override
        public boolean equals(Object o){
            TimelineResource TR = (TimelineResource)o;
            
            DateTime a = new DateTime((Calendar)plumutil.getLiteralValue(this.getResource().getProperty(PlumURIs.observation_time).getLiteral()));
            DateTime b = new DateTime((Calendar)plumutil.getLiteralValue(TR.getResource().getProperty(PlumURIs.observation_time).getLiteral()));
            
            // Equal only when both the observation times and the URIs match, as in TimelineComparator.
            if(!a.equals(b) || !super.equals(TR))
                return false;


            return true;
        }
    }

    /**
     * The backing set ignores a listener that is already present, so registering twice still
     * yields one notification per event.
     */
    synchronized public void addListener(EpisodeListener l) {
        listeners.add(l);
    }
    
    synchronized public void removeListener(EpisodeListener l){
        listeners.remove(l);
    }

    /**
     * Synchronized so that the flag set from the Chron callback is seen by callers on other
     * threads.
     */
    synchronized public boolean isInitialized() {
        return initialized;
    }

    synchronized public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public synchronized boolean hasListener(EpisodeListener el) {
        return listeners.contains(el);
    }
}
