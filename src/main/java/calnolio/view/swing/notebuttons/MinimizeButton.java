/*
 * Flips a note's minimized state in one notebook and logs the state read back afterward. It paints
 * a bordered minus sign, and a vertical stroke turns it into a plus while the note is minimized.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

import plum.ks.CalnolioLogger;

public class MinimizeButton extends NoteButton
{
    private NotebookObject notebook;

    public MinimizeButton(NoteObject note, NotebookObject notebook)
    {
        super(note, "Expand/Minimize");

        this.note = note;
        this.notebook = notebook;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        drawBorder(g2);

        int padding = 4;
        g2.drawLine(padding, size.height / 2, size.width - 1 - padding, size.height / 2);

        if (notebook.getNoteMinimized(note))
        {
            // The vertical stroke runs from y 4 down to size.width - 5, the same inset as the
            // horizontal one.
            g2.drawLine(size.width / 2, padding, size.width / 2, size.width - padding - 1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        notebook.setMinimized(note, !notebook.getNoteMinimized(note));
        // Reading the flag again after setMinimized logs the value the notebook now holds.
        CalnolioLogger.logNoteMinimize(note, notebook.getNoteMinimized(note));

    }
}
