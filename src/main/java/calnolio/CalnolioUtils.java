package calnolio;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Static helpers for images, links and deferred UI work.
 */
public class CalnolioUtils {

	/**
	 * Scales the image to cover size and cuts the overflow off both sides evenly, so the icon is
	 * exactly size with the image's middle in it. E.g. 400x100 into 200x125 is scaled to 500x125
	 * and loses 150 px left and right.
	 * @param comp the component the icon is made for; it observes the image while it loads
	 */
	public static ImageIcon cropImage(Component comp, Image image, Dimension size) {
		// An image still loading reports -1 as its size, so wait for it first.
		MediaTracker tracker = new MediaTracker(comp);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int w = image.getWidth(comp);
		int h = image.getHeight(comp);
		double scale = Math.max((double) size.width / w, (double) size.height / h);
		int sw = (int) Math.ceil(w * scale);
		int sh = (int) Math.ceil(h * scale);

		BufferedImage cropped = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = cropped.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, (size.width - sw) / 2, (size.height - sh) / 2, sw, sh, comp);
		g.dispose();
		return new ImageIcon(cropped);
	}

	/**
	 * @return the image, or null when the URL is null or can't be read as an image
	 */
	public static BufferedImage loadBufferedImage(URL url) {
		if (url == null)
			return null;
		try {
			return ImageIO.read(url);
		} catch (IOException e) {
			System.err.println("Can't read image " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the image in the file at path, or null when it can't be read as an image
	 */
	public static BufferedImage loadBufferedImage(String path) {
		try {
			return ImageIO.read(new File(path));
		} catch (IOException e) {
			System.err.println("Can't read image " + path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Opens the URL in the desktop's browser; where Java has no desktop support, the platform's
	 * opener command is run.
	 */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			String os = System.getProperty("os.name").toLowerCase();
			String[] cmd;
			if (os.startsWith("win"))
				cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
			else if (os.startsWith("mac"))
				cmd = new String[] {"open", url};
			else
				cmd = new String[] {"xdg-open", url};
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			System.err.println("Can't open " + url + ": " + e);
		}
	}

	/**
	 * Runs r on the event thread once a window is on screen and the layout work queued so far has
	 * been done, so components have their real sizes. Called before any window has opened, it waits
	 * for the first one.
	 */
	public static void runOnValidatedAndAppeared(final Runnable r) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						SwingUtilities.invokeLater(r);
						return;
					}
				}
				Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
					public void eventDispatched(AWTEvent e) {
						if (e.getID() == WindowEvent.WINDOW_OPENED) {
							Toolkit.getDefaultToolkit().removeAWTEventListener(this);
							SwingUtilities.invokeLater(r);
						}
					}
				}, AWTEvent.WINDOW_EVENT_MASK);
			}
		});
	}
}
