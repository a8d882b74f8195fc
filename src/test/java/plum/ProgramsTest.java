/*
 * Runs three whole programs from tests and checks what they print to standard error or show on
 * screen: the KB factory's timing run over an RDFS view, the PlumBar window, and plum.Test's main.
 */
package plum;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.Test;

/**
 * Jobs 17-19: the store's timing run (its SPARQL bench over the plum ontology), the bar window,
 * and plum.Test's osascript run.
 */
public class ProgramsTest {

	/**
	 * Swaps System.err for an in-memory stream while r runs, and restores it in finally so later
	 * tests print normally even if r throws. The stream flushes on every write, so buf is complete
	 * before toString.
	 */
	static String captureErr(Runnable r) {
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setErr(old);
		}
		return buf.toString();
	}

	@Test
	public void benchFindsOldObservationNamesAsObservations() {
		final Model cache = ModelFactory.createDefaultModel();
		Model om = PlumKBFactory.createOntModel(ChronKB.CHRON_ONT_DOCUMENTS);
		// cache is the plain model under the RDFS view, which lets the writes made through rdfs be
		// counted on cache afterwards.
		final Model rdfs = PlumKBFactory.createRDFSModel(om, cache);
		final ArrayList<Resource> types = new ArrayList<Resource>(Arrays.asList(new Resource[] {
			cache.getResource(plum.ont.PlumURIs.NS + "user_location_observation"),
			cache.getResource(plum.ont.PlumURIs.NS + "web_viewed") }));
		String err = captureErr(new Runnable() {
			public void run() {
				PlumKBFactory.sparql_query_bench_last(types, rdfs, "ONE", 2);
				PlumKBFactory.sparql_query_bench_last(types, rdfs, "TWO", 2);
			}
		});
		// An empty capture means neither of the two runs reported an error for these older
		// observation type names.
		assertEquals("", err);
		assertEquals(8, cache.size()); // the writes went to the model under the RDFS view
	}

	@Test
	public void plumBarSpansTheScreenBottomWithItsPanels() {
		PlumBar bar = new PlumBar();
		try {
			assertTrue(bar.frame.isVisible());
			assertEquals(PlumBar.getScreenSize().width, bar.frame.getWidth());
			// The bar sits flush with the bottom edge: its top is the screen height minus
			// BAR_HEIGHT.
			assertEquals(PlumBar.getScreenSize().height - PlumBar.BAR_HEIGHT, bar.frame.getY());
			List<String> titles = new ArrayList<String>();
			// Only panels with a TitledBorder count, and the expected list fixes their order as
			// TestStore.all returns them.
			for (JPanel p : calnolio.TestStore.all(bar.frame.getContentPane(), JPanel.class))
				if (p.getBorder() instanceof TitledBorder)
					titles.add(((TitledBorder) p.getBorder()).getTitle());
			assertEquals(Arrays.asList("to-dos", "my state", "History"), titles);
		} finally {
			// Disposed in finally so a failed assertion does not leave the window open for the
			// other tests.
			bar.frame.dispose();
		}
	}

	@Test
	public void testReportsMissingOsascript() {
		String err = captureErr(new Runnable() {
			public void run() {
				plum.Test.main(new String[0]);
			}
		});
		// err is also the failure message, so a failure shows what was actually printed.
		assertTrue(err, err.contains("/usr/bin/osascript"));
	}
}
