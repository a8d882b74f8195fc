package calnolio.view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.action.LinkAction;
import org.junit.Test;

/**
 * The view parts that no window uses yet: the slideshow, the link label and the browser panel.
 */
public class ViewUtilTest {

	static ImageIcon icon() {
		return new ImageIcon(new BufferedImage(200, 125, BufferedImage.TYPE_INT_RGB));
	}

	/** Job 29: the arrows cycle through the pictures both ways, wrapping at the ends. */
	@Test
	public void slideshowCycles() {
		ArrayList<ImageIcon> images = new ArrayList<ImageIcon>(Arrays.asList(icon(), icon(), icon()));
		JSlideshow show = new JSlideshow(images);
		JButton next = (JButton) show.getComponent(0), last = (JButton) show.getComponent(1);
		JLabel picture = (JLabel) show.getComponent(2);
		last.doClick();
		assertSame(images.get(2), picture.getIcon());
		next.doClick();
		next.doClick();
		assertSame(images.get(1), picture.getIcon());
	}

	/** With no pictures the slideshow shows the no-image picture at its own size. */
	@Test
	public void slideshowWithoutPictures() {
		JLabel picture = (JLabel) new JSlideshow(new ArrayList<ImageIcon>()).getComponent(2);
		assertEquals(JSlideshow.SLIDESHOW_SIZE, new Dimension(picture.getIcon().getIconWidth(), picture.getIcon().getIconHeight()));
	}

	/** Job 29: a click on the link goes to its latest target. */
	@Test
	public void linkTakesNewTarget() {
		LinkLabel link = new LinkLabel();
		link.setNewLinkText("file:///nonexistent/old.html");
		link.setNewLinkText("file:///nonexistent/ep8-link.html");
		assertEquals("file:///nonexistent/ep8-link.html", ((LinkAction<?>) link.getAction()).getTarget());
		link.doClick();
	}

	/** Job 27: the panel holds the engine's browser, 200 x 100. */
	@Test
	public void browserPanelHoldsBrowser() {
		BrowserTest panel = new BrowserTest();
		assertSame(panel.browser.asComponent(), panel.getComponent(0));
		assertEquals(new Dimension(200, 100), panel.getComponent(0).getPreferredSize());
	}

	/** Job 27: a page that can't be had (no such host) shows the reason, not "Loading" for ever. */
	@Test
	public void browserShowsWhyPageFails() throws Exception {
		JEditorPane pane = (JEditorPane) ((JScrollPane) new BrowserTest().getComponent(0)).getViewport().getView();
		for (int i = 0; i < 100 && !pane.getText().contains("Cannot show"); i++)
			Thread.sleep(200);
		assertTrue(pane.getText(), pane.getText().contains("Cannot show http://project.example/gmap.html"));
	}
}
