package plum.ks;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import calnolio.view.util.ProgressFrame;

import plum.Chron;
import plum.ChronKB;
import plum.PlumKB;
import plum.ont.PlumURIs;

/**
 * Knowledge source over the desktop search service. On request it asks the service, through its
 * local HTTP query API, for the items that match the query set in the chron properties, and
 * records each as an ArtifactViewedAction (a DocumentViewedAction for files) at the item's time,
 * whose viewed_document has the item's resource_path. Items already recorded are skipped.
 *
 * Settings: gds_search_url, the service's search address up to the query text (for example
 * http://127.0.0.1:4664/search?q=); gds_query, the query (default "*").
 */
public class GoogleDesktopSearch extends PlumKS {

	/** results asked for per request */
	static final int PAGE_SIZE = 50;
	/** 100 ns intervals between 1601-01-01 (the service's time origin) and 1970-01-01 */
	static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;

	String search_url = null;
	String query = "*";

	public GoogleDesktopSearch(Chron c) {
		super(c);
	}

	@Override
	public void init() {
		search_url = instance.getConfigProps().get("gds_search_url");
		if (instance.getConfigProps().get("gds_query") != null)
			query = instance.getConfigProps().get("gds_query").trim();
		if (search_url == null)
			Chron.error(this, "gds_search_url is not set; imports from desktop search will fail");
	}

	/**
	 * Imports only on request.
	 */
	@Override
	public void run() {
	}

	@Override
	public OntClass provides_knowledge_of_type() {
		return PlumURIs.ArtifactViewedAction;
	}

	/**
	 * Runs the import here, on the Chron thread, and commits what it recorded to the base. Then
	 * closes prog and runs done on the Swing thread, also when the import failed.
	 */
	public void import_from_GDS_on_Chron_Thread(final ProgressFrame prog, Runnable done) {
		try {
			int n = import_results(prog);
			instance.getKB().commit_all_statements_to_base();
			Chron.debug(this, "imported " + n + " desktop search results");
		} catch (Exception e) {
			Chron.error(this, "import from desktop search failed: " + e);
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					prog.dispose();
				}
			});
			SwingUtilities.invokeLater(done);
		}
	}

	/**
	 * Pages through the results of the query, recording each into the creation model.
	 * @return the number of new observations
	 */
	int import_results(ProgressFrame prog) throws Exception {
		if (search_url == null)
			throw new IOException("gds_search_url is not set");
		Model m = instance.getKB().getCreationModel();
		int recorded = 0;
		int start = 0;
		int count;
		do {
			Document doc = fetch(search_url + URLEncoder.encode(query, "UTF-8") + "&format=xml&num=" + PAGE_SIZE + "&start=" + start);
			Element results = doc.getDocumentElement();
			count = Integer.parseInt(results.getAttribute("count").trim());
			if (start == 0)
				prog.setMax(count);
			NodeList items = results.getElementsByTagName("result");
			if (items.getLength() == 0)
				break;
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				long time = Long.parseLong(text(item, "time")) / 10000 - FILETIME_EPOCH_OFFSET / 10000;
				if (record(m, text(item, "category"), text(item, "url"), time))
					recorded++;
				prog.increment();
			}
			start += items.getLength();
		} while (start < count);
		return recorded;
	}

	Document fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("desktop search answered " + c.getResponseCode() + " to " + url);
		InputStream in = c.getInputStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	static String text(Element e, String tag) throws IOException {
		NodeList l = e.getElementsByTagName(tag);
		if (l.getLength() == 0)
			throw new IOException("result without " + tag);
		return l.item(0).getTextContent().trim();
	}

	/**
	 * Records that the item at path was seen at time, unless that is recorded already.
	 * @return whether a new observation was made
	 */
	boolean record(Model m, String category, String path, long time) {
		Resource obs = recordView(instance.getKB(), m, getName(), path, time);
		if (obs != null && "file".equals(category))
			m.add(obs, RDF.type, PlumURIs.DocumentViewedAction);
		return obs != null;
	}

	/**
	 * An ArtifactViewedAction of the item at path at time, made by the KS named ksName, unless one
	 * is recorded already. One document resource is kept per path.
	 * @return the new observation, or null
	 */
	public static Resource recordView(ChronKB kb, Model m, String ksName, String path, long time) {
		Resource document = null;
		ResIterator docs = m.listSubjectsWithProperty(PlumURIs.resource_path, path);
		if (docs.hasNext())
			document = docs.nextResource();
		docs.close();
		if (document != null) {
			ResIterator seen = m.listSubjectsWithProperty(PlumURIs.viewed_document, document);
			try {
				while (seen.hasNext()) {
					Resource o = seen.nextResource();
					if (o.hasProperty(PlumURIs.observation_time)
							&& PlumKB.getCalendarProperty(o, PlumURIs.observation_time).getTimeInMillis() == time)
						return null;
				}
			} finally {
				seen.close();
			}
		} else {
			document = PlumKB.createNamedPLUMResource(m, null);
			m.add(document, PlumURIs.resource_path, path);
		}
		Resource obs = kb.createObservation(m, PlumURIs.ArtifactViewedAction, ksName, time, time);
		m.add(obs, PlumURIs.viewed_document, document);
		return obs;
	}
}
