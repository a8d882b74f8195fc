/*
 * Opens a ReminderChooser for a note. If a reminder time already exists, it first shows that time
 * and offers to edit or erase it. Each click ends by logging the reminder. It paints a clock face
 * that is filled while a reminder is set, yellow for important notes and translucent red
 * otherwise.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.text.DateFormat;

import javax.swing.JOptionPane;

import calnolio.model.RDF.NoteObject;
import calnolio.view.CalnolioView;
import calnolio.view.swing.ReminderChooser;

import plum.ks.CalnolioLogger;

public class ReminderButton extends NoteButton
{
    public ReminderButton(NoteObject note)
    {
        super(note, "Set Reminder");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (note.getReminderTime() != null)
        {
            Object[] options = {"Edit Time", "Erase Time", "Cancel"};

            int response = JOptionPane.showOptionDialog(CalnolioView.getNotebookView(), "The current reminder time for this note is " +
                    DateFormat.getDateTimeInstance().format(note.getReminderTime().getTime()) + ".",
                    "Choose Reminder Time", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

            // With these options Edit Time maps to YES_OPTION and Erase Time to NO_OPTION; Cancel
            // or closing the dialog matches neither and changes nothing.
            if (response == JOptionPane.YES_OPTION)
            {
                new ReminderChooser(note);
            } else if (response == JOptionPane.NO_OPTION)
            {
                note.setReminderTime(null);
            }
        } else
        {
            new ReminderChooser(note);
        }
        // Logging runs on every path, Cancel included.
        CalnolioLogger.logReminderChange(note);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        /** Draw oval */
        if ((note != null) && note.getReminderTime() != null)
        {
            if (note.isImportant())
            {
                g2.setColor(new Color(255, 255, 0, 240));
            } else
            {
                g2.setColor(new Color(230, 0, 0, 80));
            }
            // The face is inset 2 pixels with one more pixel trimmed so the outline fits inside;
            // with a 16x16 size the oval spans 11 pixels starting at (2,2).
            g2.fillArc(2, 2, size.width - 4 - 1, size.height - 4 - 1, 0, 360);
        }

        g2.drawArc(2, 2, size.width - 4 - 1, size.height - 4 - 1, 0, 360);

        /** Draw hand **/
        g2.drawLine(size.width / 2, size.height / 2, size.width / 2, 4);
        // Both hands start at the center: one goes straight up to y 4, and this short one goes 2
        // pixels down and to the right.
        g2.drawLine(size.width / 2, size.height / 2, size.width / 2 + 2, size.height / 2 + 2);
    }
}
