/*
 * Loads the sample mini-notes.n3 model and checks MiniModel's conversion both ways. mini2know must
 * copy a mini note's contents, creation time, last-synced time and host into a note, and know2mini
 * must turn that note back into a mini note with the same contents and creation time.
 */
package calnolio.jourmini;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import calnolio.ont.CalnolioURIs;
import calnolio.ont.JourminiURIs;

import plum.PlumKB;
import plum.PlumKBFactory;

/**
 * The Journey Mini notes of mini-notes.n3, converted to notes and back.
 */
public class MiniModelTest {

	static Resource miniNote(String name) {
		// The sample file is parsed anew on each call, so each test works on its own model.
		Model mini = PlumKBFactory.loadBaseModel(MiniModelTest.class.getResource("mini-notes.n3").toString());
		return mini.getResource(JourminiURIs.NS + name);
	}

	static Resource convert(Resource mini) {
		Model know = MiniModel.mini2know(mini);
		// Takes the first subject typed as a Note in the converted model; nextResource throws if
		// the conversion produced none.
		return know.listSubjectsWithProperty(RDF.type, CalnolioURIs.Note).nextResource();
	}

	/** Jobs 23 and 30: a Journey Mini note becomes a note with its text, time and host. */
	@Test
	public void miniNoteBecomesNote() {
		Resource mini = miniNote("note1");
		Resource note = convert(mini);
		assertEquals(mini.getProperty(JourminiURIs.contents).getString(), note.getProperty(CalnolioURIs.noteText).getString());
		assertEquals(time(mini, JourminiURIs.creation_time), time(note, CalnolioURIs.noteCreationTime));
		assertEquals(time(mini, JourminiURIs.lastSyncedTime), time(note, CalnolioURIs.lastSyncedTime));
		assertEquals("mini-phone", note.getProperty(CalnolioURIs.createdOnHost).getString());
	}

	/** Job 30: know2mini gives the note back as a Journey Mini note. */
	@Test
	public void noteGoesBackToMini() {
		Resource mini = miniNote("note2");
		Resource back = MiniModel.know2mini(convert(mini)).listSubjectsWithProperty(RDF.type, JourminiURIs.Note).nextResource();
		assertEquals("Buy milk", back.getProperty(JourminiURIs.contents).getString());
		assertEquals(time(mini, JourminiURIs.creation_time), time(back, JourminiURIs.creation_time));
	}

	static long time(Resource r, com.hp.hpl.jena.rdf.model.Property p) {
		Calendar c = PlumKB.getCalendarProperty(r, p);
		// Times are compared as epoch milliseconds, so two calendars for the same instant compare
		// equal even if their time zones differ.
		return c.getTimeInMillis();
	}
}
