package plum.nlp;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.List;

import org.junit.Test;

/** The date resolver runs against the date parser server stand-in (stubs/pidgin). */
public class ResolverFactoryTest {

	static String resolve(ValueResolver r, String s) {
		List<? extends RDFNode> l = r.resolveValue(s);
		if (l == null)
			return null;
		return l.isEmpty() ? "" : ((Literal) l.get(0)).getDatatypeURI().replaceAll(".*#", "");
	}

	@Test
	public void resolvesTypedLines() {
		List<ValueResolver> rs = ResolverFactory.getResolvers();
		String[] lines = { "42", "3.5", "14:00", "banana" };
		// expected datatype per line for the int, float, double and date resolvers; null is no match
		String[][] expected = {
			{ "int", "float", "double", "" },
			{ null, "float", "double", "" },
			{ null, null, null, "dateTime" },
			{ null, null, null, "" } };
		for (int i = 0; i < lines.length; i++)
			for (int j = 0; j < rs.size(); j++)
				assertEquals(lines[i] + " resolver " + j, expected[i][j], resolve(rs.get(j), lines[i]));
	}
}
