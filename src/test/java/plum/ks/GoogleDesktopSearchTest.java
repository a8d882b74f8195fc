/*
 * Tests the desktop search import end to end. Two text files in a temporary folder are served by
 * DesktopSearchService on a free loopback port, and a TestStore Chron is pointed at that service
 * through the gds_search_url config property. The import runs through chron.run_Later_Once as the
 * menu does. The committed base model is then searched for DocumentViewedAction observations of
 * files under the folder. The static fields set in start are shared by both tests; the second test
 * swaps gds only for its own run.
 */
package plum.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import calnolio.TestStore;
import calnolio.view.util.ProgressFrame;
import gds.DesktopSearchService;
import plum.Chron;
import plum.ont.PlumURIs;

/**
 * Job 13, Debug > Import from Google Desktop Search: the import over the desktop search stand-in,
 * run on the Chron thread as the menu runs it.
 */
public class GoogleDesktopSearchTest {

	static File folder;
	static DesktopSearchService service;
	static Chron chron;
	static GoogleDesktopSearch gds;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("gds").toFile();
		// Each file's text names the file, for example "text of plan.txt", so the two files differ
		// in content as well as name.
		for (String name : new String[] { "plan.txt", "minutes.txt" }) {
			FileWriter w = new FileWriter(new File(folder, name));
			w.write("text of " + name);
			w.close();
		}
		service = new DesktopSearchService(folder);
		// Port 0 lets the system pick a free port; start returns the port actually bound, and that
		// port goes into the search URL below.
		int port = service.start(0);
		chron = TestStore.chron("gds");
		gds = new GoogleDesktopSearch(chron);
		// The URL is put in the config before gds.init() is called.
		chron.getConfigProps().put("gds_search_url", "http://127.0.0.1:" + port + "/search?q=");
		gds.init();
	}

	@AfterClass
	public static void stop() {
		service.stop();
	}

	/** Runs the import as the menu does and waits for its completion task. */
	static void importOnChronThread() throws Exception {
		final ProgressFrame prog = new ProgressFrame("Querying google desktop search...", -1);
		final CountDownLatch done = new CountDownLatch(1);
		chron.run_Later_Once(new Runnable() {
			public void run() {
				// If the assertion inside the completion task fails, countDown is skipped and the
				// await below times out, so an off-thread failure still fails the test.
				gds.import_from_GDS_on_Chron_Thread(prog, new Runnable() {
					public void run() {
						assertTrue(SwingUtilities.isEventDispatchThread());
						done.countDown();
					}
				});
			}
		});
		// await returns false if the completion task has not run within 30 seconds.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		TestStore.edt(() -> {});
		// Any visible window that still holds a JProgressBar counts as a leftover progress frame.
		for (Window w : Window.getWindows())
			assertFalse("progress frame still shown", w.isVisible() && TestStore.find(w, JProgressBar.class) != null);
	}

	/** The paths of the documents viewed by observations in the committed store, under folder. */
	static Set<String> storedDocuments(Set<Resource> observations) {
		Model base = chron.getKB().getCreationBaseModel();
		Set<String> paths = new HashSet<String>();
		// The store can hold observations from elsewhere, so only those whose document path lies
		// under the test folder are kept. Each kept one must also be typed ArtifactViewedAction,
		// and it is added to the caller's observations set.
		ResIterator it = base.listSubjectsWithProperty(RDF.type, PlumURIs.DocumentViewedAction);
		while (it.hasNext()) {
			Resource obs = it.nextResource();
			String path = obs.getProperty(PlumURIs.viewed_document).getResource().getProperty(PlumURIs.resource_path).getString();
			if (path.startsWith(folder.getPath())) {
				assertTrue(base.contains(obs, RDF.type, PlumURIs.ArtifactViewedAction));
				paths.add(path);
				observations.add(obs);
			}
		}
		return paths;
	}

	@Test
	public void importRecordsEachFileOnceAndClosesTheProgressFrame() throws Exception {
		importOnChronThread();
		Set<Resource> observations = new HashSet<Resource>();
		Set<String> expected = new HashSet<String>();
		expected.add(new File(folder, "plan.txt").getAbsolutePath());
		expected.add(new File(folder, "minutes.txt").getAbsolutePath());
		// Two files give two distinct paths and exactly two observations, so each file was
		// recorded once.
		assertEquals(expected, storedDocuments(observations));
		assertEquals(2, observations.size());

		// a second import finds the same files at the same times: nothing new
		importOnChronThread();
		observations.clear();
		storedDocuments(observations);
		// Still two after the second import shows that the repeated results added no observations.
		assertEquals(2, observations.size());
	}

	/** When the service is not there, the completion task still runs. */
	@Test
	public void unreachableServiceStillCompletes() throws Exception {
		// The shared instance is set aside and restored in finally. JUnit does not fix test order,
		// so the other test may run after this one and needs the initialised gds.
		GoogleDesktopSearch keep = gds;
		gds = new GoogleDesktopSearch(chron);
		// search_url is set directly, without init, to port 1 on loopback, where no service is
		// expected to answer.
		gds.search_url = "http://127.0.0.1:1/search?q=";
		try {
			importOnChronThread();
		} finally {
			gds = keep;
		}
	}
}
