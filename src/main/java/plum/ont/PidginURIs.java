/*
 * Declares the same kind of static Jena vocabulary for a second namespace: five properties and two
 * classes describing parse results, all created from one private RDFS model when the class loads.
 */
package plum.ont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

public class PidginURIs {

    /**
     * Has to precede the constants below, since static fields initialize in source order.
     */
    private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );

    public static final String NS = "http://projects.csail.mit.edu/connectingme/pidgin#";
    public static String getURI() {return NS;}

    public static final Resource NAMESPACE = m_model.createResource( NS );


    /**
     * Each literal repeats NS before the local name, for example NS + "value"; no domain, range or
     * class links are declared here.
     */
    public static final OntProperty valueType = m_model.createOntProperty( "http://projects.csail.mit.edu/connectingme/pidgin#valueType" );
    public static final OntProperty value = m_model.createOntProperty( "http://projects.csail.mit.edu/connectingme/pidgin#value" );
    public static final OntProperty parseProbability = m_model.createOntProperty( "http://projects.csail.mit.edu/connectingme/pidgin#parseProbability" );
    public static final OntProperty results = m_model.createOntProperty( "http://projects.csail.mit.edu/connectingme/pidgin#results" );
    public static final OntProperty source = m_model.createOntProperty( "http://projects.csail.mit.edu/connectingme/pidgin#source" );
    public static final OntClass ValueParse = m_model.createClass( "http://projects.csail.mit.edu/connectingme/pidgin#ValueParse" );
    public static final OntClass ParseResults = m_model.createClass( "http://projects.csail.mit.edu/connectingme/pidgin#ParseResults" );

}
