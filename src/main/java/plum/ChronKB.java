package plum;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.listeners.StatementListener;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.Interval;

import plum.ont.PlumURIs;

/**
 * Chron's knowledge base. New statements go to an in-memory creation cache; the database model is
 * the base; queries read an RDFS model over the union of both with the plum ontology.
 */
public class ChronKB extends PlumKB {

	public static List<String> CHRON_ONT_DOCUMENTS = Arrays.asList(new String[] { "/ont/plum.n3" });

	/**
	 * Thrown when the cache is committed off the Chron thread while Chron.DEBUG_ELECTRIC_FENCE is on.
	 */
	public static class ElectricFenceException extends RuntimeException {
		public ElectricFenceException(String s) {
			super(s);
		}
	}

	/** in-memory model that receives new statements */
	Model creation_cache = null;
	/** creation cache over the base: writes land in the cache, reads see both */
	Model union_model = null;
	Model ont_model = null;
	/** RDFS model over the union and the ontology */
	InfModel query_model = null;
	/** set when the union changes beneath the RDFS model, which is then rebound before its next use */
	boolean query_model_stale = false;
	boolean committing = false;

	public ChronKB(DBConf conf) {
		super(conf);
		creation_cache = ModelFactory.createDefaultModel();
		union_model = PlumKBFactory.createUnion(creation_cache, base_model);
		ont_model = PlumKBFactory.createOntModel(CHRON_ONT_DOCUMENTS);
		query_model = PlumKBFactory.createRDFSModel(ont_model, union_model);
		StatementListener mark_stale = new StatementListener() {
			public void addedStatement(Statement s) {
				if (!committing) query_model_stale = true;
			}
			public void removedStatement(Statement s) {
				if (!committing) query_model_stale = true;
			}
		};
		union_model.register(mark_stale);
		base_model.register(mark_stale);
	}

	/**
	 * Writes go to the in-memory cache; reads also see the base.
	 */
	@Override
	public synchronized Model getCreationModel() {
		return union_model;
	}

	@Override
	public synchronized Model getQueryModel() {
		if (query_model_stale) {
			query_model_stale = false;
			query_model.rebind();
		}
		return query_model;
	}

	/**
	 * The database model; writes to it are stored at once.
	 */
	public synchronized Model getCreationBaseModel() {
		return base_model;
	}

	/**
	 * Moves every statement of the creation cache into the base.
	 * @throws ElectricFenceException off the Chron thread while Chron.DEBUG_ELECTRIC_FENCE
	 */
	public synchronized void commit_all_statements_to_base() {
		Chron chron = Chron.getInstance();
		if (Chron.DEBUG_ELECTRIC_FENCE && chron != null && chron.chron_thread != null
				&& chron.chron_thread != Thread.currentThread())
			throw new ElectricFenceException("commit from thread " + Thread.currentThread().getName()
					+ ", not the Chron thread");
		committing = true;
		boolean tx = base_model.supportsTransactions();
		try {
			if (tx) base_model.begin();
			long n = creation_cache.size();
			copy_all(creation_cache, base_model, true, false);
			if (tx) base_model.commit();
			Chron.debug(this, "committed " + n + " statements to base");
		} catch (RuntimeException e) {
			if (tx) base_model.abort();
			throw e;
		} finally {
			committing = false;
		}
	}

	/**
	 * Observations of type (or of a subtype) whose observation_time lies in the interval, oldest
	 * first.
	 */
	public synchronized List<Resource> get_observations_of_type_during_interval(Resource type, Interval interval) {
		Model qm = getQueryModel();
		final HashMap<Resource, Long> times = new HashMap<Resource, Long>();
		StmtIterator si = qm.listStatements(null, RDF.type, qm.getResource(type.getURI()));
		while (si.hasNext()) {
			Resource obs = si.nextStatement().getSubject();
			Statement ts = obs.getProperty(PlumURIs.observation_time);
			if (ts == null || !ts.getObject().isLiteral()) continue;
			Object v = plumutil.getLiteralValue(ts.getLiteral());
			if (!(v instanceof Calendar)) continue;
			long t = ((Calendar) v).getTimeInMillis();
			if (interval.contains(t)) times.put(obs, t);
		}
		si.close();
		List<Resource> result = new ArrayList<Resource>(times.keySet());
		Collections.sort(result, new Comparator<Resource>() {
			public int compare(Resource a, Resource b) {
				return times.get(a).compareTo(times.get(b));
			}
		});
		return result;
	}

	/**
	 * Creates in m an observation of type made by the named KS; the times (ms) become xsd:dateTime.
	 */
	public synchronized Resource createObservation(Model m, Resource type, String ksName, long time, long verifiedTime) {
		Resource obs = createNamedPLUMResource(m, null);
		m.add(obs, RDF.type, type);
		m.add(obs, PlumURIs.knowledge_source, ksName);
		m.add(obs, PlumURIs.observation_time, dateTime(m, time));
		m.add(obs, PlumURIs.last_verified_time, dateTime(m, verifiedTime));
		return obs;
	}

	static Literal dateTime(Model m, long millis) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(millis);
		return m.createTypedLiteral(c);
	}
}
