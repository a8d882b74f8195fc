package plum.ks.win32;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import plum.Chron;
import plum.ks.PlumKS;

/**
 * Knowledge source that owns the Windows proxy process, which reads Windows programs (Outlook) on
 * Chron's behalf. The process is started at init from the chron property winproxy_command (split
 * at whitespace; ${name} is replaced by the Java system property name) and spoken to over its
 * standard input and output, one line per message:
 * <pre>
 *   to the proxy:   REQUEST_ALL_UPDATE ks      QUIT
 *   from the proxy: ITEM ks key=value\tkey=value...  (values URL-encoded)    END ks count
 * </pre>
 * Items are queued as they arrive and encoded into the KB on the Chron thread, by the encoder of
 * their KS, at the next run or when the proxy ends an update; then the cache is committed.
 */
public class WinProxyKS extends PlumKS {

	Process proxy = null;
	Writer to_proxy = null;
	/** items from the proxy, each with its KS name under "ks"; guarded by itself */
	final List<Map<String, String>> queue = new ArrayList<Map<String, String>>();
	final OutlookSubtextEncoder outlook = new OutlookSubtextEncoder();

	public WinProxyKS(Chron c) {
		super(c);
	}

	@Override
	public void init() {
		String command = instance.getConfigProps().get("winproxy_command");
		if (command == null) {
			Chron.error(this, "winproxy_command is not set; no Windows proxy");
			return;
		}
		try {
			ProcessBuilder pb = new ProcessBuilder(expand(command).trim().split("\\s+"));
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			proxy = pb.start();
			to_proxy = new OutputStreamWriter(proxy.getOutputStream(), StandardCharsets.UTF_8);
			final BufferedReader from_proxy = new BufferedReader(new InputStreamReader(proxy.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread(new Runnable() {
				public void run() {
					read(from_proxy);
				}
			}, "WinProxy reader");
			reader.setDaemon(true);
			reader.start();
		} catch (IOException e) {
			Chron.error(this, "can't start the Windows proxy " + command + ": " + e.getMessage());
			proxy = null;
		}
	}

	static String expand(String command) {
		Matcher mt = Pattern.compile("\\$\\{([^}]+)\\}").matcher(command);
		StringBuffer sb = new StringBuffer();
		while (mt.find()) {
			mt.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(mt.group(1), "")));
		}
		mt.appendTail(sb);
		return sb.toString();
	}

	void read(BufferedReader from_proxy) {
		try {
			String line;
			while ((line = from_proxy.readLine()) != null) {
				if (line.startsWith("ITEM ")) {
					String[] parts = line.split(" ", 3);
					Map<String, String> item = new HashMap<String, String>();
					if (parts.length == 3) {
						for (String kv : parts[2].split("\t")) {
							int eq = kv.indexOf('=');
							if (eq > 0)
								item.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
						}
					}
					item.put("ks", parts[1]);
					synchronized (queue) {
						queue.add(item);
					}
				} else if (line.startsWith("END ")) {
					Chron.debug(this, "proxy update done: " + line);
					instance.run_Later_Once(new Runnable() {
						public void run() {
							encode_queued_items();
						}
					});
				} else {
					Chron.error(this, "unknown line from the proxy: " + line);
				}
			}
		} catch (IOException e) {
			Chron.error(this, "reading from the Windows proxy: " + e.getMessage());
		}
	}

	/**
	 * Asks the proxy to send every item it has for the named KS; they are encoded when they
	 * arrive.
	 */
	public synchronized void requestAllUpdateforKS(String ks) {
		if (proxy == null || !proxy.isAlive()) {
			Chron.error(this, "the Windows proxy is not running; can't request " + ks);
			return;
		}
		try {
			to_proxy.write("REQUEST_ALL_UPDATE " + ks + "\n");
			to_proxy.flush();
		} catch (IOException e) {
			Chron.error(this, "can't write to the Windows proxy: " + e.getMessage());
		}
	}

	@Override
	public void run() {
		encode_queued_items();
	}

	/**
	 * On the Chron thread: encodes the queued items into the creation model and commits them.
	 */
	void encode_queued_items() {
		List<Map<String, String>> items;
		synchronized (queue) {
			items = new ArrayList<Map<String, String>>(queue);
			queue.clear();
		}
		if (items.isEmpty())
			return;
		Model m = instance.getKB().getCreationModel();
		int n = 0;
		for (Map<String, String> item : items) {
			try {
				if (OutlookSubtextEncoder.KS_NAME.equals(item.get("ks"))) {
					if (outlook.encode(instance.getKB(), m, item))
						n++;
				} else {
					Chron.error(this, "no encoder for items of " + item.get("ks"));
				}
			} catch (RuntimeException e) {
				Chron.error(this, "bad item " + item + ": " + e);
			}
		}
		Chron.debug(this, "encoded " + n + " new items of " + items.size());
		instance.getKB().commit_all_statements_to_base();
	}

	/**
	 * Asks the proxy to quit and ends it if it has not within two seconds.
	 */
	public synchronized void endProcess() {
		if (proxy == null)
			return;
		try {
			to_proxy.write("QUIT\n");
			to_proxy.close();
		} catch (IOException e) {
			// already gone
		}
		try {
			if (!proxy.waitFor(2, TimeUnit.SECONDS))
				proxy.destroyForcibly().waitFor(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			proxy.destroyForcibly();
			Thread.currentThread().interrupt();
		}
		proxy = null;
	}

	@Override
	public OntClass provides_knowledge_of_type() {
		return null;
	}
}
