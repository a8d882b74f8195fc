package calnolio.ont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

public class JourminiURIs {

	/**
	 * This model is separate from the one in CalnolioURIs, and it must stay above the constants it
	 * builds for the same initialisation-order reason.
	 */
	private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );
	
	public static final String NS = "http://projects.csail.mit.edu/connectingme/jourmini#";
		public static String getURI() { return NS; }
	
	public static final Resource NAMESPACE = m_model.createResource( NS );
		
	/**
	 * lastSyncedTime here and Note below share local names with CalnolioURIs terms but not the
	 * namespace, so their URIs differ.
	 */
	public static final OntProperty lastSyncedTime = m_model.createOntProperty( NS + "lastSyncedTime" );
	public static final OntProperty image = m_model.createOntProperty( NS + "image" );
	public static final OntProperty audio = m_model.createOntProperty( NS + "audio" );
	public static final OntProperty tag = m_model.createOntProperty( NS + "tag" );
	public static final OntProperty contents = m_model.createOntProperty( NS + "contents" );
	public static final OntProperty created_on_host = m_model.createOntProperty( NS + "created_on_host" );
	public static final OntProperty edit_sessions = m_model.createOntProperty( NS + "edit_sessions" );
	public static final OntProperty creation_time = m_model.createOntProperty( NS + "creation_time" );
	
	public static final OntClass Note = m_model.createClass( NS + "Note" );
	
}
