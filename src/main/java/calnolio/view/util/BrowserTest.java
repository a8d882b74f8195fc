/*
 * Embeds a JDIC web browser component in a grid-bag panel and loads one fixed page into it. The
 * constructor sets the layout and preferred size, then initBrowser picks an engine by operating
 * system if none is active, creates the browser, sets its URL and adds its component centered in
 * the panel. main puts a single panel into a frame and exits the program when the frame closes.
 */
package calnolio.view.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.IBrowserEngine;
import org.jdesktop.jdic.browser.IWebBrowser;

/**
 * test panel that shows a web page in an embedded jdic browser.
 *
 */
public class BrowserTest extends JPanel {

	GridBagLayout layout;
	IWebBrowser browser;

	public BrowserTest() {
		setLayout(layout = new GridBagLayout());
		setPreferredSize(new Dimension(500, 100));
		initBrowser();
		
	}

	private void initBrowser() {
		try {

			BrowserEngineManager bem = BrowserEngineManager.instance();

			// an engine is only chosen when the manager has none active; on systems that are
			// neither Windows nor Mac OS X nothing is set here.
			if (bem.getActiveEngine() == null) {
				String lcOSName = System.getProperty("os.name").toLowerCase();

				boolean isOSX = lcOSName.startsWith("mac os x");
				boolean isWindows = lcOSName.startsWith("win");

				if (isWindows) {
					bem.setActiveEngine(BrowserEngineManager.IE);
				} else  if (isOSX) {
					bem.setActiveEngine("org.jdesktop.jdic.browser.WebKitEngine");
				}
			}

			IBrowserEngine engine = bem.getActiveEngine();

			browser = engine.getWebBrowser();
			browser.setURL(new URL("http://project.example/gmap.html"));
			
		} catch (java.net.MalformedURLException e) {
			System.out.println(e.getMessage());
		}

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		Component component = browser.asComponent();
		component.setPreferredSize(new Dimension(200, 100));
		add(component, c);
	}
	
	public static void main(String[] args) {
		JFrame frame = new JFrame("Testing web browser");
		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new GridLayout(1, 1));
		contentPane.add(new BrowserTest());
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// closing the window ends the whole JVM.
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

}
