/*
 * Toggles a note's important flag and logs the new value. It then repaints the enclosing NoteView,
 * so sibling buttons, whose colors depend on the flag, redraw too. It paints a bold italic "!"
 * that turns yellow while the note is important.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.NoteView;

import plum.ks.CalnolioLogger;

public class ImportantButton extends NoteButton
{
    public static int OVAL_WIDTH = 2;
    public static int OVAL_HEIGHT = 5;
    public static int DOT_SIZE = 1;

    public ImportantButton(NoteObject note)
    {
        super(note, "Mark as Important");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        note.setImportant(!note.isImportant());

        CalnolioLogger.logImportantChange(note, note.isImportant());

        SwingUtilities.getAncestorOfClass(NoteView.class, this).repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        if (note.isImportant())
        {
            g2.setColor(new Color(255, 255, 0, 240));
        }

        Font f = new Font("SansSerif", Font.BOLD | Font.ITALIC, 12);
        g2.setFont(f);
        // The baseline sits 2 pixels above the bottom and the glyph starts one pixel left of
        // center; with a 16x16 size it is drawn at (7,14).
        g2.drawString("!", (float) (size.getWidth() / 2.0) - 1, (float) (size.getHeight() - 2.0));
    }
}
