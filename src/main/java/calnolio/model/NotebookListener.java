/*
 * Callbacks for reacting to changes in a notebook: its title, and its notes' presence, position,
 * size and minimized state.
 */
package calnolio.model;

import calnolio.model.RDF.NoteObject;

public interface NotebookListener {
	public void titleChanged(String title);
	public void noteAdded(NoteObject note);
	public void noteDeleted(NoteObject note);
	public void noteMoved(NoteObject note);
	/**
	 * Takes no arguments, so any details must be read from the notebook itself.
	 */
	public void notebookChanged();
	public void noteResized(NoteObject note);
	public void noteMinimized(NoteObject note);
}
