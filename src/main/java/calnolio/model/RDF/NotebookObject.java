/*
 * Wraps one notebook's RDF resource and keeps its notes in two parallel 1-based Seqs. listOfNotes
 * holds the note resources, and listOfNoteProperties holds, at the same index, a resource with
 * that note's position (x, y), width, height and minimized flag. Every per-note getter and setter
 * finds the index by comparing URIs, reads or changes the property resource at that index, and
 * setters then notify the registered listeners. Deleting, swapping and disposing edit both Seqs
 * together so the indexes stay aligned. Search terms and the included and excluded bags are kept
 * under the searchCriteria and manualCriteria resources.
 */
package calnolio.model.RDF;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;
import calnolio.model.NotebookListener;
import calnolio.ont.CalnolioURIs;

import plum.ks.CalnolioLogger;

/**
 * Class for Calnolio Notebook objects
 */
public class NotebookObject extends CalnolioObject {

	/**
	 * A LinkedHashSet ignores a second registration of the same listener and calls listeners in
	 * the order they were added.
	 */
	private Set<NotebookListener> listeners = new LinkedHashSet<NotebookListener>();

	public NotebookObject(String title ) {
		// The factory builds the RDF resource for the new notebook, and the resource constructor
		// then wraps it.
		this( CalnolioFactory.getInstance().createNotebook(title) );
	}
	
	public NotebookObject( Resource r ) {
		super(r);
		// Walks the stored note list and creates a NoteObject for each note resource not yet in
		// the factory cache, so that later calls such as getNotes can look every listed note up by
		// resource.
		Seq seq = getResource().getProperty( CalnolioURIs.listOfNotes ).getSeq();
		NodeIterator iter = seq.iterator();
		while(iter.hasNext()) {
			Resource res = (Resource) iter.nextNode();
			if( ! CalnolioFactory.getInstance().getCache().containsKey(res) )
				new NoteObject(res);
		}
	}

	public synchronized String getTitle() {
		return resource.getProperty(CalnolioURIs.title).getString();
	}

	/**
	 * Returns the stored width from the property resource at the note's index, or -1 when the note
	 * is not in this notebook.
	 */
	public synchronized int getNoteWidth( NoteObject o ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			// Notes are matched by URI string, and the loop is 1-based because Seq indexes start
			// at 1; for a notebook of three notes, i runs 1, 2, 3.
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				return props.getResource(i).getProperty( CalnolioURIs.noteWidth ).getInt();
			}
		}
		return -1;
	}

	public synchronized int getNoteHeight( NoteObject o ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				return props.getResource(i).getProperty( CalnolioURIs.noteHeight ).getInt();
			}
		}
		return -1;
	}

	/**
	 * Builds a Point from the x and y of the note's position resource, or returns null when the
	 * note is not listed.
	 */
	public synchronized Point getNoteLocation( NoteObject o ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				return new Point(
						r.getProperty( CalnolioURIs.notePosition ).getProperty( CalnolioURIs.x).getInt(),
						r.getProperty( CalnolioURIs.notePosition ).getProperty( CalnolioURIs.y).getInt()
				);
			}
		}
		return null;
	}

	public synchronized int getListPosition( NoteObject noteObj ) {
		// The result is the note's 1-based index, or 0 when the note is not in the list.
		return resource.getProperty(CalnolioURIs.listOfNotes).getSeq().indexOf(noteObj.resource);
	}

	/**
	 * Combines position, width and height in one pass; a note at x=10, y=20 that is 200 by 100
	 * gives Rectangle(10, 20, 200, 100). Returns null when the note is not listed.
	 */
	public synchronized Rectangle getNoteBounds( NoteObject o ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				return new Rectangle(
						r.getProperty( CalnolioURIs.notePosition ).getProperty( CalnolioURIs.x).getInt(),
						r.getProperty( CalnolioURIs.notePosition ).getProperty( CalnolioURIs.y).getInt(),
						r.getProperty( CalnolioURIs.noteWidth ).getInt(),
						r.getProperty( CalnolioURIs.noteHeight ).getInt()
				);
			}
		}
		return null;
	}

	public synchronized boolean getNoteMinimized( NoteObject o ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				return props.getResource(i).getProperty( CalnolioURIs.isMinimized ).getBoolean();
			}
		}
		// False is also the result for a note that is not in this notebook, so callers cannot tell
		// that case from a note that is not minimized.
		return false;
	}

	/**
	 * Maps each listed resource to its NoteObject through the factory, in list order, and returns
	 * a new list each call.
	 */
	public synchronized List<NoteObject> getNotes() {
		List<NoteObject> notes = new ArrayList<NoteObject>();
		Seq noteList = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		NodeIterator it = noteList.iterator();
		while( it.hasNext() ) {
			Resource r = (Resource)it.nextNode();
			notes.add( CalnolioFactory.getInstance().getNoteByResource( r ) );
		}
		it.close();
		return notes;
	}
	
	public synchronized int numNotes() {
		return resource.getProperty( CalnolioURIs.listOfNotes ).getSeq().size();
	}

	public synchronized void setTitle( String newTitle ) {
		// The stored title literal is replaced before listeners hear of the change, so a listener
		// that calls getTitle sees the new value.
		resource.getProperty( CalnolioURIs.title ).changeObject(newTitle);
		for (NotebookListener l : listeners)
			l.titleChanged(newTitle);
	}

	/**
	 * Writes position and size into the note's property resource, then sends both noteResized and
	 * noteMoved to each listener.
	 */
	public synchronized void setNoteBounds( NoteObject o, int x, int y, int newWidth, int newHeight ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.notePosition ).getResource().getProperty( CalnolioURIs.x).changeObject(x);
				r.getProperty( CalnolioURIs.notePosition ).getResource().getProperty( CalnolioURIs.y).changeObject(y);
				r.getProperty( CalnolioURIs.noteWidth ).changeObject(newWidth);
				r.getProperty( CalnolioURIs.noteHeight ).changeObject(newHeight);
				break;
			}
		}
		// This runs whether or not the loop found the note.
		for (NotebookListener l : listeners) {
			l.noteResized(o);
			l.noteMoved(o);
		}
	}

	/**
	 * Changes only x and y on the position resource; width and height stay unchanged, and
	 * listeners get noteMoved only.
	 */
	public synchronized void setNoteLocation( NoteObject o, int x, int y ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.notePosition ).getResource().getProperty( CalnolioURIs.x).changeObject(x);
				r.getProperty( CalnolioURIs.notePosition ).getResource().getProperty( CalnolioURIs.y).changeObject(y);
				break;
			}
		}
		for (NotebookListener l : listeners) {
			l.noteMoved(o);
		}
	}

	public synchronized void setNoteWidth( NoteObject o, int newWidth ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.noteWidth ).changeObject( newWidth );
				break;
			}
		}
		for (NotebookListener l : listeners) {
			l.noteResized(o);
		}
	}

	public synchronized void setNoteHeight( NoteObject o, int newHeight ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.noteHeight ).changeObject(newHeight);
				break;
			}
		}
		for (NotebookListener l : listeners) {
			l.noteResized(o);
		}
	}

	/**
	 * Sets width and height in one lookup and sends a single noteResized per listener.
	 */
	public synchronized void setNoteSize( NoteObject o, int newWidth, int newHeight ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.noteWidth ).changeObject(newWidth);
				r.getProperty( CalnolioURIs.noteHeight ).changeObject(newHeight);
				break;
			}
		}
		for (NotebookListener l : listeners) {
			l.noteResized(o);
		}
	}

	/**
	 * Stores the flag on the note's property resource, then sends noteMinimized to each listener.
	 */
	public synchronized void setMinimized( NoteObject o, boolean minimized ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		for ( int i = 1; i <= notes.size(); i++ ) {
			if ( notes.getResource(i).getURI().equals(o.getURI().toString())) {
				Resource r = props.getResource(i);
				r.getProperty( CalnolioURIs.isMinimized ).changeObject(minimized);
				break;
			}
		}
		for( NotebookListener l : listeners)
			l.noteMinimized(o);
	}

	public synchronized boolean hasNote(NoteObject note) {
		Seq noteList = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		int idx = noteList.indexOf(note.resource);
		// indexOf gives 0 for a missing note, because listed notes start at index 1.
		return idx != 0;
	}
	
	public synchronized void addNote( NoteObject o, boolean quickEntry ) {
		// A note already listed (an included note that the search finds again) is not shown twice.
		if( hasNote(o) )
			return;
		// The factory does the RDF insertion; this object then logs the addition and notifies
		// listeners.
		CalnolioFactory.getInstance().addNoteToNotebook(getURI(), o.getURI());
		CalnolioLogger.logAddNote(this, o, quickEntry);
		for( NotebookListener l : listeners )
			l.noteAdded(o);
	}
	
	public synchronized void deleteNote( NoteObject o ) {
		CalnolioLogger.logDeleteNote(this, o);
		Seq notes = this.resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = this.resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		// Index 0 means the note is not here, and then nothing is logged beyond the first call,
		// changed or fired.
		int i = notes.indexOf(o.resource);
		if( i != 0 ) {
			// If the notebook is automatically populated then we want to excluded the note so it
			// does not get re-added.
			if(this.resource.getProperty(CalnolioURIs.searchCriteria)
						.getProperty(CalnolioURIs.searchTerms)
						.getBag().size() > 0) {
				// Adding the note to the excluded bag happens only when the notebook has at least
				// one search term.
				this.resource.getProperty(CalnolioURIs.manualCriteria)
					.getProperty(CalnolioURIs.excludedNotes)
					.getBag().add( o.resource );
			}
			// The property resource is held before the removals because it must still be cleared
			// after it leaves the Seq.
			Resource prop = props.getResource(i);
			// Both Seqs lose the same index so that note i and properties i stay paired.
			notes.remove( i );
			props.remove( i );
			((Resource)prop.getProperty(CalnolioURIs.notePosition).getObject()).removeProperties();
			// Clears the note's layout statements for this notebook; the position resource was
			// cleared just before.
			prop.removeProperties();
			for( NotebookListener l : listeners ) {
				l.noteDeleted(o);
			}
			// Deleting from the notebook whose title matches the master title also deletes the
			// note from every other notebook, each taking that notebook's own lock, and then
			// disposes the note itself.
			if(getTitle().equals(CalnolioKB.MASTER_NOTEBOOK)) {
				for( NotebookObject n : CalnolioFactory.getInstance().getNotebooks()) {
					if(!n.getTitle().equals(CalnolioKB.MASTER_NOTEBOOK)) {
						n.deleteNote(o);
					}
				}
				o.dispose();
			}
		}

	}

	public synchronized void switchNotes( NoteObject o1, NoteObject o2 ) {
		Seq notes = resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		Seq props = resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		// Swapping works on the higher index first, because removing and re-adding there does not
		// shift the lower index. With i1=2 and i2=5, slot 5 gets o1, then slot 2 gets o2, and the
		// properties move the same way; equal indexes change nothing.
		int i1 = notes.indexOf(o1.resource);
		int i2 = notes.indexOf(o2.resource);
		Resource p1 = props.getResource(i1);
		Resource p2 = props.getResource(i2);
		if ( i1 > i2 ) {
			notes.remove( i1 ).add( i1, o2.resource ).remove( i2 ).add( i2, o1.resource );
			props.remove( i1 ).add( i1, p2 ).remove( i2 ).add( i2, p1 );
		}
		else if ( i2 > i1 ) {
			notes.remove( i2 ).add( i2, o1.resource ).remove( i1 ).add( i1, o2.resource );
			props.remove( i2 ).add( i2, p1 ).remove( i1 ).add( i1, p2 );
		}
	}

	@Override
	public synchronized String toString() {
		// The notebook shows up by its title wherever it is rendered as text.
		return getTitle();
	}

	/**
	 * Add a NotebookListener to this object.
	 * @param n the NotebookListener to add
	 */
	public synchronized void addNotebookListener(NotebookListener n) {
		listeners.add( n );
	}
	
	/**
	 * Remove a NotebookListener from this object.
	 * @param n the NotebookListener to remove
	 */
	public synchronized void removeNotebookListener(NotebookListener n) {
		listeners.remove(n);
	}
	
	/**
	 * Fire a new NoteAdded event for this notebook.
	 * @param note the Note to add
	 */
	public synchronized void fireNoteAdded(NoteObject note) {
		for (NotebookListener l : listeners) {
			l.noteAdded(note);
		}
	}
	
	/**
	 * Fire a new NoteDeleted event for this notebook.
	 * @param note the Note to delete
	 */
	public synchronized void fireNoteDeleted(NoteObject note) {
		for (NotebookListener l : listeners) {
			l.noteDeleted(note);
		}
	}
	
	/**
	 * Only notifies listeners; it changes no stored data.
	 */
	public synchronized void fireNotebookChanged() {
		for (NotebookListener l : listeners) {
			l.notebookChanged();
		}
	}

	/**
	 * Prints the title, then each note's own debug output in list order, to standard output.
	 */
	public void debugOutput() {
		System.out.println("------DEBUG OUTPUT------");
		System.out.println("Notebook "+getTitle()+": ");
		List<NoteObject> notes = getNotes();
		for (NoteObject note : notes) {
			note.debugOutput();
		}
		System.out.println("------END DEBUG------");
	}

	public synchronized void dispose() {
		// Each per-note property resource is cleared first, then the property Seq, the note Seq
		// and the notebook's own statements. The note resources themselves are not touched.
		Seq properties = this.resource.getProperty( CalnolioURIs.listOfNoteProperties ).getSeq();
		NodeIterator it = properties.iterator();
		while(it.hasNext()) {
			Resource r = (Resource) it.nextNode();
			r.removeProperties();
		}
		it.close();
		properties.removeProperties();
		
		Seq notes = this.resource.getProperty( CalnolioURIs.listOfNotes ).getSeq();
		notes.removeProperties();

		this.resource.removeProperties();
		// The notebook is dropped from the cache only after its statements are gone. The next
		// save deletes it in the store.
		CalnolioFactory.getInstance().getCache().remove(this.resource);
		CalnolioFactory.getInstance().removeOnSave(this);
	}

	/**
	 * Add a new search criteria to this Notebook.
	 * 
	 * @param type the type of criteria
	 * @param value the criterion value
	 */
	public void addSearchCriteria( String type, String value ) {
		// Stores one literal per criterion in the form type=value; type "tag" and value "work"
		// give "tag=work".
		String criteria = type + "=" + value;
		resource.getProperty(CalnolioURIs.searchCriteria)
			.getProperty(CalnolioURIs.searchTerms)
			.getBag().add(CalnolioFactory.getInstance().createLiteral(criteria));
	}
	
	/**
	 * Get the search criteria for this notebook.
	 * 
	 * @return a list of the search terms
	 */
	public List<String> getSearchCriteria() {
		// Returns the stored literal strings in the order the bag iterator gives them, still in
		// type=value form.
		List<String> terms = new ArrayList<String>();
		NodeIterator it = resource.getProperty(CalnolioURIs.searchCriteria)
			.getProperty(CalnolioURIs.searchTerms).getBag().iterator();
		while( it.hasNext() ) {
			terms.add(((Literal)it.nextNode()).getString());
		}
		return terms;
	}
	
	/**
	 * Always include this note in the notebook.
	 * 
	 * @param note the note
	 */
	public void includeNote( NoteObject note ) {
		// Adds the note's resource to the included bag; it does not add the note to the note list.
		resource.getProperty(CalnolioURIs.manualCriteria)
			.getProperty(CalnolioURIs.includedNotes)
			.getBag().add(note.getResource());
	}
	
	/**
	 * Get all the notes that are always included in this notebook.
	 * 
	 * @return a list of included notes
	 */
	public List<NoteObject> getIncluded() {
		// Resolves each included resource to its NoteObject through the factory, skipping
		// resources that are not in the cache.
		List<NoteObject> notes = new ArrayList<NoteObject>();
		NodeIterator it = resource.getProperty(CalnolioURIs.manualCriteria)
			.getProperty(CalnolioURIs.includedNotes)
			.getBag().iterator();
		while( it.hasNext() ) {
			Resource r = (Resource)it.nextNode();
			// a note deleted since it was marked has left the cache
			if( CalnolioFactory.getInstance().getCache().containsKey(r) )
				notes.add(CalnolioFactory.getInstance().getNoteByResource(r));
		}
		return notes;
	}
	
	/**
	 * Never include this note in the notebook.
	 * 
	 * @param note the note
	 */
	public void excludeNote( NoteObject note ) {
		// Adds the note's resource to the excluded bag; deleteNote does the same for notebooks
		// that have search terms.
		resource.getProperty(CalnolioURIs.manualCriteria)
			.getProperty(CalnolioURIs.excludedNotes)
			.getBag().add(note.getResource());
	}
	
	/**
	 * Get all the notes that are always excluded in this notebook.
	 * 
	 * @return a list of excluded notes
	 */
	public List<NoteObject> getExcluded() {
		List<NoteObject> notes = new ArrayList<NoteObject>();
		NodeIterator it = resource.getProperty(CalnolioURIs.manualCriteria)
			.getProperty(CalnolioURIs.excludedNotes)
			.getBag().iterator();
		while( it.hasNext() ) {
			Resource r = (Resource)it.nextNode();
			// a note deleted since it was marked has left the cache
			if( CalnolioFactory.getInstance().getCache().containsKey(r) )
				notes.add(CalnolioFactory.getInstance().getNoteByResource(r));
		}
		return notes;
	}

	/**
	 * Sorts the notes in this notebook based on the given comparator.
	 * 
	 * @param n this notebook
	 * @param comp the comparator
	 */
	public static synchronized List<NoteObject> sortNotes( NotebookObject n, java.util.Comparator<NoteObject> comp ) {
		// getNotes returns a fresh list, so sorting it leaves the stored note order unchanged.
		List<NoteObject> notes = n.getNotes();
		Collections.sort(notes, comp);
		return notes;
	}
}
