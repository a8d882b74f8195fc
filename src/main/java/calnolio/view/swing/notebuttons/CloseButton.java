/*
 * Base for delete buttons on a note: it gives the "Delete" tooltip and paints a bordered X,
 * leaving actionPerformed to subclasses.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Graphics;
import java.awt.Graphics2D;

import calnolio.model.RDF.NoteObject;

public abstract class CloseButton extends NoteButton
{
    public CloseButton(NoteObject note)
    {
        super(note, "Delete");
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        drawBorder(g2);

        int padding = 4;
        // Both strokes use size.width for x and y, inset 4 pixels; with a width of 16 the first
        // runs from (4,4) to (11,11) and the second from (4,11) to (11,4).
        g2.drawLine(padding, padding, size.width - padding - 1, size.width - padding - 1);
        g2.drawLine(padding, size.width - padding - 1, size.width - padding - 1, padding);
    }
}
