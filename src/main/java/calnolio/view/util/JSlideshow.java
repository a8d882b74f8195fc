/*
 * Shows one image at a time from a list of icons inside a fixed 200x125 panel, with two small
 * triangle buttons laid over its top-right corner that step backward and forward through the list,
 * wrapping at either end. The panel and both buttons share the images list and the picture label;
 * each click looks up the current icon's position in the list and shows its neighbor. An empty
 * list gets a cropped placeholder image added to it before the first icon is shown.
 */
package calnolio.view.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

import calnolio.CalnolioUtils;

/**
 * basic JPanel to show slideshows.
 * cycles through provided arraylist of ImageIcons upon user interaction. if no images are provided, default no-screenshot is
 * used instead
 *
 */
public class JSlideshow extends JPanel {
	private ArrayList<ImageIcon> images;
	private JLabel curPicture;
	private AdvanceButton last;
	private AdvanceButton next;
	
	public static final Dimension SLIDESHOW_SIZE = new Dimension(200, 125);
	private static final int buffer = 5;
	
	public JSlideshow(ArrayList<ImageIcon> images) {
		this.images = images;
		
		// the placeholder is added to the caller's own list, and the get(0) below depends on the
		// list being non-empty.
		if (images.size() == 0) {
			images.add(CalnolioUtils.cropImage(this, CalnolioUtils.loadBufferedImage(CalnolioUtils.class.getResource("/calnolio/lib/noimage.png")), SLIDESHOW_SIZE));
		}
		
		setLayout(null);
		setPreferredSize(SLIDESHOW_SIZE);
		setMinimumSize(SLIDESHOW_SIZE);
		setMaximumSize(SLIDESHOW_SIZE);
		
		curPicture = new JLabel();
		curPicture.setIcon(this.images.get(0));
		add(curPicture);
		
		curPicture.setBounds(0, 0, SLIDESHOW_SIZE.width, SLIDESHOW_SIZE.height);
		
		last = new AdvanceButton(false);
		next = new AdvanceButton(true);
		
		add(last);
		add(next);
		
		// with 15-pixel-wide buttons, next sits at x = 200-15-5 = 180 and last at 180-15-5 = 160,
		// both 5 pixels from the top.
		next.setBounds(SLIDESHOW_SIZE.width-next.getPreferredSize().width-buffer, buffer, next.getPreferredSize().width, next.getPreferredSize().height);
		last.setBounds(next.getX()-last.getPreferredSize().width-buffer, buffer, last.getPreferredSize().width, last.getPreferredSize().height);
		
		// lower z-order indices paint on top, so the buttons are drawn over the label that fills
		// the whole panel.
		setComponentZOrder(next, 0);
		setComponentZOrder(last, 1);
		setComponentZOrder(curPicture, 2);
	}
	
	/**
	 * an empty list makes get(0) throw here, since no placeholder is added on this path.
	 */
	public void setImages(ArrayList<ImageIcon> images) {
		curPicture.setIcon(images.get(0));
		this.images = images;
	}
	
	protected class AdvanceButton extends JButton implements ActionListener {
		public final Dimension SIZE = new Dimension(15, 25);
		private boolean right;
		
		public AdvanceButton(boolean right) {
			this.right = right;
			setPreferredSize(SIZE);
			setToolTipText("Cycle through desktop screenshots");
			setUI(new BasicButtonUI());
			setContentAreaFilled(false);
			setFocusable(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// if the same icon object is in the list twice, indexOf finds the first one, so
			// stepping continues from there. With 3 images, going back from index 0 gives -1,
			// which wraps to 2; going forward from 2 gives 3 % 3 = 0.
			int index = images.indexOf(curPicture.getIcon());
			if (right) {
				index = (index + 1) % images.size();
			}
			else {
				index--;
				if (index < 0) {
					index = images.size()-1;
				}
			}
			curPicture.setIcon(images.get(index));
			validate();
		}
		
		@Override 
		public void updateUI() {

		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			if (getModel().isPressed()) {
				// a pressed button draws its arrow shifted one pixel down and right.
				g2.translate(1, 1);
			}
			
			g2.setStroke(new BasicStroke(2));
			g2.setColor(Color.DARK_GRAY);
			if (getModel().isRollover()) {
				g2.setColor(Color.MAGENTA);
			}
			
			int buffer = 2;
			if (!right) {
				// the left button reuses the right-pointing triangle turned half a circle about
				// the button's center.
				g2.rotate(Math.PI, getWidth()/2, getHeight()/2);
			}
				
			Polygon triangle = new Polygon();
			triangle.addPoint(buffer, buffer);
			// for the 15x25 button the points are (2,2), (13,12) and (2,23).
			triangle.addPoint(getWidth()-buffer, getHeight()/2);
			triangle.addPoint(buffer, getHeight()-buffer);
			g2.setColor(new Color(255, 255, 255));
			g2.fillPolygon(triangle);
			g2.setColor(getModel().isRollover() ? Color.MAGENTA : new Color(30, 30, 30));
			g2.drawPolygon(triangle);
			
			g2.dispose();
		}
	}
	
	public ArrayList<ImageIcon> getImages() {
		return images;
	}
}
