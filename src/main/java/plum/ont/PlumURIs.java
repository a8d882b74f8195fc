/*
 * Declares the plum vocabulary as static constants: each class and property is created in a
 * private RDFS ontology model under the namespace NS, so its URI is NS followed by the local name.
 * The encoders use them as types and predicates when they write observations; the Outlook encoder,
 * for instance, makes Event observations and copies observation_time into dtstart.
 */
package plum.ont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Holds the plum vocabulary (observations and their properties) as constants. The class tree
 * lives in /ont/plum.n3.
 */
public class PlumURIs {

	/**
	 * Must stay declared above the constants, which are created through it.
	 */
	private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );

	/**
	 * Ends in '#', so NS + "Event" is the full URI of the Event class; every constant below is
	 * built that way.
	 */
	public static final String NS = "http://projects.csail.mit.edu/connectingme/plum#";
	public static String getURI() {return NS;}

	/**
	 * A resource for the namespace itself, not a class or property of it.
	 */
	public static final Resource NAMESPACE = m_model.createResource( NS );

	// classes
	public static final OntClass Observation = m_model.createClass( NS + "Observation" );
	/**
	 * createClass only types each URI as a class in m_model and adds no subclass statements, so
	 * nothing here ties these classes to Observation or to each other.
	 */
	public static final OntClass UserObservation = m_model.createClass( NS + "UserObservation" );
	public static final OntClass WindowSwitchedAction = m_model.createClass( NS + "WindowSwitchedAction" );
	public static final OntClass ArtifactViewedAction = m_model.createClass( NS + "ArtifactViewedAction" );
	public static final OntClass DocumentViewedAction = m_model.createClass( NS + "DocumentViewedAction" );
	public static final OntClass SystemLocationObservation = m_model.createClass( NS + "SystemLocationObservation" );
	public static final OntClass AudioState = m_model.createClass( NS + "AudioState" );
	public static final OntClass UserChattingAction = m_model.createClass( NS + "UserChattingAction" );
	public static final OntClass ImageOfUser = m_model.createClass( NS + "ImageOfUser" );
	public static final OntClass ImageOfDesktop = m_model.createClass( NS + "ImageOfDesktop" );
	public static final OntClass PersonIdentifier = m_model.createClass( NS + "PersonIdentifier" );
	/**
	 * OutlookSubtextEncoder creates one Event observation per new appointment, running from its
	 * start to its end time.
	 */
	public static final OntClass Event = m_model.createClass( NS + "Event" );

	// properties
	public static final OntProperty knowledge_source = m_model.createOntProperty( NS + "knowledge_source" );
	/**
	 * For an Event the encoder copies this property's object into iCal dtstart, so both hold the
	 * same start time.
	 */
	public static final OntProperty observation_time = m_model.createOntProperty( NS + "observation_time" );
	public static final OntProperty last_verified_time = m_model.createOntProperty( NS + "last_verified_time" );
	public static final OntProperty photo_path = m_model.createOntProperty( NS + "photo_path" );
	public static final OntProperty wifi_ap_reading = m_model.createOntProperty( NS + "wifi_ap_reading" );
	public static final OntProperty wifi_ap = m_model.createOntProperty( NS + "wifi_ap" );
	public static final OntProperty ssid = m_model.createOntProperty( NS + "ssid" );
	public static final OntProperty estimated_position = m_model.createOntProperty( NS + "estimated_position" );
	public static final OntProperty latitude = m_model.createOntProperty( NS + "latitude" );
	public static final OntProperty longitude = m_model.createOntProperty( NS + "longitude" );
	public static final OntProperty switched_window = m_model.createOntProperty( NS + "switched_window" );
	public static final OntProperty app_name = m_model.createOntProperty( NS + "app_name" );
	public static final OntProperty viewed_document = m_model.createOntProperty( NS + "viewed_document" );
	public static final OntProperty resource_path = m_model.createOntProperty( NS + "resource_path" );
	public static final OntProperty audio = m_model.createOntProperty( NS + "audio" );
	public static final OntProperty song = m_model.createOntProperty( NS + "song" );
	public static final OntProperty artist = m_model.createOntProperty( NS + "artist" );

}
