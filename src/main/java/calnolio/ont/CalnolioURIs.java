/*
 * Defines the Calnolio vocabulary as Java constants. One private in-memory RDFS ontology model is
 * built first, and each property and class constant is then created in that model from the
 * namespace string plus a fixed local name. Callers read the static fields directly, so every term
 * exists once the class is initialised and no method has to be called first. The model records
 * each term as a property or a class. The namespace string and its resource let code build or
 * compare URIs beyond the listed terms.
 */
package calnolio.ont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Holds only static state: every caller shares the same constants, all of which come from one
 * model created when the class is first initialised.
 */
public class CalnolioURIs {

	/**
	 * Static fields are initialised in textual order, so this model must stay above every constant
	 * that calls it. If it were moved lower, it would still be null when those initialisers run,
	 * and class loading would fail with an ExceptionInInitializerError. RDFS_MEM keeps the
	 * statements in memory under the RDFS profile, so properties are typed as rdf:Property and
	 * classes as rdfs:Class.
	 */
	private static OntModel m_model = ModelFactory.createOntologyModel( OntModelSpec.RDFS_MEM, null );
	
	/**
	 * Each term URI below is this string followed directly by a local name, so the string must
	 * keep its trailing '#'; for example, NS + "x" yields the namespace ending in calnolio#x.
	 */
	public static final String NS = "http://projects.csail.mit.edu/connectingme/calnolio#";
		/**
		 * Returns the same constant as NS, so code can get the namespace through a method as well
		 * as through the field.
		 */
		public static String getURI() { return NS; }
	
	/**
	 * A resource whose URI is the bare namespace string itself rather than any term within it;
	 * createResource adds no statement to the model, so this resource carries no type.
	 */
	public static final Resource NAMESPACE = m_model.createResource( NS );
		
	// this is the object property for the search terms
	public static final OntProperty searchTerms = m_model.createOntProperty( NS + "searchTerms" );
	public static final OntProperty deletedFromNotebook = m_model.createOntProperty( NS + "deletedFromNotebook" );
	public static final OntProperty isListView = m_model.createOntProperty( NS + "isListView" );
	
	//newNotebook is the new notebook to switch to
	public static final OntProperty newNotebook = m_model.createOntProperty( NS + "newNotebook" );
	/**
	 * dashboardNoteLocationY here and dashboardNoteLocationX further down are declared apart. The
	 * order among these constants has no effect, because each depends only on m_model and NS.
	 */
	public static final OntProperty dashboardNoteLocationY = m_model.createOntProperty( NS + "dashboardNoteLocationY" );
	
	public static final OntProperty searchString = m_model.createOntProperty( NS + "searchString" );
	public static final OntProperty important = m_model.createOntProperty( NS + "important" );
	public static final OntProperty isZoomed = m_model.createOntProperty( NS + "isZoomed" );
	public static final OntProperty dashboardNoteLocationX = m_model.createOntProperty( NS + "dashboardNoteLocationX" );
	public static final OntProperty excludedNotes = m_model.createOntProperty( NS + "excludedNotes" );
	public static final OntProperty lastSyncedTime = m_model.createOntProperty( NS + "lastSyncedTime" );
	public static final OntProperty reminderChangedNote = m_model.createOntProperty( NS + "reminderChangedNote" );
	public static final OntProperty dashboardExpanded = m_model.createOntProperty( NS + "dashboardExpanded" );
	public static final OntProperty notePosition = m_model.createOntProperty( NS + "notePosition" );
	public static final OntProperty manualCriteria = m_model.createOntProperty( NS + "manualCriteria" );
	/**
	 * The property searchCriteria and the class SearchCriteria differ only in the case of their
	 * first letter. URIs are case-sensitive, so these are distinct terms, and the same holds for
	 * manualCriteria and ManualCriteria.
	 */
	public static final OntProperty searchCriteria = m_model.createOntProperty( NS + "searchCriteria") ;
	public static final OntProperty facetsOn = m_model.createOntProperty( NS + "facetsOn" );
	public static final OntProperty importanceOn = m_model.createOntProperty( NS + "importanceOn" );
	public static final OntProperty elementDeleted = m_model.createOntProperty( NS + "elementDeleted" );
	public static final OntProperty contextExpanded = m_model.createOntProperty( NS + "contextExpanded" );
	public static final OntProperty listOfNotes = m_model.createOntProperty( NS + "listOfNotes" );
	public static final OntProperty dashboardNote = m_model.createOntProperty( NS + "dashboardNote" );
	public static final OntProperty noteText = m_model.createOntProperty( NS + "noteText" );
	public static final OntProperty oldNotebook = m_model.createOntProperty( NS + "oldNotebook" );
	public static final OntProperty elementAdded = m_model.createOntProperty( NS + "elementAdded" );
	public static final OntProperty addedNote = m_model.createOntProperty( NS + "addedNote" );
	public static final OntProperty title = m_model.createOntProperty( NS + "title" );
	public static final OntProperty poppedout = m_model.createOntProperty( NS + "poppedout" );
	public static final OntProperty focusGained = m_model.createOntProperty( NS + "focusGained" );
	public static final OntProperty addedNotebook = m_model.createOntProperty( NS + "addedNotebook" );
	public static final OntProperty createdOnHost = m_model.createOntProperty( NS + "createdOnHost" );
	public static final OntProperty elementAddedToNote = m_model.createOntProperty( NS + "elementAddedToNote" );
	public static final OntProperty sortBy = m_model.createOntProperty( NS + "sortBy" );
	public static final OntProperty includedNotes = m_model.createOntProperty( NS + "includedNotes" );
	public static final OntProperty reminderTime = m_model.createOntProperty( NS + "reminderTime" );
	public static final OntProperty noteWidth = m_model.createOntProperty( NS + "noteWidth" );
	public static final OntProperty addedWithQuickEntry = m_model.createOntProperty( NS + "addedWithQuickEntry" );
	public static final OntProperty noteDragged = m_model.createOntProperty( NS + "noteDragged"  );
	public static final OntProperty addedToNotebook = m_model.createOntProperty( NS + "addedToNotebook" );
	public static final OntProperty listOfNoteProperties = m_model.createOntProperty( NS + "listOfNoteProperties" );
	public static final OntProperty isMinimized = m_model.createOntProperty( NS + "isMinimized" );
	public static final OntProperty focusedNote = m_model.createOntProperty( NS + "focusedNote" );
	public static final OntProperty noteHeight = m_model.createOntProperty( NS + "noteHeight" );
	public static final OntProperty popoutOn = m_model.createOntProperty( NS + "popoutOn" );
	public static final OntProperty deletedNote = m_model.createOntProperty( NS + "deletedNote" );
	public static final OntProperty importanceChangedNote = m_model.createOntProperty( NS + "importanceChangedNote" );
	/**
	 * Local names are used exactly as written, so this term's URI is the namespace followed by y,
	 * and x below follows the same rule.
	 */
	public static final OntProperty y = m_model.createOntProperty( NS + "y" );
	public static final OntProperty noteCreationTime = m_model.createOntProperty( NS + "noteCreationTime" );
	public static final OntProperty deletedNotebook = m_model.createOntProperty( NS + "deletedNotebook" );
	public static final OntProperty x = m_model.createOntProperty( NS + "x" );
	public static final OntProperty popoutNote = m_model.createOntProperty( NS + "popoutNote" );
	public static final OntProperty minimizeNote = m_model.createOntProperty( NS + "minimizeNote" );
	
	/**
	 * Each constant from here on is made with createClass, which under the RDFS profile types the
	 * resource as rdfs:Class; creating one with createOntProperty instead would record it as a
	 * property.
	 */
	public static final OntClass ImportantChangeAction = m_model.createClass( NS + "ImportantChangeAction" );
	public static final OntClass QuickEntryAction = m_model.createClass( NS + "QuickEntryAction" );
	public static final OntClass OpenProgramAction = m_model.createClass( NS + "OpenProgramAction" );
	public static final OntClass DeleteFromDashboardAction = m_model.createClass( NS + "DeleteFromDashboardAction" );
	public static final OntClass SwitchNotebookAction = m_model.createClass( NS + "SwitchNotebookAction" );
	public static final OntClass CloseProgramAction = m_model.createClass( NS + "CloseProgramAction" );
	public static final OntClass DeleteNoteElementAction = m_model.createClass( NS + "DeleteNoteElementAction" );
	public static final OntClass ContextExpandAction = m_model.createClass( NS + "ContextExpandAction" );
	public static final OntClass AddNotebookAction = m_model.createClass( NS + "AddNotebookAction" );
	public static final OntClass SortAction = m_model.createClass( NS + "SortAction" );
	public static final OntClass DeleteNotebookAction = m_model.createClass( NS + "DeleteNotebookAction" );
	public static final OntClass Location = m_model.createClass( NS + "Location" );
	public static final OntClass AddToDashboardAction = m_model.createClass( NS + "AddToDashboardAction" );
	public static final OntClass ReminderChangeAction = m_model.createClass( NS + "ReminderChangeAction" );
	public static final OntClass DeleteNoteAction = m_model.createClass( NS + "DeleteNoteAction" );
	/**
	 * Distinct from JourminiURIs.Note, which uses the same local name under a different namespace
	 * and so has a different URI.
	 */
	public static final OntClass Note = m_model.createClass( NS + "Note" );
	public static final OntClass NoteProperties = m_model.createClass( NS + "NoteProperties" );
	public static final OntClass SearchCriteria = m_model.createClass( NS + "SearchCriteria" );
	public static final OntClass CanvasDragAction = m_model.createClass( NS + "CanvasDragAction" );
	public static final OntClass PopoutAction = m_model.createClass( NS + "PopoutAction" );
	public static final OntClass Notebook = m_model.createClass( NS + "Notebook" );
	public static final OntClass AddNoteElementAction = m_model.createClass( NS + "AddNoteElementAction" );
	public static final OntClass ViewChangeAction = m_model.createClass( NS + "ViewChangeAction" );
	public static final OntClass ManualCriteria = m_model.createClass( NS + "ManualCriteria" );
	public static final OntClass AddNoteAction = m_model.createClass( NS + "AddNoteAction" );
	public static final OntClass SyncAction = m_model.createClass( NS + "SyncAction" );
	public static final OntClass NoteMinimizeAction = m_model.createClass( NS + "NoteMinimizeAction" );
	public static final OntClass SearchAndFacetAction = m_model.createClass( NS + "SearchAndFacetAction" );
	public static final OntClass CalnolioInteractionObservation = m_model.createClass( NS + "CalnolioInteractionObservation" );
	public static final OntClass NoteFocusAction = m_model.createClass( NS + "NoteFocusAction" );
}
