package calnolio.model.episode;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import calnolio.CalnolioUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import plum.ont.PlumURIs;
import plum.plumutil;

public class EpisodeObservations {

	public static enum MiscType {
		DATE_TIME,
		LOCATION_LAT_LONG
		
	};

	public static final String UNKNOWN_LOCATION = "Unknown Location";

	public static final Map<Episode, Map<OntClass, List<String>>> textCacheMap = new HashMap<Episode, Map<OntClass, List<String>>>();
	public static final Map<Episode, Map<OntClass, ArrayList<ImageIcon>>> imageCacheMap = new HashMap<Episode, Map<OntClass, ArrayList<ImageIcon>>>();
	public static final Map<Episode, Map<MiscType, ArrayList<Object>>> miscellaneousCacheMap = new HashMap<Episode, Map<MiscType, ArrayList<Object>>>();
	private static final CacheEpisodeListener cacheListener = new CacheEpisodeListener();

	/**
	 * Maps MiscType to the appropriate logic to summarize that type of information.
	 * 
	 * @param model
	 * @param type
	 * @return - ArrayList containing Objects of the appropriate type. Return null if type is a NEW type that hasn't been implemented yet.
	 */
	public static ArrayList<? extends Object> generateMiscSummary(Episode model,
			MiscType type) {
		ArrayList<Object> cache = getMiscCache(model, type);
		if (cache != null)
			return cache;
		ArrayList<Object> result = new ArrayList<Object>();
		// DATE_TIME yields a one-element list holding a String. LOCATION_LAT_LONG yields a
		// one-element list holding a List of Point2D.Float, which is empty when there is no
		// location.
		if (type == MiscType.DATE_TIME)
			result.add(generateDateTimeString(model.getStart()));
		else if (type == MiscType.LOCATION_LAT_LONG)
			result.add(generateLocationLatLong(model));
		else {
			result = null;
		}
		putMiscCache(model, type, result);
		return result;
	}

	/**
	 * Generates a text summary based on the given model.
	 * 
	 * @param model
	 *            the model to summarize for
	 * @param type the observation type to summarize
	 * @return a {@link List} of {@link String}s containing the summary.
	 */
	public static List<String> generateTextSummary(Episode model, OntClass type) {
		// The cached list itself is returned, so a caller that changes it changes what later
		// callers get.
		List<String> cache = getTextCache(model, type);
		if (cache != null) {
			return cache;
		}
		List<String> result;
		// type must not be null. Unknown types give null, which is cached but still counts as a
		// miss on the next call.
		if (type.equals(PlumURIs.SystemLocationObservation))
			result = generateLocationSummary(model);
		else if (type.equals(PlumURIs.WindowSwitchedAction))
			result = generateWindowSwitchSummary(model);
		else if (type.equals(PlumURIs.ArtifactViewedAction))
			result = generateDocumentSummary(model);
		else if (type.equals(PlumURIs.AudioState))
			result = generateAudioSummary(model);
		else {
			result = null;
		}
		putTextCache(model, type, result);
		return result;
	}

	/**
	 * Generates a {@link List} of pictures based on the given model to used in a
	 * tiled summary.
	 * 
	 * @param model
	 *            the model to summarize for
	 * @param size the size to crop the images to
	 * @param comp the component the images are cropped for
	 * @return a {@link List} of {@link ImageIcon}s to be tiled.
	 */
	public static ArrayList<ImageIcon> generatePictureSummary(OntClass type, Episode model, Dimension size, JComponent comp) {
		ArrayList<ImageIcon> cache = getImageCache(model, type);
		if (cache != null) {
			return cache;
		}
		ArrayList<ImageIcon> summary;
		List<Resource> windows = model.getObservations(type);
		summary = new ArrayList<ImageIcon>();
		if (windows != null && windows.size() > 0) {
			for (Resource window : windows) {
				OntProperty[] xpath = {PlumURIs.photo_path};
				List<List<RDFNode>> paths = plumutil.getXPath(window, Arrays.asList(xpath));
				for (List<RDFNode> path : paths) {
					String filename = ((Literal)path.get(path.size()-1)).getString();
					try {
						Image i = CalnolioUtils.loadBufferedImage(filename);
						ImageIcon imageIcon = CalnolioUtils.cropImage(comp, i, size);
						// The cropped icon is what gets kept, so the source image's resources are
						// released right after cropping.
						i.flush();
						summary.add(imageIcon);
					}
					catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			}
		}
		// An empty list is cached too, so an episode without photos is not searched again until
		// its cache entry is cleared.
		putImageCache(model, type, summary);
		return summary;
	}

	private static List<String> generateLocationSummary(Episode model) {
		List<Resource> locations = model.getObservations(PlumURIs.SystemLocationObservation);
		List<String> summary = new ArrayList<String>();
		// Unlike the other text summaries, an episode with no location yields UNKNOWN_LOCATION
		// rather than an empty list.
		if (locations == null || locations.size() <= 0) {
			summary.add(UNKNOWN_LOCATION);
		}
		else { // the first location observation is used
			Resource longestLocation = locations.get(0);
			OntProperty[] xpath = {PlumURIs.wifi_ap_reading, PlumURIs.wifi_ap, PlumURIs.ssid};
			// Each path from the first observation adds one SSID, so one location can list several
			// access points.
			List<List<RDFNode>> paths = plumutil.getXPathChronSafe(longestLocation, Arrays.asList(xpath));
			for (List<RDFNode> path : paths) {
				//Assuming that the last node in the chron safe list is the latest.
				summary.add(((Literal)path.get(path.size()-1)).getString());
			}
		}
		return summary;
	}
	private static List<Point2D.Float> generateLocationLatLong(Episode model) {
		List<Resource> locations = model.getObservations(PlumURIs.SystemLocationObservation);
		List<Point2D.Float> summary = new ArrayList<Point2D.Float>();
		if (locations == null || locations.size() <= 0) {
			// no location observations: empty summary
		}
		else { // the first location observation is used
			Resource longestLocation = locations.get(0);
			OntProperty[] xpathLat = {PlumURIs.estimated_position, PlumURIs.latitude};
			OntProperty[] xpathLong = {PlumURIs.estimated_position, PlumURIs.longitude};
			List<List<RDFNode>> pathsLat = plumutil.getXPathChronSafe(longestLocation, Arrays.asList(xpathLat));
			List<List<RDFNode>> pathsLong = plumutil.getXPathChronSafe(longestLocation, Arrays.asList(xpathLong));
			// Latitude and longitude paths are paired by index, so pathsLong must have at least as
			// many entries as pathsLat; the point holds latitude as x and longitude as y.
			for (int i = 0; i < pathsLat.size(); i++) {
				//Assuming that the last node in the chron safe list is the latest.
				Point2D.Float point = new Point2D.Float(((Literal) pathsLat.get(i).get(pathsLat.get(i).size() - 1)).getFloat(), ((Literal) pathsLong.get(i).get(pathsLong.get(i).size() - 1)).getFloat());
				summary.add(point);
			}
		}
		return summary;
	}

	private static List<String> generateWindowSwitchSummary(Episode model) {
		List<Resource> windows = model.getObservations(PlumURIs.WindowSwitchedAction);

		// sorted and free of duplicates
		SortedSet<String> summary = new TreeSet<String>();
		if (windows == null || windows.size() <= 0) {
			// no window switches: empty summary
		}
		else {
			for (Resource window : windows) {
				OntProperty[] xpath = {PlumURIs.switched_window, PlumURIs.app_name};
				List<List<RDFNode>> paths = plumutil.getXPathChronSafe(window, Arrays.asList(xpath));
				for (List<RDFNode> path : paths) {
					//Assuming that the last node in the chron safe list is the latest.
					summary.add(((Literal)path.get(path.size()-1)).getString());
				}
			}
		}
		// The TreeSet removes repeated app names and sorts them before they are copied into a
		// list.
		return new ArrayList<String>(summary);
	}

	private static List<String> generateDocumentSummary(Episode model) {
		List<Resource> windows = model.getObservations(PlumURIs.ArtifactViewedAction);

		// Sorted and free of duplicates, as with the window names.
		SortedSet<String> summary = new TreeSet<String>();

		if (windows == null || windows.size() <= 0) {
			// no viewed documents: empty summary
		} else {
			for (Resource window : windows) {
				OntProperty[] xpath = {PlumURIs.viewed_document, PlumURIs.resource_path};
				List<List<RDFNode>> paths = plumutil.getXPathChronSafe(window, Arrays.asList(xpath));
				for (List<RDFNode> path : paths) {
					//Assuming that the last node in the chron safe list is the latest.
					summary.add(((Literal) path.get(path.size() - 1)).getString());
				}
			}
		}
		return new ArrayList<String>(summary);
	}

	private static ArrayList<String> generateAudioSummary(Episode model) {
		List<Resource> windows = model.getObservations(PlumURIs.AudioState);
		
		// ArrayList of String Array
		// Each array has two strings: the song name and the artist
		ArrayList<String[]> summary = new ArrayList<String[]>();
		ArrayList<String> musicArray = new ArrayList<String>();
		if (windows == null || windows.size() <= 0) {
			// no audio: empty summary
		}
		else {
			for (Resource window : windows) {
				OntProperty[] xpath = {PlumURIs.audio, PlumURIs.song};
				OntProperty[] xpath2 = {PlumURIs.audio, PlumURIs.artist};
				List<List<RDFNode>> paths = plumutil.getXPathChronSafe(window, Arrays.asList(xpath));
				List<List<RDFNode>> paths2 = plumutil.getXPathChronSafe(window, Arrays.asList(xpath2));
				
				// Song and artist are paired by index, so paths2 must have at least as many
				// entries as paths, or get(i) throws.
				for (int i=0; i < paths.size(); i++) {
					summary.add(new String[] { ((Literal)paths.get(i).get(paths.get(i).size()-1)).getString(), ((Literal)paths2.get(i).get(paths2.get(i).size()-1)).getString() });
				}
			}
			for(int i=0; i<summary.size();i++) {
				// Each entry becomes "song - artist", for example "Blue - Ann".
				String composed = summary.get(i)[0] + " - " + summary.get(i)[1];
				musicArray.add(composed);
			}
		}
		return musicArray;
	}

	public static String generateDateTimeString(DateTime timeToVizualize) {
		DateTime now = new DateTime();
		String date;
		// Dates are compared at midnight, so any hour on the current calendar day gives "Today".
		// Only exactly one day earlier gives "Yest."; older and future dates fall through to M/d.
		if (timeToVizualize.toDateMidnight().isEqual(now.toDateMidnight()))
			date = "Today";
		else if (timeToVizualize.toDateMidnight().plusDays(1).isEqual(now.toDateMidnight()))
			date = "Yest.";
		else
			date = timeToVizualize.toString(DateTimeFormat.forPattern("M/d"));
		// For example 3:05 PM on March 7 gives "3/7 3:05pm", or "Today 3:05pm" when that is the
		// current day.
		String time = timeToVizualize.toString(DateTimeFormat.forPattern("h:mma")).toLowerCase();
		return date + " " + time;
	}
	
	/**
	 * 
	 * @param episode
	 * @param type
	 * @return the cached list for the episode and type, or null on a cache miss
	 */
	private static ArrayList<Object> getMiscCache(Episode episode, MiscType type) {
		// Lookup map corresponding to episode
		// otherwise, return null.
		Map<MiscType, ArrayList<Object>> typeMap = miscellaneousCacheMap.get(episode);
		// containsKey is true for a stored null, but get then returns that null, which the caller
		// treats as a miss, so an unsupported type is recomputed on every call.
		if (typeMap != null) {
			// Lookup object list corresponding to the type.
			if (typeMap.containsKey(type))
				return typeMap.get(type);
		}
		return null; // cache miss
	}
	
	private static List<String> getTextCache(Episode episode, OntClass type) {
		// Lookup map corresponding to episode
		// otherwise, return null.
		Map<OntClass, List<String>> typeMap = textCacheMap.get(episode);
		if (typeMap != null) {
			// Lookup string List corresponding to the type.
			if (typeMap.containsKey(type))
				return typeMap.get(type);
		}
		return null;
	}
	
	private static ArrayList<ImageIcon> getImageCache(Episode episode, OntClass type) {
		// Lookup map corresponding to episode
		// otherwise, return null.
		Map<OntClass, ArrayList<ImageIcon>> typeMap = imageCacheMap.get(episode);
		if (typeMap != null) {
			// Lookup image list corresponding to the type.
			if (typeMap.containsKey(type))
				return typeMap.get(type);
		}
		return null; // cache miss
	}
	
	private static void putTextCache(Episode episode, OntClass type, List<String> results) {
		if (!textCacheMap.containsKey(episode)) {
			textCacheMap.put(episode, new HashMap<OntClass, List<String>>());
			// Each of the three puts registers the listener that clears all three caches for an
			// episode.
			if (!episode.hasListener(cacheListener)) {
				episode.addListener(cacheListener);
			}
		}
		Map<OntClass, List<String>> typeMap = textCacheMap.get(episode);
		typeMap.put(type, results);
	}
	
	private static void putMiscCache(Episode episode, MiscType type, ArrayList<Object> results) {
		if (!miscellaneousCacheMap.containsKey(episode)) {
			miscellaneousCacheMap.put(episode, new HashMap<MiscType, ArrayList<Object>>());
			if (!episode.hasListener(cacheListener)) {
				episode.addListener(cacheListener);
			}
		}
		Map<MiscType, ArrayList<Object>> typeMap = miscellaneousCacheMap.get(episode);
		typeMap.put(type, results);
	}

	private static void putImageCache(Episode episode, OntClass type, ArrayList<ImageIcon> results) {
		if (!imageCacheMap.containsKey(episode)) {
			imageCacheMap.put(episode, new HashMap<OntClass, ArrayList<ImageIcon>>());
			if (!episode.hasListener(cacheListener)) {
				episode.addListener(cacheListener);
			}
		}
		Map<OntClass, ArrayList<ImageIcon>> typeMap = imageCacheMap.get(episode);
		typeMap.put(type, results);
	}

	protected static class CacheEpisodeListener implements EpisodeListener {

		@Override
		public int observationInterest(OntClass observationType) {
			// We only want to be updated on episode initialization
			return Integer.MIN_VALUE;
		}

		@Override
		public void episodeInitialized(Episode ep) {
			// Clearing every observation type empties all cached summaries for the episode on
			// initialization.
			for (OntClass type : Episode.observationTypes) {
				observationsUpdated(ep, type);
			}
		}

		@Override
		public void observationsUpdated(Episode ep, OntClass observationType) {
			if (textCacheMap.containsKey(ep) && textCacheMap.get(ep).containsKey(observationType)) {
				textCacheMap.get(ep).remove(observationType);
			}
			
			if (imageCacheMap.containsKey(ep) && imageCacheMap.get(ep).containsKey(observationType)) {
				imageCacheMap.get(ep).remove(observationType);
			}
			
			// Misc entries are keyed by MiscType: the lat/long summary is drawn from the locations.
			if (miscellaneousCacheMap.containsKey(ep) && observationType.equals(PlumURIs.SystemLocationObservation)) {
				miscellaneousCacheMap.get(ep).remove(MiscType.LOCATION_LAT_LONG);
			}
		}

	}
	
	
}
