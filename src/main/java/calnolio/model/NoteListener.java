package calnolio.model;

import calnolio.model.RDF.NoteObject;

/**
 * swapNoteObject is called by CalnolioKB.swapNote when a note's object is replaced.
 */
public interface NoteListener {
	public void noteChanged(NoteObject note, int entityBegin, int entityEnd);

	public void reminderChanged(NoteObject note);
	
	public void importanceChanged(NoteObject note, boolean important);
	
	public void swapNoteObject(NoteObject newNote);
}
