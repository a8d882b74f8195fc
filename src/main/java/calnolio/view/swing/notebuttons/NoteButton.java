/*
 * Base class for the small note buttons: it keeps the note and passes the tooltip to BasicButton.
 * It sets the paint color that subclasses draw with after calling super. That color is translucent
 * white for important notes and gray otherwise or when the note is null.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import calnolio.model.RDF.NoteObject;

public abstract class NoteButton extends BasicButton implements ActionListener
{
    protected NoteObject note;

    public NoteButton(NoteObject note, String tooltip)
    {
        super(tooltip);

        this.note = note;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        if ((note != null) && note.isImportant())
        {
            g2.setColor(new Color(255, 255, 255, 200));
        } else
        {
            g2.setColor(Color.gray);
        }
    }
}
