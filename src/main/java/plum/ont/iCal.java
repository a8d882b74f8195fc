package plum.ont;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Holds the terms of the W3C RDF calendar vocabulary used for parsed events.
 */
public class iCal {

	/**
	 * Must stay declared above the constants, which are created through it.
	 */
	private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );

	public static final String NS = "http://www.w3.org/2002/12/cal/ical#";
	public static String getURI() {return NS;}

	public static final Resource NAMESPACE = m_model.createResource( NS );

	public static final OntProperty dtstart = m_model.createOntProperty( NS + "dtstart" );
	public static final OntProperty attendee = m_model.createOntProperty( NS + "attendee" );
	public static final OntProperty location = m_model.createOntProperty( NS + "location" );
	public static final OntProperty summary = m_model.createOntProperty( NS + "summary" );

}
