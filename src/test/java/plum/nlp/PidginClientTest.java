/*
 * Exercises PidginClient's date and meeting parsing over XML-RPC. One client is built without a
 * Chron and initialised once for the class, and every test but the last uses its client field.
 * Times are compared as epoch milliseconds, with expected local times taken in the system zone.
 */
package plum.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Resource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import plum.Chron;
import plum.ont.PidginURIs;
import plum.ont.iCal;

/** Runs against the date parser server stand-in that the client launches (stubs/pidgin). */
public class PidginClientTest {

	static PidginClient cp;

	@BeforeClass
	public static void launch() {
		// The cast selects the constructor taking a Chron.
		cp = new PidginClient((Chron) null);
		cp.init();
	}

	static long millis(Object xsdDateTime) {
		return ((XSDDateTime) xsdDateTime).asCalendar().getTimeInMillis();
	}

	static long millis(LocalDateTime t) {
		// Expected local times are placed in the system default zone, the same frame as the
		// parser's "today".
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void parsesATimeAsTodayAtThatTime() {
		List<Resource> results = cp.parseDate(cp.client, "14:00");
		assertEquals(1, results.size());
		Resource r = results.get(0);
		assertEquals("http://www.w3.org/2001/XMLSchema#dateTime", r.getProperty(PidginURIs.valueType).getResource().getURI());
		assertEquals(millis(LocalDate.now().atTime(14, 0)), millis(r.getProperty(PidginURIs.value).getLiteral().getValue()));
	}

	@Test
	public void textWithoutADateGivesNull() {
		assertNull(cp.parseDate(cp.client, "42 apples"));
	}

	@Test
	public void parsesAMeetingIntoSpansAndAnEvent() {
		String test = "meeting with jones at 5pm 4/23/2007 about happiness and thesis at stata";
		List<PidginClient.CFGParserClient.ParseTree> trees = PidginClient.pidginParseMeeting(cp.client, test);
		assertNotNull(trees);
		PidginClient.CFGParserClient.ParseTree best = trees.get(0);
		assertEquals("at 5pm 4/23/2007", best.getText(iCal.dtstart));
		// "meeting with jones " takes offsets 0 to 18, so "at" starts at 19. The 16-character span
		// "at 5pm 4/23/2007" then ends at 35, which means the end offset is one past the last
		// character.
		assertEquals(19, best.getStartingOffset(iCal.dtstart));
		assertEquals(35, best.getEndingOffset(iCal.dtstart));
		assertEquals("with jones", best.getText(iCal.attendee));
		assertEquals("at stata", best.getText(iCal.location));
		assertEquals("about happiness and thesis", best.getText(iCal.summary));
		// Semantic values drop the lead words kept in the span text: "with jones" gives "jones",
		// and "about happiness and thesis" gives "happiness and thesis".
		assertEquals("jones", best.getSemanticValue(iCal.attendee));
		assertEquals("happiness and thesis", best.getSemanticValue(iCal.summary));
		// 5pm on 4/23/2007 is 17:00 on 23 April 2007, local time.
		assertEquals(millis(LocalDateTime.of(2007, 4, 23, 17, 0)), millis(best.getSemanticValue(iCal.dtstart)));
	}

	@Test
	public void sentenceOutsideTheGrammarGivesNull() {
		// A sentence the meeting grammar does not cover gives null, not an empty list.
		assertNull(PidginClient.pidginParseMeeting(cp.client, "jones at 5pm"));
	}

	@Test
	public void unknownGrammarGivesNull() {
		assertNull(PidginClient.CFGParserClient.pidginParse(cp.client, "meeting at 5pm", new String[] { "no_such_grammar" }));
	}

	@Test
	public void secondClientReachesTheRunningServer() {
		// A second client starts while the first client's server is already running, and must
		// still get an answer from init and parseDate.
		PidginClient other = new PidginClient(null, null);
		other.init();
		assertTrue(other.parseDate(other.client, "tomorrow at noon") != null);
	}
}
