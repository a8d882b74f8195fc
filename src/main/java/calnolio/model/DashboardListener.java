/*
 * Callbacks for notes being added to or removed from a dashboard.
 */
package calnolio.model;

import calnolio.model.RDF.NoteObject;

public interface DashboardListener {
	public void dashboardNoteAdded(NoteObject note);
	public void dashboardNoteRemoved(NoteObject note);
}
