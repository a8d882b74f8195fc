/*
 * Connects an outside hotkey helper to note entry: init launches the helper application with the
 * shell's open command, then serves XML-RPC on the loopback interface so the helper can call
 * HotkeyListener.newNote, which opens an empty quick-entry note through the NoteInput given to the
 * constructor. The server runs on its own thread; cleanUp kills the helper and stops the server,
 * so it relies on init having set webServer.
 */
package calnolio.desktop;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import plum.plumutil;

public class MacHotkeyHandler {
	static int port = 20001;
	static String HANDLER = "HotkeyListener";
	/**
	 * Static because the XML-RPC handler mapping creates HotkeyListener objects itself from the
	 * class; they reach the note input only through this field.
	 */
	private static NoteInput ni;

	public static class HotkeyListener {
		public int newNote() {
			ni.newNote("");
			System.out.println("Called newNote.");
			return 0;
		}
	}

	public MacHotkeyHandler(NoteInput ni) {
		MacHotkeyHandler.ni = ni;
	}

	public void init() {
		// Paths resolve against the working directory: the jdic folder is tried first, then bin.
		File f = new File(new File(".") + File.separator + "jdic" + File.separator + "CalnolioHotkeyAlex.app");
		if (!f.exists()) {
			System.out.println("Hotkey file not found in jdic (published) directory.  Looking in project bin directory.");
			f = new File(new File(".") + File.separator + "bin" + File.separator + "CalnolioHotkeyAlex.app");			
		}
		String path = f.getPath();
		System.out.println("looking for " + path);
		System.out.println(plumutil.shellexec("open " + path));

		// Bound to the loopback address, so only processes on this machine can reach the port.
		webServer = new WebServer(port, InetAddress.getLoopbackAddress());
		XmlRpcServer xmlRpcServer = webServer.getXmlRpcServer();
		PropertyHandlerMapping phm = new PropertyHandlerMapping();
		try {
			phm.addHandler(HANDLER, HotkeyListener.class);
			xmlRpcServer.setHandlerMapping(phm);
			XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) xmlRpcServer.getConfig();
			serverConfig.setEnabledForExtensions(false);
			serverConfig.setContentLengthOptional(false);
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		start();
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				try {
					System.out.println("Mac hotkey interface is starting on port : " + port);
					webServer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void cleanUp() {
		// Kills the helper by process name, whether or not this run started it.
		System.out.println(plumutil.shellexec("killall -9 CalnolioHotkeyAlex"));
		webServer.shutdown();
		System.out.println("Shutting down mac hotkey server");
	}

	WebServer webServer = null;

}
