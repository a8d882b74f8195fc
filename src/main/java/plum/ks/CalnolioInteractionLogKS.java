/*
 * Buffers interaction events posted from any thread and, when run, turns each one into an
 * observation in the knowledge base. Callers hand postEvent a map from property to value.
 * postEvent stamps a time if needed and appends the map to a shared queue under its lock. run
 * drains that queue in one locked step and creates an observation per event from its rdf:type and
 * times. It then adds every other entry as a statement on the observation and shallow-copies
 * resource values into the destination model, which getKB picks from the constant flags.
 */
package plum.ks;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import plum.Chron;
import plum.plumutil;

public class CalnolioInteractionLogKS extends PlumKS {
	/**
	 * Shared between posting threads and run; every access locks on the list itself, and the list
	 * is never replaced after construction.
	 */
	ArrayList<HashMap<Property,RDFNode>> queue = null;
	
	/**
	 * With COPY_OBJECTS and SHALLOWIFY_OBJECTS both true, run shallow-copies each resource-valued
	 * attribute right away, so its per-event subgraph queue stays empty.
	 */
	public final static boolean COPY_OBJECTS = true;
	public final static boolean SHALLOWIFY_OBJECTS = true;
	public final static boolean USE_HOT_MIGRATION = false;
	public final static boolean WRITE_DIRECTLY_TO_BASE = false;
	
	/**
	 * Starts off, so postEvent discards every event until setLogging(true) is called.
	 */
	boolean logging = false;
	
	public CalnolioInteractionLogKS(plum.Chron c) {
		super(c);
		queue = new ArrayList<HashMap<Property,RDFNode>>();
	}
	
	public boolean isLogging() {
		return logging;
	}
	
	public void setLogging(boolean log) {
		this.logging = log;
	}
	
	public OntClass provides_knowledge_of_type() {
		return null;
	}
	
	/** posts an observation to the queue
	 *  includes an automatic observation time if one not specified
	 *  returns immediately
	 */
	public void postEvent(HashMap<Property,RDFNode> event) {
		if (!logging)
			return;
		// The default time is a Calendar typed literal, the same form run later reads back as an
		// XSDDateTime; the caller's map is modified in place.
		if (!event.containsKey(plum.ont.PlumURIs.observation_time)) {
			event.put(plum.ont.PlumURIs.observation_time,
					ModelFactory.createDefaultModel().createTypedLiteral(Calendar.getInstance()));
		}
		synchronized (queue) {
			queue.add(event);	
		}
	}

	@Override
	public void run() {
		/**
		 * do the following for every event in the queue:
		 *   1) create an observation of the specified type with that time and last verified time
		 *   2) add all attributes of the observation, recording any collection objects in object_graph_copy_queue
		 *   3) copy any relevant graphs from the workspace in to the KB
		 */
		final Model dest_m = this.getKB();
		// Copying and clearing inside one lock lets postEvent keep adding while this batch is
		// processed; events posted after the swap wait for the next run.
		ArrayList<HashMap<Property,RDFNode>> toservice = new ArrayList<HashMap<Property, RDFNode>>() {
			{
					// freeze the queue and swap out so any writes to it can occur asynchronously
					synchronized (queue) {
						this.addAll(queue);
						queue.clear();
					}
				}
			};
		for (HashMap<Property,RDFNode> event : toservice) {
			// The last verified time falls back to the observation time when absent, so an event
			// stamped at 1000 ms gets 1000 for both. A missing rdf:type, or a time value that is
			// not an XSDDateTime literal, fails the casts here.
			Resource obs = this.instance.getKB().createObservation(dest_m, (Resource) event.get(RDF.type), this.getName(),
					((com.hp.hpl.jena.datatypes.xsd.XSDDateTime)
							((com.hp.hpl.jena.rdf.model.Literal) event.get( plum.ont.PlumURIs.observation_time )).getValue()).asCalendar().getTimeInMillis(),
					event.containsKey( plum.ont.PlumURIs.last_verified_time ) ?
							((com.hp.hpl.jena.datatypes.xsd.XSDDateTime)
									((com.hp.hpl.jena.rdf.model.Literal) event.get( plum.ont.PlumURIs.last_verified_time )).getValue()).asCalendar().getTimeInMillis()
							: ((com.hp.hpl.jena.datatypes.xsd.XSDDateTime)
									((com.hp.hpl.jena.rdf.model.Literal) event.get( plum.ont.PlumURIs.observation_time )).getValue()).asCalendar().getTimeInMillis()							
					);
			
			// Everything except the type and the two times becomes a plain attribute statement on
			// the observation.
			Set<Property> remaining = new HashSet<Property>() {{
				this.addAll(event.keySet());
				this.removeAll(new HashSet<Property>() {{
					this.add(plum.ont.PlumURIs.observation_time);
					this.add(RDF.type);
					this.add(plum.ont.PlumURIs.last_verified_time);
				}});
			}};
			
			Model source_model = null;
			Set<Resource> object_graph_copy_queue = new HashSet<Resource>();
			for (Property p : remaining) {
				dest_m.add(obs, p, event.get(p));
				
				// Literal values are only added as statements; resource values are also copied so
				// they are described in the destination model.
				if (event.get(p).isResource()) {
					Resource object = (Resource) event.get(p);
					
					if (COPY_OBJECTS) {
						if (SHALLOWIFY_OBJECTS) {
							plumutil.shallowCopy(dest_m, object);
							
						} else {
							object_graph_copy_queue.add(object);
						}
					}
				}
			}
			Chron.debug(this, "adding interaction log event <" + obs.getURI() + "> which has " + object_graph_copy_queue.size() + " subgraphs");
			if (object_graph_copy_queue.size() > 0) {
				int n_statements_copied = plum.ChronKB.copy_stmts_between_models_starting_at_resource
						(source_model, dest_m, object_graph_copy_queue, false, false,
								null, null);
				Chron.debug(this, "interaction log copy involved " + n_statements_copied + " statements");
			}
		}
		
	}

	
	/**
	 * With WRITE_DIRECTLY_TO_BASE false, this returns the KB's creation model rather than its
	 * creation base model.
	 */
	public Model getKB() {
		if (WRITE_DIRECTLY_TO_BASE) {
			return this.instance.getKB().getCreationBaseModel();			
		} else {
			return this.instance.getKB().getCreationModel();
		}
	}

}
