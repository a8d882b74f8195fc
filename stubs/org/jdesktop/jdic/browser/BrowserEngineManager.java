/*
 * Stand-in for JDIC's org.jdesktop.jdic.browser.BrowserEngineManager, which no registry here
 * serves. Whatever engine name is chosen, the browsers it gives are Swing HTML panes (JEditorPane)
 * that load and show the URL they are given.
 */
package org.jdesktop.jdic.browser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class BrowserEngineManager {
	public static final String IE = "InternetExplorer";

	private static BrowserEngineManager manager;

	private final IBrowserEngine engine = new IBrowserEngine() {
		public IWebBrowser getWebBrowser() {
			return new SwingWebBrowser();
		}
	};

	private BrowserEngineManager() {}

	public static synchronized BrowserEngineManager instance() {
		if(manager == null)
			manager = new BrowserEngineManager();
		return manager;
	}

	/** The Swing engine stands in for every platform's engine, so one is always active. */
	public IBrowserEngine getActiveEngine() {
		return engine;
	}

	/** Every name selects the Swing engine, the only one here. */
	public void setActiveEngine(String name) {
	}

	private static class SwingWebBrowser implements IWebBrowser {
		private final JEditorPane pane = new JEditorPane();
		private final JScrollPane scroll = new JScrollPane(pane);

		SwingWebBrowser() {
			pane.setEditable(false);
			pane.setContentType("text/html");
		}

		/** Loads on a background thread; a page that can't be read shows the reason instead. */
		public void setURL(final URL url) {
			pane.setText("<html><body>Loading " + url + "</body></html>");
			new Thread("browser " + url) {
				public void run() {
					try {
						url.openStream().close(); // setPage loads HTML on its own worker and drops its errors
						pane.setPage(url);
					} catch(final IOException e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								pane.setContentType("text/plain");
								pane.setText("Cannot show " + url + ": " + e);
							}
						});
					}
				}
			}.start();
		}

		public Component asComponent() {
			return scroll;
		}
	}
}
