/*
 * Tests the Outlook import. WinProxyKS is given a winproxy_command that launches winproxy.WinProxy
 * in a child JVM reading items from a temporary file, and the test polls the Chron store until
 * those items are stored. It then ends the proxy as Exit does. A second test calls
 * OutlookSubtextEncoder directly to show that an item seen again is reported as not new.
 */
package plum.ks.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.VCARD;

import calnolio.TestStore;

import plum.Chron;
import plum.ont.PlumURIs;
import plum.ont.iCal;

/**
 * Job 13, Debug > Import from Outlook: the KS starts the proxy stand-in, asks it for the Outlook
 * items, stores them, and ends the proxy as Exit does.
 */
public class WinProxyKSTest {

	@Test
	public void importFromOutlookStoresItemsAndExitEndsTheProxy() throws Exception {
		Chron chron = TestStore.chron("winproxy");
		File items = new File(Files.createTempDirectory("outlook").toFile(), "outlook.txt");
		FileWriter w = new FileWriter(items);
		// Each bracketed section is one item. The appointment runs 14:30 to 15:00, and the mail's
		// folder, which is \\Mail\Inbox once unescaped, is joined with its subject into the path
		// looked up below.
		w.write("[appointment]\nsubject=Poster review 7f3\nstart=2009-06-02 14:30\nend=2009-06-02 15:00\n"
				+ "location=Lab\nattendees=Ann Lee <ann@example.org>\n"
				+ "[mail]\nsubject=Draft 7f3\nfrom=Bob <bob@example.org>\nreceived=2009-06-02 09:12\nfolder=\\\\Mail\\Inbox\n");
		w.close();
		// The ${java.home} and ${java.class.path} placeholders name the running JVM and this
		// test's class path for the proxy command.
		chron.getConfigProps().put("winproxy_command", "${java.home}/bin/java -cp ${java.class.path} winproxy.WinProxy " + items.getPath());
		WinProxyKS ks = new WinProxyKS(chron);
		ks.init();
		try {
			ks.requestAllUpdateforKS(OutlookSubtextEncoder.KS_NAME);
			Model base = chron.getKB().getCreationBaseModel();
			List<Resource> events = null;
			// Results arrive from the child process later, so the model is polled up to 200 times
			// at 50 ms, about 10 seconds. The loop stops early only once both the event and the
			// mail are present; otherwise the size check below fails.
			for (int i = 0; i < 200; i++) {
				events = base.listSubjectsWithProperty(iCal.summary, "Poster review 7f3").toList();
				if (!events.isEmpty() && !base.listSubjectsWithProperty(PlumURIs.resource_path, "\\\\Mail\\Inbox\\Draft 7f3").toList().isEmpty())
					break;
				Thread.sleep(50);
			}
			assertEquals(1, events.size());
			Resource event = events.get(0);
			assertTrue(base.contains(event, RDF.type, PlumURIs.Event));
			assertEquals("Lab", event.getProperty(iCal.location).getString());
			assertEquals("ann@example.org", event.getProperty(iCal.attendee).getResource().getProperty(VCARD.EMAIL).getString());
			// 14:30 to 15:00 is 30 minutes, that is 1,800,000 ms between the observation time and
			// the last verified time.
			assertEquals(30 * 60 * 1000L, time(event, PlumURIs.last_verified_time) - time(event, PlumURIs.observation_time));
			Resource mail = base.listSubjectsWithProperty(PlumURIs.resource_path, "\\\\Mail\\Inbox\\Draft 7f3").nextResource();
			// The mail is also recorded as viewed, through an observation that points at it with
			// viewed_document.
			Resource seen = base.listSubjectsWithProperty(PlumURIs.viewed_document, mail).nextResource();
			assertTrue(base.contains(seen, RDF.type, PlumURIs.ArtifactViewedAction));
		} finally {
			// Ending the proxy in finally stops the child JVM even when an assertion fails; after
			// that the proxy field must be null.
			ks.endProcess();
		}
		assertTrue(ks.proxy == null);
		ks.requestAllUpdateforKS(OutlookSubtextEncoder.KS_NAME); // reported, not thrown
	}

	/**
	 * Reads a dateTime literal through getLiteralValue, which gives a Calendar, as epoch
	 * milliseconds.
	 */
	static long time(Resource r, com.hp.hpl.jena.rdf.model.Property p) {
		return ((java.util.Calendar) plum.plumutil.getLiteralValue(r.getProperty(p).getLiteral())).getTimeInMillis();
	}

	/** An item sent again (a second request) is not encoded twice. */
	@Test
	public void sameItemIsEncodedOnce() throws Exception {
		Chron chron = TestStore.chron("winproxy");
		Model m = ModelFactory.createDefaultModel();
		// Here start and received are epoch milliseconds, and the same KB and model are passed to
		// every encode call. true means the item was new, false that it was already encoded.
		OutlookSubtextEncoder enc = new OutlookSubtextEncoder();
		Map<String, String> appointment = new HashMap<String, String>();
		appointment.put("kind", "appointment");
		appointment.put("subject", "Standup");
		appointment.put("start", "1243936800000");
		Map<String, String> mail = new HashMap<String, String>();
		mail.put("kind", "mail");
		mail.put("subject", "Hi");
		mail.put("received", "1243936800000");
		assertTrue(enc.encode(chron.getKB(), m, appointment));
		assertTrue(enc.encode(chron.getKB(), m, mail));
		assertFalse(enc.encode(chron.getKB(), m, appointment));
		assertFalse(enc.encode(chron.getKB(), m, mail));
		// 1243940400000 is 3,600,000 ms, one hour, after the first start, so the same subject at
		// another time counts as a new item.
		appointment.put("start", "1243940400000"); // same subject, another time
		assertTrue(enc.encode(chron.getKB(), m, appointment));
	}
}
