/*
 * Turns a string into a list of RDF nodes it can stand for.
 */
package plum.nlp;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.List;

public interface ValueResolver {

	public List<? extends RDFNode> resolveValue(String v);
	
}
