/*
 * Stand-in for JDIC's org.jdesktop.jdic.browser.IBrowserEngine (a native browser engine), which no
 * registry here serves. The one engine of this stand-in is BrowserEngineManager's Swing engine.
 */
package org.jdesktop.jdic.browser;

public interface IBrowserEngine {
	IWebBrowser getWebBrowser();
}
