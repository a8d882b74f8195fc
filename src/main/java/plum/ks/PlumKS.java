package plum.ks;

import com.hp.hpl.jena.ontology.OntClass;

import plum.Chron;

/**
 * A knowledge source: a module that Chron builds from the "knowledge_sources" property, inits
 * once its knowledge base exists, and runs from its main loop.
 */
public abstract class PlumKS {

	/**
	 * The Chron that runs this KS. Its KB does not exist yet while the KS is being constructed.
	 */
	public Chron instance = null;

	public PlumKS(Chron c) {
		instance = c;
	}

	/**
	 * Called once after the KB exists, before the loop starts.
	 */
	public void init() {
	}

	/**
	 * One slice of work, run on the Chron thread.
	 */
	public abstract void run();

	/**
	 * The name recorded as the knowledge source of its observations.
	 */
	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * The observation class this KS provides, or null.
	 */
	public abstract OntClass provides_knowledge_of_type();
}
