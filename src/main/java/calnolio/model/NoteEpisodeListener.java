package calnolio.model;

import java.util.Set;

import calnolio.model.RDF.NoteObject;
import calnolio.model.episode.Episode;

/**
 * CalnolioKB.swapNote calls swapNoteObject before registering the listener on the new object.
 */
public interface NoteEpisodeListener {
	public void noteEpisodesChanged(NoteObject note, Set<Episode> episodes);
	public void swapNoteObject(NoteObject newNote);
}
