/*
 * Defines a fixed RDF vocabulary as static Jena constants: one namespace, eight properties and
 * twenty-one classes covering edit events, scraps and kinds of semantic element. Every term is
 * created once, during class initialization, from a single private RDFS ontology model, so other
 * code shares these objects instead of building the URIs by hand.
 */
package plum.ont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

public class DoingURIs {

    /**
     * Must stay above every constant that uses it, because static fields initialize in source
     * order and a later declaration would still be null when the create calls run. Each create
     * call below also records that term's type in this model.
     */
    private static OntModel m_model = ModelFactory . createOntologyModel( OntModelSpec . RDFS_MEM, null );

    /**
     * The namespace ends in '#', so each term URI below is NS plus its local name, for example NS
     * + "time" for the time property. The literals spell the namespace out instead of
     * concatenating NS, so editing NS alone would not move them.
     */
    public static final String NS = "http://plum.csail.mit.edu/#";
    public static String getURI() {return NS;}

    /**
     * The namespace URI itself as a resource, owned by the same model as the terms.
     */
    public static final Resource NAMESPACE = m_model . createResource( NS );


    /**
     * No domain or range is declared for these properties, so which resources or literals they
     * link is left to the code that writes statements.
     */
    public static final OntProperty edit_scrap_attribute_statement = m_model . createOntProperty( "http://plum.csail.mit.edu/#edit_scrap_attribute_statement" );
    public static final OntProperty list_position = m_model . createOntProperty( "http://plum.csail.mit.edu/#list_position" );
    public static final OntProperty spawned_scrap = m_model . createOntProperty( "http://plum.csail.mit.edu/#spawned_scrap" );
    public static final OntProperty edit_text = m_model . createOntProperty( "http://plum.csail.mit.edu/#edit_text" );
    public static final OntProperty edit_length = m_model . createOntProperty( "http://plum.csail.mit.edu/#edit_length" );
    public static final OntProperty edit_offset = m_model . createOntProperty( "http://plum.csail.mit.edu/#edit_offset" );
    public static final OntProperty time = m_model . createOntProperty( "http://plum.csail.mit.edu/#time" );
    public static final OntProperty target = m_model . createOntProperty( "http://plum.csail.mit.edu/#target" );
    /**
     * Classes are declared flat with no subclass statements, so in this model an edit_insert is
     * not linked to edit_event.
     */
    public static final OntClass edit_new_scrap = m_model . createClass( "http://plum.csail.mit.edu/#edit_new_scrap" );
    public static final OntClass edit_event = m_model . createClass( "http://plum.csail.mit.edu/#edit_event" );
    public static final OntClass semantic_element = m_model . createClass( "http://plum.csail.mit.edu/#semantic_element" );
    public static final OntClass sem_image = m_model . createClass( "http://plum.csail.mit.edu/#sem_image" );
    public static final OntClass edit_scrap_attribute_updated = m_model . createClass( "http://plum.csail.mit.edu/#edit_scrap_attribute_updated" );
    public static final OntClass sem_url = m_model . createClass( "http://plum.csail.mit.edu/#sem_url" );
    public static final OntClass sem_meeting = m_model . createClass( "http://plum.csail.mit.edu/#sem_meeting" );
    public static final OntClass edit_delete = m_model . createClass( "http://plum.csail.mit.edu/#edit_delete" );
    public static final OntClass sem_file = m_model . createClass( "http://plum.csail.mit.edu/#sem_file" );
    public static final OntClass edit_insert = m_model . createClass( "http://plum.csail.mit.edu/#edit_insert" );
    public static final OntClass sem_n3_expr = m_model . createClass( "http://plum.csail.mit.edu/#sem_n3_expr" );
    public static final OntClass edit_del_scrap = m_model . createClass( "http://plum.csail.mit.edu/#edit_del_scrap" );
    public static final OntClass sem_n3 = m_model . createClass( "http://plum.csail.mit.edu/#sem_n3" );
    public static final OntClass infoscrap = m_model . createClass( "http://plum.csail.mit.edu/#infoscrap" );
    public static final OntClass sem_tag = m_model . createClass( "http://plum.csail.mit.edu/#sem_tag" );
    public static final OntClass sem_entity = m_model . createClass( "http://plum.csail.mit.edu/#sem_entity" );
    public static final OntClass view_state = m_model . createClass( "http://plum.csail.mit.edu/#view_state" );
    public static final OntClass edit_merge_scrap = m_model . createClass( "http://plum.csail.mit.edu/#edit_merge_scrap" );
    public static final OntClass edit_split_scrap = m_model . createClass( "http://plum.csail.mit.edu/#edit_split_scrap" );
    public static final OntClass sem_pos_tags = m_model . createClass( "http://plum.csail.mit.edu/#sem_pos_tags" );
    /**
     * Each field name matches its URI's local name, so a term can be found from either.
     */
    public static final OntClass parse_tree = m_model . createClass( "http://plum.csail.mit.edu/#parse_tree" );
}
