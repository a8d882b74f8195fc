/*
 * Delete button that removes a note from the notebook it was built with. When that notebook's
 * title equals CalnolioKB.MASTER_NOTEBOOK, a warning dialog says the note will be deleted
 * completely and asks for confirmation. In other notebooks the note is deleted at once.
 */
package calnolio.view.swing.notebuttons;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import calnolio.model.CalnolioKB;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

public class NoteRemoveButton extends CloseButton
{
    private NotebookObject notebook;
    public NoteRemoveButton(NoteObject note, NotebookObject notebook)
    {
        super(note);

        this.notebook = notebook;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (notebook.getTitle().equals(CalnolioKB.MASTER_NOTEBOOK))
        {
            Object[] options = {"Delete Note", "Cancel"};

            // The string array is shown as three message lines, the empty one leaving a gap;
            // Cancel is the preselected option.
            int response = JOptionPane.showOptionDialog(SwingUtilities.getWindowAncestor(this), new String[]{"Deleting from the " +
                    "Master Notebook will delete the note completely.", "", "Are you sure you want to delete this note?"}, "Delete" +
                    " Note", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);

            switch (response)
            {
                // Only the first option, Delete Note, returns YES_OPTION; Cancel or closing the
                // dialog falls to default and leaves the note in place.
                case JOptionPane.YES_OPTION:
                    notebook.deleteNote(note);
                    break;
                default:
                    break;
            }

        } else
        {
            notebook.deleteNote(note);
        }
    }
}
