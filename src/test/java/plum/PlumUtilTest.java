/*
 * Tests plumutil helpers and PlumKB literal handling on small in-memory models: a property path
 * walk, turning a typed literal back into a Calendar, building knowledge sources from a separated
 * class list, and matching literals in SPARQL patterns. Each test builds its own model or KB, so
 * the tests share no state.
 */
package plum;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import plum.ks.PlumKS;
import plum.ont.PlumURIs;

public class PlumUtilTest {

	@Test
	public void xpathKeepsOnlyFullPaths() {
		Model m = ModelFactory.createDefaultModel();
		Resource obs = m.createResource(PlumURIs.NS + "obs");
		Resource ap1 = m.createResource(PlumURIs.NS + "ap1");
		Resource ap2 = m.createResource(PlumURIs.NS + "ap2");
		// Only ap1 gets an ssid, so the wifi_ap then ssid walk completes through ap1 alone; ap2 is
		// a dead end that must not appear as a shorter path.
		m.add(obs, PlumURIs.wifi_ap, ap1);
		m.add(obs, PlumURIs.wifi_ap, ap2);
		m.add(ap1, PlumURIs.ssid, "home");
		List<List<RDFNode>> paths = plumutil.getXPath(obs, Arrays.asList(new Property[] { PlumURIs.wifi_ap, PlumURIs.ssid }));
		assertEquals(1, paths.size());
		List<RDFNode> p = paths.get(0);
		// The last node of the one surviving path is the ssid literal itself.
		assertEquals("home", p.get(p.size() - 1).asNode().getLiteralLexicalForm());
	}

	@Test
	public void dateTimeLiteralsComeBackAsCalendars() {
		Calendar c = Calendar.getInstance();
		// A fixed instant is used so the round trip can be compared exactly; only epoch
		// milliseconds are compared, not the whole Calendar.
		c.setTimeInMillis(1200000000000L);
		Object v = plumutil.getLiteralValue(ModelFactory.createDefaultModel().createTypedLiteral(c));
		assertEquals(1200000000000L, ((Calendar) v).getTimeInMillis());
	}

	@Test
	public void unloadableKnowledgeSourcesAreLeftOut() {
		// The list mixes a leading space, a comma plus newline, and a plain space as separators.
		// Of its three names, no.such.KS has no class and java.lang.String is expected to be left
		// out, so only CalnolioInteractionLogKS remains.
		List<PlumKS> kses = plumutil.instantiate_kses_named(
				plumutil.split_module_names_from_propertylist_value(" no.such.KS,\n plum.ks.CalnolioInteractionLogKS java.lang.String"), null);
		assertEquals(1, kses.size());
		assertEquals("CalnolioInteractionLogKS", kses.get(0).getName());
	}

	@Test
	public void kbLiteralsKeepTheirTypesInQueries() {
		PlumKB kb = new PlumKB();
		Calendar c = Calendar.getInstance();
		// boxed numbers and calendars get the typed overloads' literals
		assertEquals(kb.createLiteral(5), kb.createLiteral((Object) Integer.valueOf(5)));
		assertEquals(kb.createLiteral(c), kb.createLiteral((Object) c));
		Resource r = kb.createPLUMResource("r");
		Property p = kb.createPLUMProperty("p");
		String[] fields = { "?x" };
		// a typed literal, and one with quotes, match as patterns
		for (Object v : new Object[] { kb.createLiteral(5), kb.createLiteral("say \"hi\" \\ ") }) {
			kb.add(kb.createStatement(r, p, (RDFNode) v));
			// Each pass adds one more statement under p, so on the second pass there are two, and
			// a count of 1 shows the pattern matched only the statement with that exact value.
			assertEquals(1, kb.sparql_query(new Object[][] { { "?x", p, v } }, null, fields, null, 0, 0).size());
		}
		// a query that fails finds nothing
		assertNull(kb.sparql_query_last(new Object[][] { { "?x", p, "?time" } }, "FILTER (", fields));
	}
}
