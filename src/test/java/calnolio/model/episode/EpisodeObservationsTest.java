/*
 * Writes sample observations into a Chron store in a temporary Derby folder and then asks
 * EpisodeObservations for text, picture and location summaries of the hour episode starting at
 * HOUR. Episodes fill in their observations in the background, so each episode is polled until
 * initialized before use. The tests share the static kb, creation model and episode set up once in
 * writeObservations.
 */
package calnolio.model.episode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static calnolio.view.util.JSlideshow.SLIDESHOW_SIZE;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import calnolio.TestStore;
import calnolio.model.episode.EpisodeObservations.MiscType;

import plum.ChronKB;
import plum.ont.PlumURIs;

/**
 * Observations written into Chron's store, summarized for the hour episode that holds them.
 */
public class EpisodeObservationsTest {

	/**
	 * Observation times are given in minutes after this instant, so minute 70 falls in the next
	 * hour.
	 */
	static final DateTime HOUR = new DateTime(2009, 6, 1, 10, 0, 0, 0);
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static ChronKB kb;
	static Model m;
	static Episode ep;

	static Resource observe(Resource type, int fromMinute, int toMinute) {
		return kb.createObservation(m, type, "test", HOUR.plusMinutes(fromMinute).getMillis(), HOUR.plusMinutes(toMinute).getMillis());
	}

	static Resource location(int fromMinute, int toMinute, String ssid, float lat, float lon) {
		Resource loc = observe(PlumURIs.SystemLocationObservation, fromMinute, toMinute);
		// A location carries a wifi reading whose access point has the SSID, and an estimated
		// position with typed float latitude and longitude.
		loc.addProperty(PlumURIs.wifi_ap_reading, m.createResource().addProperty(PlumURIs.wifi_ap, m.createResource().addProperty(PlumURIs.ssid, ssid)));
		loc.addProperty(PlumURIs.estimated_position, m.createResource()
				.addProperty(PlumURIs.latitude, m.createTypedLiteral(lat)).addProperty(PlumURIs.longitude, m.createTypedLiteral(lon)));
		return loc;
	}

	@BeforeClass
	public static void writeObservations() throws Exception {
		// Set before the Chron store is opened, so Derby keeps its files in the temporary folder.
		System.setProperty("derby.system.home", dir.getRoot().getPath());
		kb = TestStore.chron("episodes").getKB();
		m = kb.getCreationModel();

		location(10, 40, "CSAIL", 42.36f, -71.09f);
		// Three window switches that name one app twice; the summary is expected to list each app
		// once, in alphabetical order.
		for (String app : new String[] {"Firefox", "Emacs", "Firefox"})
			observe(PlumURIs.WindowSwitchedAction, 5, 6).addProperty(PlumURIs.switched_window, m.createResource().addProperty(PlumURIs.app_name, app));
		observe(PlumURIs.ArtifactViewedAction, 12, 20).addProperty(PlumURIs.viewed_document, m.createResource().addProperty(PlumURIs.resource_path, "/home/ann/paper.tex"));
		observe(PlumURIs.AudioState, 30, 34).addProperty(PlumURIs.audio, m.createResource().addProperty(PlumURIs.song, "Blue").addProperty(PlumURIs.artist, "Ann"));
		File shot = dir.newFile("desktop.png");
		// A blank 400 by 100 image, so the picture summary must scale it to SLIDESHOW_SIZE.
		ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", shot);
		observe(PlumURIs.ImageOfDesktop, 15, 15).addProperty(PlumURIs.photo_path, shot.getPath());
		observe(PlumURIs.ImageOfDesktop, 70, 70).addProperty(PlumURIs.photo_path, shot.getPath()); // next hour

		// A second location two hours on, at 12:10 to 12:20, for newLocationRefreshesPosition.
		location(130, 140, "CSAIL", 42.36f, -71.09f);
		ep = episode(0);
	}

	/** The hour episode starting at the given minute after HOUR, once its observations are in. */
	static Episode episode(int minute) throws InterruptedException {
		DateTime start = HOUR.plusMinutes(minute);
		// A one-minute interval at the start minute yields just the hour episode that holds it.
		return awaitInitialized(new EDTimebyHour(null).getEpisodes(new Interval[] {new Interval(start, start.plusMinutes(1))}, null).iterator().next());
	}

	static Episode awaitInitialized(Episode e) throws InterruptedException {
		// Polls every 50 ms, giving up after 200 tries, about 10 seconds.
		for (int i = 0; i < 200 && !e.isInitialized(); i++)
			Thread.sleep(50);
		assertTrue(e.isInitialized());
		return e;
	}

	/** With the engine running, every episode of a day gets all its observation types fetched. */
	@Test
	public void episodesOfADayInitialize() throws InterruptedException {
		Set<Episode> day = new EDTimebyHour(null).getEpisodes(new Interval[] {new Interval(HOUR.plusDays(1), HOUR.plusDays(2))}, null);
		// One full day starting one day after HOUR gives 24 hour episodes.
		assertEquals(24, day.size());
		for (Episode e : day)
			awaitInitialized(e);
	}

	/** Job 29: text and picture summaries of the episode's observations. */
	@Test
	public void summariesOfTheEpisode() {
		assertEquals(Arrays.asList("CSAIL"), EpisodeObservations.generateTextSummary(ep, PlumURIs.SystemLocationObservation));
		assertEquals(Arrays.asList("Emacs", "Firefox"), EpisodeObservations.generateTextSummary(ep, PlumURIs.WindowSwitchedAction));
		assertEquals(Arrays.asList("Blue - Ann"), EpisodeObservations.generateTextSummary(ep, PlumURIs.AudioState));
		ArrayList<ImageIcon> pictures = EpisodeObservations.generatePictureSummary(PlumURIs.ImageOfDesktop, ep, SLIDESHOW_SIZE, new JPanel());
		// Only the picture at minute 15 lies in this hour; the one at minute 70 belongs to the
		// next.
		assertEquals(1, pictures.size());
		assertEquals(SLIDESHOW_SIZE.width, pictures.get(0).getIconWidth());
		assertEquals(SLIDESHOW_SIZE.height, pictures.get(0).getIconHeight());
	}

	/** The document summary is reached through the type the episode holds documents under. */
	@Test
	public void documentSummary() {
		assertEquals(Arrays.asList("/home/ann/paper.tex"), EpisodeObservations.generateTextSummary(ep, PlumURIs.ArtifactViewedAction));
	}

	/** A new location observation clears the cached position, so the longest location's is given. */
	@Test
	public void newLocationRefreshesPosition() throws Exception {
		Episode later = episode(120);
		EpisodeObservations.generateTextSummary(later, PlumURIs.AudioState); // registers the cache listener
		assertEquals(Collections.singletonList(new Point2D.Float(42.36f, -71.09f)), EpisodeObservations.generateMiscSummary(later, MiscType.LOCATION_LAT_LONG).get(0));
		// The new location runs 50 minutes against the old one's 10, so once the cache is cleared
		// its position must be given.
		later.addObservations(Collections.singleton(location(125, 175, "Home", 40.0f, -70.0f)));
		TestStore.edt(() -> {});
		assertEquals(Collections.singletonList(new Point2D.Float(40.0f, -70.0f)), EpisodeObservations.generateMiscSummary(later, MiscType.LOCATION_LAT_LONG).get(0));
	}
}
