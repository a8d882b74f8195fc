/*
 * A flat button that shows a centered header text inside a two-pixel outline. The outline turns
 * reddish while the pointer is over the button, and the text shifts one pixel while it is pressed.
 * The preferred width is fitted to the text.
 */
package calnolio.view.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button drawn as a column header for the tabular outline.
 */
@SuppressWarnings("serial")
public class TableHeader extends JButton implements ActionListener {
	String header;
	static final int FONT_SIZE = 13;
	/**
	 * Shared by every header, both for measuring the preferred width and for painting.
	 */
	static final Font font  = new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZE);
	
	public TableHeader(String name) {
		header = name;
		this.setUI(new BasicButtonUI());
		this.setFocusable(false);
		this.setBorderPainted(false);
		this.setRolloverEnabled(true);
		this.addActionListener(this);
	    Rectangle2D bounds = font.getStringBounds(header, new
				FontRenderContext(new AffineTransform(),true,false));
	    // The width is the text's measured width plus 8 pixels and the height is fixed at 20; for
	    // example, text 52.3 pixels wide gives a width of 60.
	    this.setPreferredSize(new Dimension((int)bounds.getWidth()+8, 20));
	}
	
	public void actionPerformed(ActionEvent e) {}
	
	/**
	 * Left empty so a look-and-feel update does not replace the BasicButtonUI installed in the
	 * constructor.
	 */
	public void updateUI() {}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2));
		
		if (getModel().isRollover())
			g2.setColor(new Color(190,124,124));
		else
			g2.setColor(Color.gray);
		g2.drawRect(0,0,getWidth()-1,getHeight()-1);
		
		// The shift comes after the outline is drawn, so only the text moves.
		if (getModel().isPressed())
			g2.translate(1, 1);
	    g2.setColor(new Color(120,120,120));
	    g2.setFont(font);

	    Rectangle2D bounds = font.getStringBounds(header, g2.getFontRenderContext());
		// The x value centers the text; the baseline sits at mid-height plus half the ascent, so
		// the glyphs land about midway.
		g2.drawString(header, (int)((getWidth()-bounds.getWidth())/2),
				(int)(getHeight()/2 + font.getLineMetrics(header, g2.getFontRenderContext()).getAscent()/2));
	}
}
