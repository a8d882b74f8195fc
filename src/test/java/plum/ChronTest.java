/*
 * Starts plum.Chron as a separate JVM in a temporary folder, configured by a chron.properties file
 * that names WriterKS and a second knowledge source, then queries it over XML-RPC. WriterKS runs
 * inside that process: it reports the control panel on standard output and, on its first run,
 * writes one AudioState observation and commits from another thread. The test polls until the
 * observation is found, then checks interval filtering, a SPARQL query, a malformed query and the
 * refusal of a serialized-object argument. Finally, it reads the child's output for the panel, the
 * module count and the fence message, and it destroys the child and deletes the folder whatever
 * the outcome.
 */
package plum;

import static org.junit.Assert.*;

import com.hp.hpl.jena.ontology.OntClass;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.junit.Test;

import plum.ks.PlumKS;
import plum.ont.PlumURIs;

/**
 * Job 16: plum.Chron runs in its own process on a Derby store, opens its control panel, and
 * answers XML-RPC on 10101.
 */
public class ChronTest {

	/**
	 * Start time in milliseconds; the XML-RPC calls send times in seconds.
	 */
	static final long T = 1200000000000L; // 2008-01-10

	/** A KS that records one AudioState observation through the KB, then commits the cache from another thread. */
	public static class WriterKS extends PlumKS {
		/**
		 * Flags kept between runs: panel makes the message print once, and done makes the write
		 * happen once.
		 */
		boolean done = false, panel = false;
		public WriterKS(Chron c) { super(c); }
		/**
		 * Each call scans the frames for the visible control panel, but only the first call writes
		 * the observation.
		 */
		public void run() {
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (!panel && f.isVisible() && "Chron control panel".equals(f.getTitle())) {
					panel = true;
					System.out.println("control panel open");
				}
			if (done) return;
			done = true;
			ChronKB kb = instance.getKB();
			// The observation runs for 5000 ms from T.
			kb.createObservation(kb.getCreationModel(), PlumURIs.AudioState, getName(), T, T + 5000);
			// off the Chron thread the fence trips and the commit is queued to the loop
			Thread t = new Thread() { public void run() { Chron.commit_chron_cache_to_base(); } };
			t.start();
			// Returns only after the commit call on the other thread has finished.
			try { t.join(); } catch (InterruptedException e) { }
		}
		public OntClass provides_knowledge_of_type() { return PlumURIs.AudioState; }
	}

	/**
	 * Deletes a folder tree depth first; listFiles returns null for a plain file, which ends the
	 * recursion.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** A client that sends each string as a serialized Java object. */
	public static XmlRpcClient serializingClient(URL url) {
		// Extensions are switched on so the serializable type can be sent; the type factory then
		// writes every String as a serialized object instead of an XML-RPC string.
		XmlRpcClientConfigImpl exconf = new XmlRpcClientConfigImpl();
		exconf.setServerURL(url);
		exconf.setEnabledForExtensions(true);
		XmlRpcClient exclient = new XmlRpcClient();
		exclient.setConfig(exconf);
		exclient.setTypeFactory(new TypeFactoryImpl(exclient) {
			public TypeSerializer getSerializer(XmlRpcStreamConfig c, Object o) throws org.xml.sax.SAXException {
				return o instanceof String ? new SerializableSerializer() : super.getSerializer(c, o);
			}
		});
		return exclient;
	}

	@Test
	public void chronAnswersOverXmlRpc() throws Exception {
		new java.net.ServerSocket(10101).close(); // fails when another Chron holds the port
		File dir = Files.createTempDirectory("chron").toFile();
		FileWriter w = new FileWriter(new File(dir, "chron.properties"));
		w.write("knowledge_sources=plum.ChronTest$WriterKS, plum.ks.CalnolioInteractionLogKS\n"
				+ "sleep_interval=200\ncontrolpanel=true\nhost=localhost\n"
				+ "databasetype=Derby\ndatabasename=db\ndatabasemodel=chron\n");
		w.close();
		// Uses the same Java and classpath as the test, with Derby syncs off; it runs in the
		// temporary folder, so it reads that chron.properties and creates its db there.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dderby.system.durability=test", "-cp", System.getProperty("java.class.path"), "plum.Chron");
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
		Process p = pb.start();
		try {
			XmlRpcClientConfigImpl conf = new XmlRpcClientConfigImpl();
			conf.setServerURL(new URL("http://127.0.0.1:10101/"));
			conf.setReplyTimeout(30000);
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(conf);
			// The window runs from T - 1000 to T + 1000 ms, sent as seconds in doubles.
			Object[] args = { PlumURIs.UserObservation.getURI(), (T - 1000) / 1000.0, (T + 1000) / 1000.0 };
			Object[] found = null;
			// Polls up to 60 times, 500 ms apart, until the observation is found; calls fail while
			// the server is still starting and are retried. Each round first checks that the child
			// is alive and shows its output if it is not.
			for (int i = 0; i < 60 && (found == null || found.length == 0); i++) {
				Thread.sleep(500);
				assertTrue("Chron exited: " + new String(Files.readAllBytes(new File(dir, "out.txt").toPath())), p.isAlive());
				try {
					found = (Object[]) client.execute("Chron.get_observation_resources", args);
				} catch (Exception notYet) {
				}
			}
			assertEquals(1, found.length);
			// outside the interval: nothing
			Object[] none = (Object[]) client.execute("Chron.get_observation_resources",
					new Object[] { PlumURIs.AudioState.getURI(), (T + 1000) / 1000.0, (T + 9000) / 1000.0 });
			// A window that starts after T finds nothing, even though the observation runs until T
			// + 5000.
			assertEquals(0, none.length);

			Object[] rows = (Object[]) client.execute("Chron.sparql_chron", new Object[] {
					"prefix plum: <" + PlumURIs.NS + "> select ?ks ?t where { <" + found[0]
							+ "> plum:knowledge_source ?ks ; plum:observation_time ?t }",
					Arrays.asList("?ks", "?t") });
			assertEquals(1, rows.length);
			java.util.Map row = (java.util.Map) rows[0];
			// The knowledge source's name, from getName(), starts with WriterKS.
			assertTrue(row.get("?ks").toString().startsWith("WriterKS"));
			assertTrue(row.get("?t").toString().contains("2008-01-10T21:20:00Z^^http://www.w3.org/2001/XMLSchema#dateTime"));
			// a malformed query finds nothing, and the call returns
			assertEquals(0, ((Object[]) client.execute("Chron.sparql_chron", new Object[] { "select ?ks where {", Arrays.asList("?ks") })).length);
			// the first call again, its type sent as a serialized Java object: refused
			try {
				// The same call as the first, from a client that sends its strings as serialized
				// objects.
				serializingClient(conf.getServerURL()).execute("Chron.get_observation_resources", args);
				fail("a serialized Java object was read");
			} catch (XmlRpcException refused) {
				assertTrue(refused.getMessage(), refused.getMessage().contains("serializable"));
			}
			String out = "";
			// Polls the output file up to 40 times, 250 ms apart, for the panel message.
			for (int i = 0; i < 40 && !out.contains("control panel open"); i++) {
				Thread.sleep(250);
				out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
			}
			assertTrue(out, out.contains("control panel open"));
			assertTrue(out, out.contains("Loaded 2 knowledge source modules"));
			// The message from the commit made off the Chron thread.
			assertTrue(out, out.contains("Caught on the electric fence"));
		} finally {
			// Waits for the destroyed process to end before deleting the folder it ran in.
			p.destroy();
			p.waitFor();
			delete(dir);
		}
	}
}
