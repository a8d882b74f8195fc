/*
 * Fixed 15x13 component that paints three small gold squares in a row.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class MoveBar extends JComponent
{
    private final int dotWidth = 5;
    private final Dimension SIZE = new Dimension(15, 13);

    public MoveBar()
    {
        setPreferredSize(SIZE);
        setMinimumSize(SIZE);
        setMaximumSize(SIZE);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        for (int i = 0; i < 3; i++)
        {
            // With SIZE.width at 15 the centering offset is 0, so the 2x2 squares land at x 0, 5
            // and 10, all at y 6.
            int x = (int) ((SIZE.width - 15) / 2.0) + (i * dotWidth);
            int y = SIZE.height / 2;

            g.setColor(new Color(233, 196, 82));

            g.fillRect(x, y, 2, 2);
        }
    }
}
