/*
 * Represents one note whose text, importance, reminder, host, sync time and dashboard placement
 * live as properties on its RDF resource, read and written through the factory's shared knowledge
 * base. A mirrored CalnolioDocument is kept in step with text edits unless the caller passes
 * notify as false. Registered listeners are called back on importance, reminder, text-range and
 * episode changes. Setters raise a dirty flag that only setDirty clears. dispose detaches the note
 * from the master and dashboard notebooks, strips its properties, deletes its subgraph and drops
 * it from the cache.
 */
package calnolio.model.RDF;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;

import java.awt.Point;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import calnolio.desktop.dock.QTray;
import calnolio.model.CalnolioDocument;
import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;
import calnolio.model.NoteEpisodeListener;
import calnolio.model.NoteListener;
import calnolio.model.episode.Episode;
import calnolio.ont.CalnolioURIs;

import plum.Chron;
import plum.PlumKB;

public class NoteObject extends CalnolioObject {

	public static int DEFAULT_HEIGHT = 47;
	public static int DEFAULT_WIDTH = 662;

	/**
	 * LinkedHashSets keep listeners in registration order and ignore a listener added twice.
	 */
	private Set<NoteListener> noteListeners;
	private Set<NoteEpisodeListener> episodeListeners;
	private CalnolioDocument document;
	
	/**
	 * This is set by text, importance, reminder, creation and dashboard expansion and location
	 * changes.
	 */
	boolean dirty = false;

	public NoteObject(Resource resource) {
		this(resource, CalnolioFactory.getInstance());
	}

	/**
	 * The superclass caches this object before the listener sets and document below are created.
	 */
	public NoteObject(Resource resource, CalnolioKB jkb) {
		super(resource, jkb);
		noteListeners = new LinkedHashSet<NoteListener>();
		episodeListeners = new LinkedHashSet<NoteEpisodeListener>();
		document = new CalnolioDocument(this);
	}

	public NoteObject(boolean insertIntoMasterNotebook) {
		this(CalnolioFactory.getInstance(), Calendar.getInstance(), insertIntoMasterNotebook);
	}

	/**
	 * Creates a fresh note resource with the given creation time, optionally files it in the
	 * master notebook, marks it dirty and stamps it with the configured "host" value.
	 */
	public NoteObject(CalnolioKB jkb, Calendar creationTime, boolean insertIntoMasterNotebook) {
		this(jkb.createNote(creationTime), jkb);
		if (insertIntoMasterNotebook) 
			CalnolioFactory.getInstance().getMasterNotebook().addNote(this, false);

		dirty = true;

		setHost(Chron.getInstance().getConfigProps().get("host"));
	}

	/**
	 * Builds a new note filed in the master notebook with the source's creation time; the text
	 * goes both into the resource and into the document at offset 0 so the two start out equal.
	 */
	public NoteObject(NoteObject note) {
		this(CalnolioFactory.getInstance(), note.getCreationTime(), true);

		setText(note.getText());
		document.insertString(0, note.getText(), null, false);
	}

	public synchronized Calendar getCreationTime() {
		return PlumKB.getCalendarProperty(resource, CalnolioURIs.noteCreationTime);
	}

	/**
	 * Returns null when the note has no creation host recorded.
	 */
	public synchronized String getCreationHost() {
		if (getResource().hasProperty(CalnolioURIs.createdOnHost))
			return getResource().getProperty(CalnolioURIs.createdOnHost).getString();
		else 
			return null;
	}

	public synchronized Calendar getLastSyncTime() {
		return (getResource().hasProperty(CalnolioURIs.lastSyncedTime)) ? 
				PlumKB.getCalendarProperty(getResource(), CalnolioURIs.lastSyncedTime) : null;
	}

	/**
	 * Changes the existing sync-time statement in place rather than adding a second one; unlike
	 * the other setters this does not mark the note dirty.
	 */
	public synchronized void setLastSyncTime(Calendar c)  {		
		Literal cal = CalnolioFactory.getInstance().createLiteral(c);
		if (resource.hasProperty(CalnolioURIs.lastSyncedTime)) {
			resource.getProperty(CalnolioURIs.lastSyncedTime).changeObject(cal);
		} else {
			resource.addProperty(CalnolioURIs.lastSyncedTime, cal);
		}
	}

	public synchronized String getText() {
		return resource.getProperty(CalnolioURIs.noteText).getString();
	}

	public synchronized void setText(String newText) {	
		resource.getProperty(CalnolioURIs.noteText).changeObject(newText);
		dirty = true;
	}

	/**
	 * @param offs - The position in the text to insert the new string.
	 * @param str - The string to insert into the document.
	 */
	public synchronized void insertText(int offs, String str) {
		insertText(offs, str, true);
	}

	/**
	 * synchronized ensures that the string gets written to the kb 
	 * before anything else happens.
	 */
	public synchronized void insertText(int offs, String str, boolean notify) {
		String text = getText(); 
		setText(text.substring(0, offs) + str + text.substring(offs));
		// With notify false only the stored text changes and the document is left as it was.
		if (notify)	document.insertString(offs, str, null, false);
	}

	/**
	 * @param offs - The position in the text to begin deleting.
	 * @param len - The number of characters to delete.
	 */
	public synchronized void deleteText(int offs, int len) {
		deleteText(offs, len, true);
	}

	/**
	 * For text "hello", offs 1 and len 3 the result is "h" + "o" = "ho"; offs + len beyond the
	 * text length makes substring throw.
	 */
	public synchronized void deleteText(int offs, int len, boolean notify) {
		String text = getText();
		setText(text.substring(0, offs) + text.substring(offs+len));
		if (notify) document.remove(offs, len, false);
	}

	/**
	 * Adds only when the notebook does not already hold this note, so repeated calls create no
	 * duplicate membership.
	 */
	public synchronized void copyToNotebook(NotebookObject notebook) {
		if (!notebook.hasNote(this)) {
			CalnolioFactory.getInstance().addNoteToNotebook(notebook.getURI(), this.getURI());
		}
	}

	public synchronized String toString() {
		return getText();
	}

	/**
	 * Listeners are called in registration order while this note's lock is held.
	 */
	public synchronized void fireNoteEpisodeListeners(Set<Episode> newEpisodes) {
		for (NoteEpisodeListener l : episodeListeners)
			l.noteEpisodesChanged(this, newEpisodes);

	}

	public synchronized void fireNoteChanged(int start, int length) {
		for (NoteListener l : noteListeners) {
			l.noteChanged(this, start, length);
		}
	}      

	public synchronized CalnolioDocument getDocument() {
		return document;
	}

	public synchronized void addNoteListener(NoteListener l) {
		noteListeners.add(l);
	}

	public synchronized void addNoteEpisodeListener(NoteEpisodeListener l) {
		episodeListeners.add(l);
	}

	/**
	 * If either notebook lookup yields null, the resulting NullPointerException is swallowed and
	 * the rest of the disposal still runs.
	 */
	public synchronized void dispose() {
		try {
			CalnolioFactory.getInstance().getMasterNotebook().deleteNote(this);
			if (CalnolioFactory.getInstance().getDashboardNotebook().hasNote(this)) {
				CalnolioFactory.getInstance().getDashboardNotebook().deleteNote(this);
			}
			System.err.println("note disposed!");
		} catch(NullPointerException e) {}

		// delete all of the properties in the note.
		resource.removeProperties();

		// delete the subgraph in memory; the next save deletes it in the store, with the notebooks
		PlumKB.delete_subgraphs(CalnolioFactory.getInstance().getCreationModel(), new HashSet<Resource>() {{ add(resource); }},CalnolioKB.getNoteKillClasses());
		CalnolioFactory.getInstance().removeOnSave(this);

		// remove resource from cache
		CalnolioFactory.getInstance().getCache().remove(resource);
	}

	public void debugOutput() {
		System.out.println(getText());
	}

	public synchronized boolean isImportant() {
		return resource.getProperty(CalnolioURIs.important).getBoolean();
	}

	public synchronized void setImportant(boolean impt) {
		dirty = true;
		resource.getProperty(CalnolioURIs.important).changeObject(impt);
		for (NoteListener l : noteListeners){
			l.importanceChanged(this, impt);
		}
	}

	/**
	 * Marks the note important, puts it on the dashboard if absent, brings the quick view forward
	 * and then clears the reminder, so the same reminder time is not kept after it has fired.
	 */
	public void remind() {
		if (!isImportant())
			setImportant(true);
		if (!CalnolioFactory.getInstance().getDashboardNotebook().hasNote(this))
			CalnolioFactory.getInstance().getDashboardNotebook().addNote(this, false);
		QTray.getQuickView().toFront();
		setReminderTime(null);
	}
	
	public Calendar getReminderTime() {
		if (resource.hasProperty(CalnolioURIs.reminderTime))
			return PlumKB.getCalendarProperty(resource, CalnolioURIs.reminderTime);
		return null;
	}
	
	/**
	 * Four cases: no stored value and null leaves the graph unchanged, no stored value and a time
	 * adds a statement, a stored value and null removes it, a stored value and a time replaces it;
	 * all four set dirty and notify listeners.
	 */
	public void setReminderTime(Calendar reminderTime) {
		dirty = true;
		
		if (resource.getProperty(CalnolioURIs.reminderTime) == null) {
			if (reminderTime != null) {
				CalnolioKB jkb = CalnolioFactory.getInstance();
				jkb.add(jkb.createStatement(resource, CalnolioURIs.reminderTime, jkb.createLiteral(reminderTime)));
			}
		} else {
			if (reminderTime == null)
				resource.getProperty(CalnolioURIs.reminderTime).remove();
			else {
				resource.getProperty(CalnolioURIs.reminderTime).changeObject(CalnolioFactory.getInstance().createLiteral(reminderTime));
			}
		}
		
		for (NoteListener l : noteListeners)
			l.reminderChanged(this);
	}

	public boolean getDashboardExpanded() {
		return resource.getProperty(CalnolioURIs.dashboardExpanded).getBoolean();
	}

	public void setDashboardExpanded(boolean b) {
		dirty = true;
		resource.getProperty(CalnolioURIs.dashboardExpanded).changeObject(b);
	}

	/**
	 * Both coordinate properties must exist, since getProperty results are dereferenced directly.
	 */
	public Point getDashboardLocation() {
		return new Point(resource.getProperty(CalnolioURIs.dashboardNoteLocationX).getInt(), 
				resource.getProperty(CalnolioURIs.dashboardNoteLocationY).getInt());
	}

	public void setDashboardLocation(Point p) {
		dirty = true;
		resource.getProperty(CalnolioURIs.dashboardNoteLocationX).changeObject(p.x);
		resource.getProperty(CalnolioURIs.dashboardNoteLocationY).changeObject(p.y);
	}
	
	/**
	 * Only setDirty clears this flag; setLastSyncTime and setHost never raise it.
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty(boolean newDirty) {
		dirty = newDirty;
	}

	/**
	 * Returns the live set, so changes by callers affect which listeners are notified.
	 */
	public synchronized Set<NoteListener> getNoteListeners() {
		return noteListeners;
	}
	
	public synchronized Set<NoteEpisodeListener> getEpisodeListeners() {
		return episodeListeners;
	}
	
	/**
	 * Equality and hashCode both use the resource URI string, so two NoteObjects wrapping the same
	 * resource are interchangeable as set members and map keys.
	 */
	public boolean equals(Object o) {
		if (o instanceof NoteObject && ((NoteObject)o).getResource().getURI().equals(this.getResource().getURI()))
			return true;
		else
			return false;
	}
	
	public int hashCode() {
		return this.getResource().getURI().hashCode();
	}
	
	/**
	 * Replaces an existing host statement in place or adds one, storing the name as a typed
	 * literal from the creation model.
	 */
	public void setHost(String hostname) {
		if (resource.hasProperty(CalnolioURIs.createdOnHost)) {
    		resource.getProperty(CalnolioURIs.createdOnHost).changeObject(
    				CalnolioFactory.getInstance().getCreationModel().createTypedLiteral(hostname));
    	} else {
    		resource.addProperty(CalnolioURIs.createdOnHost, 
    				CalnolioFactory.getInstance().getCreationModel().createTypedLiteral(hostname));
    	}  
	}
}
