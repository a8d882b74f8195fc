package calnolio.view.swing.notebuttons;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A flat 16 x 16 button for note title bars: it paints no background or border of its own, so
 * subclasses draw their symbol (and, when they want one, the frame from drawBorder).
 */
public class BasicButton extends JButton
{
    protected Dimension size = new Dimension(16, 16);

    public BasicButton(String tooltip)
    {
        setToolTipText(tooltip);

        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);

        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        // Not focusable, so a click leaves focus in the note's text.
        setFocusable(false);
        setRolloverEnabled(true);

        // Subclasses that are listeners only override actionPerformed.
        if (this instanceof ActionListener)
        {
            addActionListener((ActionListener) this);
        }
    }

    /**
     * Draws a rounded frame just inside the button in the current colour.
     */
    protected void drawBorder(Graphics2D g2)
    {
        g2.drawRoundRect(1, 1, size.width - 3, size.height - 3, 4, 4);
    }
}
