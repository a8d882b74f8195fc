package plum;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import plum.ks.PlumKS;

/**
 * Static helpers shared by Chron, the knowledge bases and the notes program.
 */
public class plumutil {

	static final String GUID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	static final SecureRandom random = new SecureRandom();

	/**
	 * Reads name.properties from the working directory, or else from the classpath root. Never
	 * null: with neither, the result is empty.
	 */
	public static Properties loadProperties(String name) {
		Properties p = new Properties();
		String filename = name + ".properties";
		InputStream in = null;
		try {
			File f = new File(filename);
			if (f.isFile()) {
				in = new FileInputStream(f);
			} else {
				in = plumutil.class.getResourceAsStream("/" + filename);
			}
			if (in == null) {
				System.err.println("No " + filename + " in " + new File("").getAbsolutePath() + " or on the classpath.");
				return p;
			}
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
		return p;
	}

	/**
	 * Splits a list of class names separated by commas or whitespace.
	 */
	public static List<String> split_module_names_from_propertylist_value(String value) {
		List<String> names = new ArrayList<String>();
		for (String s : value.split("[,\\s]+")) {
			if (s.length() > 0) names.add(s);
		}
		return names;
	}

	/**
	 * Builds each named KS through its (Chron) constructor. A class that cannot be built is
	 * reported and left out.
	 */
	public static List<PlumKS> instantiate_kses_named(List<String> names, Chron c) {
		List<PlumKS> kses = new ArrayList<PlumKS>();
		for (String name : names) {
			try {
				Class<? extends PlumKS> k = Class.forName(name).asSubclass(PlumKS.class);
				kses.add(k.getConstructor(Chron.class).newInstance(c));
			} catch (Throwable e) {
				System.err.println("Can't load knowledge source " + name + ": " + e);
			}
		}
		return kses;
	}

	public static String getFileSeparator() {
		return File.separator;
	}

	/**
	 * A random name of len letters and digits, starting with a letter so it can stand as a
	 * local name.
	 */
	public static String createGUID(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			int range = (i == 0) ? 52 : GUID_CHARS.length();
			sb.append(GUID_CHARS.charAt(random.nextInt(range)));
		}
		return sb.toString();
	}

	/**
	 * The Java value of a literal; an xsd date/time comes back as a Calendar.
	 */
	public static Object getLiteralValue(Literal l) {
		Object v = l.getValue();
		if (v instanceof XSDDateTime) return ((XSDDateTime) v).asCalendar();
		return v;
	}

	/**
	 * Adds to dest the statements whose subject is r, read from r's own model.
	 */
	public static void shallowCopy(Model dest, Resource r) {
		if (r.getModel() == null) return;
		StmtIterator si = r.listProperties();
		List<Statement> stmts = new ArrayList<Statement>();
		while (si.hasNext()) stmts.add(si.nextStatement());
		si.close();
		dest.add(stmts);
	}

	/**
	 * Follows the properties in order from r. Each result is one full path: r, then the node
	 * reached by each property; paths that stop early are left out.
	 */
	public static List<List<RDFNode>> getXPath(Resource r, List<? extends Property> path) {
		List<List<RDFNode>> paths = new ArrayList<List<RDFNode>>();
		List<RDFNode> start = new ArrayList<RDFNode>();
		start.add(r);
		paths.add(start);
		for (Property p : path) {
			List<List<RDFNode>> next = new ArrayList<List<RDFNode>>();
			for (List<RDFNode> prefix : paths) {
				RDFNode last = prefix.get(prefix.size() - 1);
				if (!last.isResource()) continue;
				Resource res = (Resource) last;
				if (res.getModel() == null) continue;
				StmtIterator si = res.listProperties(p);
				while (si.hasNext()) {
					List<RDFNode> longer = new ArrayList<RDFNode>(prefix);
					longer.add(si.nextStatement().getObject());
					next.add(longer);
				}
				si.close();
			}
			paths = next;
		}
		return paths;
	}

	/**
	 * getXPath run on the Chron thread, waiting for its result, when called from another thread
	 * while a Chron loop runs.
	 */
	public static List<List<RDFNode>> getXPathChronSafe(final Resource r, final List<? extends Property> path) {
		Chron chron = Chron.getInstance();
		if (chron == null || chron.chron_thread == null || chron.chron_thread == Thread.currentThread())
			return getXPath(r, path);
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
		chron.run_Later_Once(new Runnable() {
			public void run() {
				Object o;
				try {
					o = getXPath(r, path);
				} catch (RuntimeException e) {
					o = e;
				}
				result.add(o);
			}
		});
		Object o;
		try {
			o = result.take();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (o instanceof RuntimeException) throw (RuntimeException) o;
		return (List<List<RDFNode>>) o;
	}

	/**
	 * Runs cmd (split at whitespace) and returns what it wrote to stdout and stderr. When it
	 * cannot be started, returns the reason.
	 */
	public static String shellexec(String cmd) {
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd.trim().split("\\s+"));
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			p.waitFor();
			return out.toString();
		} catch (IOException e) {
			return "Can't run " + cmd + ": " + e.getMessage();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "Interrupted: " + cmd;
		}
	}
}
