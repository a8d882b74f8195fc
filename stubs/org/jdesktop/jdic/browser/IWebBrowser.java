/*
 * Stand-in for JDIC's org.jdesktop.jdic.browser.IWebBrowser (an embedded native browser), which no
 * registry here serves. BrowserEngineManager's engine implements it with a Swing HTML pane.
 */
package org.jdesktop.jdic.browser;

import java.awt.Component;
import java.net.URL;

public interface IWebBrowser {
	/** Shows the page at the URL. */
	void setURL(URL url);

	/** The component that shows the page. */
	Component asComponent();
}
