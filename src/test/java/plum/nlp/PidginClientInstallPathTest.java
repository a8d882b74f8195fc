package plum.nlp;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.Test;

/**
 * The client launches the date parser server from the classes folder it was loaded from; here
 * that folder's path holds a space. A class of its own: no other client has started a server in
 * this JVM.
 */
public class PidginClientInstallPathTest {

	@Test
	public void launchesTheServerFromAFolderWithASpace() throws Exception {
		File classes = new File(PidginClient.class.getResource("/python").toURI()).getParentFile();
		File install = new File("target", "pidgin install").getAbsoluteFile();
		// the client and Chron (whose resource is the launcher), loaded from the folder with the space
		for (String f : new String[] { "plum/Chron.class", "plum/nlp/PidginClient.class", "python/dist/pidgin_xmlrpcserver.exe" }) {
			File to = new File(install, f);
			to.getParentFile().mkdirs();
			Files.copy(new File(classes, f).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
		ClassLoader loader = new URLClassLoader(new URL[] { install.toURI().toURL() }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("plum.Chron") && !name.equals("plum.nlp.PidginClient"))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}

			public URL getResource(String name) {
				URL u = findResource(name);
				return u != null ? u : super.getResource(name);
			}
		};
		loader.loadClass("plum.nlp.PidginClient").getConstructor(String.class, String.class).newInstance(null, null);

		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL("http://localhost:8000/xmlrpc"));
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		assertTrue(((String) client.execute("parse_date", new Object[] { "14:00" })).trim().length() > 0);
	}
}
