/*
 * Toggles whether a note is in the dashboard notebook fetched from CalnolioFactory, and logs each
 * add or remove. It paints an arrow turned to point up and to the right. The arrow is filled while
 * the note is on the dashboard, yellow for important notes and translucent red otherwise. Its
 * outline keeps the color set in NoteButton's paint step.
 */
package calnolio.view.swing.notebuttons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import calnolio.model.CalnolioFactory;
import calnolio.model.RDF.NoteObject;

import plum.ks.CalnolioLogger;

public class DashboardButton extends NoteButton
{
    private final int ARROW_WIDTH = 2;
    private final int ARROW_HEAD_SIZE = 4;

    public DashboardButton(NoteObject note)
    {
        super(note, "Add/Remove from Dashboard");

        if (note != null)
        {
            CalnolioFactory.getInstance().getDashboardNotebook().hasNote(note);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Membership is checked on each click, so the button toggles: a note already present is
        // deleted, otherwise it is added.
        if (CalnolioFactory.getInstance().getDashboardNotebook().hasNote(note))
        {
            CalnolioFactory.getInstance().getDashboardNotebook().deleteNote(note);

            CalnolioLogger.logDeleteFromDashboard(note);
        } else
        {
            CalnolioFactory.getInstance().getDashboardNotebook().addNote(note, false);

            CalnolioLogger.logAddToDashboard(note);
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        // Rotating by -45 degrees about the center turns the horizontal arrow built below so it
        // points up and to the right; the rotation stays on g2 for the rest of this paint.
        g2.rotate(-Math.PI / 4, size.width / 2, size.height / 2);

        // Seven points trace the outline from the tail's top: shaft top, head base, head top, tip,
        // head bottom, shaft bottom, tail bottom; with a 16x16 size the shaft spans x 2 to 10 and
        // y 6 to 10, and the tip sits at (14,8).
        Point one = new Point(ARROW_WIDTH, size.height / 2 - (ARROW_WIDTH));
        Point two = new Point(size.width - ARROW_WIDTH - ARROW_HEAD_SIZE, one.y);
        Point three = new Point(two.x, size.height / 2 - ARROW_HEAD_SIZE);
        Point four = new Point(size.width - ARROW_WIDTH, size.height / 2);
        Point five = new Point(three.x, size.height / 2 + ARROW_HEAD_SIZE);
        Point six = new Point(five.x, size.height / 2 + (ARROW_WIDTH));
        Point seven = new Point(one.x, six.y);

        ArrayList<Point> points = new ArrayList<Point>();

        points.add(one);
        points.add(two);
        points.add(three);
        points.add(four);
        points.add(five);
        points.add(six);
        points.add(seven);
        // Point one is repeated so drawPolyline closes the outline, which is why the arrays hold
        // eight entries.
        points.add(one);

        int[] xPoints = new int[8];
        int[] yPoints = new int[8];

        for (int i = 0; i < points.size(); i++)
        {
            xPoints[i] = points.get(i).x;
            yPoints[i] = points.get(i).y;
        }

        // With a null note only the outline is drawn.
        if ((note != null) && CalnolioFactory.getInstance().getDashboardNotebook().hasNote(note))
        {
            if (note.isImportant())
            {
                g2.setColor(new Color(255, 255, 0, 240));
            } else
            {
                g2.setColor(new Color(230, 0, 0, 80));
            }

            g2.fillPolygon(xPoints, yPoints, points.size());
        }
        g2.drawPolyline(xPoints, yPoints, points.size());
    }
}
