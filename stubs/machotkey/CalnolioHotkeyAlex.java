// Stand-in for the macOS helper app CalnolioHotkeyAlex that calnolio.desktop.MacHotkeyHandler
// launches: on each press of the hotkey it calls HotkeyListener.newNote over XML-RPC on
// 127.0.0.1:20001. Here one run is one press.
// Run: java -cp CLASSES machotkey.CalnolioHotkeyAlex [PORT]
package machotkey;

import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class CalnolioHotkeyAlex {

	public static Object press(int port) throws Exception {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL("http://127.0.0.1:" + port + "/"));
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		return client.execute("HotkeyListener.newNote", new Object[0]);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("HotkeyListener.newNote returned " + press(args.length > 0 ? Integer.parseInt(args[0]) : 20001));
	}
}
