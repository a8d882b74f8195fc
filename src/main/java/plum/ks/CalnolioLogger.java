/*
 * Static helpers that record user actions as events on the active interaction log. Each method
 * builds a fresh map whose rdf:type entry names the action and whose other entries hold the
 * affected notebook or note resources and literal flags or strings. It then hands the map to
 * postEvent, which returns at once and drops the event if logging is off. The log is fetched from
 * Chron on each call, so this class holds no state between calls.
 */
package plum.ks;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.HashMap;
import java.util.List;

import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.ont.CalnolioURIs;

import plum.Chron;

public class CalnolioLogger {

	/**
	 * The log is looked up on every call rather than cached. The cast assumes the active KS
	 * registered for this class is a CalnolioInteractionLogKS.
	 */
	private static CalnolioInteractionLogKS getInteractionLog() {
		return (CalnolioInteractionLogKS) Chron.getInstance().get_active_ks(CalnolioInteractionLogKS.class);
	}
	
	/**
	 * Turns the active log's postEvent gate on or off; while it is off, every method below still
	 * builds its map but the event is discarded.
	 */
	public static void setLogging(boolean log) {
		getInteractionLog().setLogging(log);
	}
	
	/**
	 * Carries only the action type; postEvent supplies the observation time.
	 */
	public static void logOpenProgram() {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.OpenProgramAction);
		
		getInteractionLog().postEvent( event );
	}
	
	public static void logCloseProgram() {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.CloseProgramAction);
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logAddNotebook(NotebookObject notebook) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.AddNotebookAction);
		// Resource values like this one are shallow-copied into the log's destination model when
		// the log runs.
		event.put(CalnolioURIs.addedNotebook, notebook.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logDeleteNotebook(NotebookObject notebook) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.DeleteNotebookAction);
		event.put(CalnolioURIs.deletedNotebook, notebook.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logSwitchNotebook(NotebookObject oldNotebook, NotebookObject newNotebook) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.SwitchNotebookAction);
		// Old and new notebooks go under separate properties, so the event records both where the
		// user came from and where they went.
		event.put(CalnolioURIs.oldNotebook, oldNotebook.getResource());
		event.put(CalnolioURIs.newNotebook, newNotebook.getResource());
		
		getInteractionLog().postEvent(event);		
	}
	
	public static void logAddNote(NotebookObject notebook, NoteObject note, boolean quickEntry) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.AddNoteAction);
		event.put(CalnolioURIs.addedNote, note.getResource());
		event.put(CalnolioURIs.addedToNotebook, notebook.getResource());
		// Booleans are wrapped as typed literals created from a throwaway default model; the event
		// map keeps the literal node.
		event.put(CalnolioURIs.addedWithQuickEntry, ModelFactory.createDefaultModel().createTypedLiteral(quickEntry));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logDeleteNote(NotebookObject notebook, NoteObject note) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.DeleteNoteAction);
		event.put(CalnolioURIs.deletedFromNotebook, notebook.getResource());
		event.put(CalnolioURIs.deletedNote, note.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logNoteFocus(NoteObject note, boolean focusGained) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.NoteFocusAction);
		event.put(CalnolioURIs.focusedNote, note.getResource());
		// One action type covers both directions; the focusGained literal tells gaining from
		// losing focus.
		event.put(CalnolioURIs.focusGained, ModelFactory.createDefaultModel().createTypedLiteral(focusGained));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logImportantChange(NoteObject note, boolean isImportant) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.ImportantChangeAction);
		event.put(CalnolioURIs.importanceChangedNote, note.getResource());
		// importanceOn holds the note's new state, true when it became important.
		event.put(CalnolioURIs.importanceOn, ModelFactory.createDefaultModel().createTypedLiteral(isImportant));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logReminderChange(NoteObject note) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.ReminderChangeAction);
		// Only the note is recorded, not what its reminder changed to.
		event.put(CalnolioURIs.reminderChangedNote, note.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logAddToDashboard(NoteObject note) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.AddToDashboardAction);
		// Add and delete both use dashboardNote for the note; only the rdf:type tells the two
		// events apart.
		event.put(CalnolioURIs.dashboardNote, note.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logDeleteFromDashboard(NoteObject note) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.DeleteFromDashboardAction);
		event.put(CalnolioURIs.dashboardNote, note.getResource());
		
		getInteractionLog().postEvent(event);		
	}
	
	public static void logContextExpand(NoteObject note, boolean isExpanded) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.ContextExpandAction);
		// contextExpanded holds the state after the change.
		event.put(CalnolioURIs.contextExpanded, ModelFactory.createDefaultModel().createTypedLiteral(isExpanded));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logNoteMinimize(NoteObject note, boolean isMinimized) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.NoteMinimizeAction);
		event.put(CalnolioURIs.minimizeNote, note.getResource());
		// isMinimized holds the state after the change.
		event.put(CalnolioURIs.isMinimized, ModelFactory.createDefaultModel().createTypedLiteral(isMinimized));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logPopout(NoteObject note, boolean isPoppedOut) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.PopoutAction);
		event.put(CalnolioURIs.popoutNote, note.getResource());
		// popoutOn holds the state after the change.
		event.put(CalnolioURIs.popoutOn, ModelFactory.createDefaultModel().createTypedLiteral(isPoppedOut));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logCanvasDrag(NotebookObject notebook, NoteObject note) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.CanvasDragAction);
		// The dragged note is recorded under noteDragged.
		event.put(CalnolioURIs.noteDragged, note.getResource());
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logViewChange(boolean listView, boolean zoomed) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.ViewChangeAction);
		// Both view flags are logged together, so each event holds the full view state rather than
		// just the part that changed.
		event.put(CalnolioURIs.isListView, ModelFactory.createDefaultModel().createTypedLiteral(listView));
		event.put(CalnolioURIs.isZoomed, ModelFactory.createDefaultModel().createTypedLiteral(zoomed));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logSort(String criteria) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.SortAction);
		// The criteria string is stored as a typed literal exactly as given.
		event.put(CalnolioURIs.sortBy, ModelFactory.createDefaultModel().createTypedLiteral(criteria));
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logSearch(String keyword, HashMap<String, List<String[]>> facetMap) {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		event.put(RDF.type, CalnolioURIs.SearchAndFacetAction);
		event.put(CalnolioURIs.searchString, ModelFactory.createDefaultModel().createTypedLiteral(keyword));
		

		// The sequence lives in a temporary model; as an rdf:Seq it is a resource, so run
		// shallow-copies it into the destination model rather than reading its members here.
		Model temp = ModelFactory.createDefaultModel();
		Seq facetsOn = temp.createSeq();
		for (String key : facetMap.keySet()){
			for (String[] xpath : facetMap.get(key)){
				// Each facet path becomes one literal by joining its steps with commas and keeping
				// a trailing comma, so steps {"a","b"} give "a,b,". The facetMap keys themselves
				// are not written, only the paths under them, in map iteration order; an empty
				// facetMap gives an empty sequence.
				StringBuffer sb = new StringBuffer();
				for (String step : xpath){
					sb.append(step + ",");
				}
				facetsOn.add(temp.createTypedLiteral(sb.toString()));
			}
		}
		
		event.put(CalnolioURIs.facetsOn, facetsOn);
		getInteractionLog().postEvent(event);
	}
	
	public static void logQuickEntry() {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		// Carries only the action type, like the program open and close events.
		event.put(RDF.type, CalnolioURIs.QuickEntryAction);
		
		getInteractionLog().postEvent(event);
	}
	
	public static void logSync() {
		HashMap<Property, RDFNode> event = new HashMap<Property, RDFNode>();
		// Carries only the action type; the sync's details are not recorded.
		event.put(RDF.type, CalnolioURIs.SyncAction);
		
		getInteractionLog().postEvent(event);
	}
	
}
