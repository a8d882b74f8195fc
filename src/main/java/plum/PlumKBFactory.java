/*
 * Builds and loads Jena models for the PLUM knowledge base. These are plain in-memory models
 * filled from RDF documents, database-backed models, union models, and RDFS, OWL or rule-based
 * inference models wrapped around them. Locations are resolved by guessLocation, which tries a
 * URL, then an existing file, then a classpath resource. Syntax is chosen from the file extension
 * by guessEncoding, and both methods throw RuntimeException rather than returning null. The
 * loading methods read with the PLUM namespace as base URI, log read failures and carry on with
 * whatever was loaded. test and sparql_query_bench_last form a timing benchmark that chains
 * database, cache, union and RDFS models together.
 */
package plum;

import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasonerFactory;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import plum.ont.PlumURIs;

/**
 * The factory for PlumKB models.  Contains useful jena-specific methods for manipulating models as well.
 */
public class PlumKBFactory {

	/**
	   * Load in a base KB from a file or a URL or a classpath resource.
	 * @param file
	 * @return
	 * @see loadBaseModelfromFile
	 */
	  public static Model loadBaseModel(String file) {
		  // guessLocation throws RuntimeException if the string is neither a URL, an existing file
		  // nor a classpath resource, and that exception is not caught here.
		  URL fileloc = guessLocation(file);
		  Model m = ModelFactory.createDefaultModel();
		  // loadIntoModel only logs read errors, so an unreadable source yields an empty model
		  // rather than an exception.
		  loadIntoModel(m,fileloc);
		  return m;
	  }

	/**
	 * Load a persisted model out of a database.
	 * @param dbs
	 * @return
	 * @see DBConf
	 */
	  public static Model loadBaseModel(DBConf dbs) {
		  Chron.debug(PlumKBFactory.class,"Using configuration "+dbs.toString());
		  // The cast requires DBConf.connectModel to return a ModelRDB; any other model type fails
		  // here with ClassCastException.
		  ModelRDB m  = (ModelRDB)DBConf.connectModel(dbs);
		  return m;
	  }


		/**
		 * Create a Jena Union model.  Union models allow us to read a persisted graph and write to a cache in memory.
		 * Writes go into the cache; reads merge graphs.
		 * TODO: can the existing API signal where writes go?  Probably not.
		 * @param master
		 * @param slave
		 * @return
		 */
		  public static Model createUnion(Model master, Model slave) {
			  // Jena's union reads from both models but adds new statements to the first one, so
			  // the cache belongs in the first argument, as test passes it.
			  return ModelFactory.createUnion(master,slave);
		  }
			
		 /**
		  * Create an RDFS inference model
		  * @param m
		  * @return
		  */
		  public static InfModel createRDFSModel(Model m) {
			  return ModelFactory.createRDFSModel(m);
		  }
		  
		  
		  /**
		   * Create an rdfs model on an ont and a base model
		   * @param ont
		   * @param base
		   * @return
		   */
		  public static InfModel createRDFSModel(Model ont, Model base) {
			  // The base comes first so that statements added through the union land in base, and
			  // writes leave the ontology model unchanged.
			  Model um = ModelFactory.createUnion(base,ont); // order matters
			  // RDFS inference runs over the union, so the ontology's class and property
			  // hierarchies apply to the instance data in base.
			  InfModel inf = ModelFactory.createRDFSModel(um);
			  
			  return inf;
		  }


		  /**
		   * Create the ontology model
		   * @param ontology_paths
		   * @return
		   */
		public static Model createOntModel(List<String> ontology_paths) {
			// Paths are resolved by guessLocation, whose RuntimeException is not caught here. An
			// IOException on any path is logged, and the documents already read are returned.
			Model om = ModelFactory.createDefaultModel();
			try {
				// Every document is parsed into the same model, so an empty list returns an empty
				// model and later documents add to earlier ones.
				for (String ontology_path: ontology_paths) {
				InputStream in = guessLocation(ontology_path).openStream();
				// guessEncoding picks the syntax and throws RuntimeException for an extension
				// other than .rdf, .n3 or .nt; like guessLocation's exception, it escapes this
				// method.
				om.read(
						in,
								"http://projects.csail.mit.edu/connectingme/plum#",guessEncoding(ontology_path)
				);
				in.close();
				}
			     return om;
			} catch (IOException e) {
				e.printStackTrace();
				return om;
			}
		}

	/**
	 * Loads into the given model.
	 * @param m
	 * @param ontpath - a URL, file or classpath location.
	 */
		public static void loadIntoModel(Model m,String ontpath) {
			Chron.debug("Loading in "+ontpath);

			try {
				// Failures to resolve the location or the syntax throw RuntimeException out of
				// this method; only I/O errors are caught below.
				InputStream in = guessLocation(ontpath).openStream();
				m.read(
						in,
						"http://projects.csail.mit.edu/connectingme/plum#",guessEncoding(ontpath)
				);
				in.close();

				// guessLocation is called a second time here only to log the resolved URL.
				Chron.debug("Load from URI complete : "+guessLocation(ontpath));
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This line is reached only after a caught I/O error, and the method still returns
			// normally, so callers cannot tell a failed load from a successful one.
			Chron.debug("Couldn't find file: "+ontpath);

		}
		
	/**
	 * Works like the String overload but takes an already resolved URL; the syntax is still
	 * guessed from the URL's text, so a URL not ending in .rdf, .n3 or .nt makes guessEncoding
	 * throw.
	 */
	public static void loadIntoModel(Model m,URL fileurl) {
			Chron.debug("Loading from file .. "+fileurl);
			try {
				InputStream in = fileurl.openStream();
				m.read(
						in,
						"http://projects.csail.mit.edu/connectingme/plum#",guessEncoding(fileurl.toString())
				);
				in.close();

				Chron.debug("Load from URI complete.");
				return;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Chron.debug("Couldn't find file "+fileurl.toString());
		}

		/**
		 * Maps both PLUM and the empty prefix to the PLUM namespace, so writers may abbreviate its
		 * URIs with either prefix.
		 */
		private static void set_up_namespaces(Model m) {
			// prefix handling
			m.setNsPrefix("PLUM", "http://projects.csail.mit.edu/connectingme/plum#");
			m.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
			m.setNsPrefix("rdfs", "http://www.w3.org/1999/02/22-rdf-syntax-ns");
			m.setNsPrefix("", "http://projects.csail.mit.edu/connectingme/plum#");		
		}// setup

		
	  /**
	   * Reads a filesystem path directly, not a URL or classpath resource, with a syntax chosen by
	   * the caller. A null model is replaced by a new in-memory one, but a null path returns null
	   * even when a model was passed. A missing file is logged and the model is returned
	   * unchanged, after the same completion message a successful load prints.
	   */
	  public static Model loadBaseModelfromFile(String modelfile,Model model,String encoding)
	  {
	      if (model== null)
	          model = ModelFactory.createDefaultModel();
	      if (modelfile != null)
	        {
	          Chron.debug("Loading from file .. "+modelfile);
	          try {
				FileInputStream in = new FileInputStream(modelfile);
				model.read(in,"http://projects.csail.mit.edu/connectingme/plum#",encoding);
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
	          Chron.debug("Couldn't find file "+modelfile);
			} catch (IOException e) {
				e.printStackTrace();
			}
	          Chron.debug("Load from URI complete.");
	          return model;
	        }
	      else
	        return null;
	  }
	  
		/**
		   * Load a model from the file and turn on rdfs reasoning.
		   * This does NOT include the PLUM ontology.
		   * @return
		   */
		  public static Model loadRulesRDFSModel(Model model,
		                                     String ontology_uri,
		                                     String rulesfile) {
			  // uriify prefixes plain paths with file: so that FileManager treats them as URLs;
			  // guessEncoding then throws for an unrecognised extension before anything is loaded.
			  ontology_uri = PlumKBFactory.uriify(ontology_uri);
			  String lang = guessEncoding(ontology_uri);
		    System.out.println("Loading RDFS ontology from "+ontology_uri+" lang : "+lang);
		    Model schema = FileManager.get().loadModel(ontology_uri,lang);

		    // The configuration node and its properties are added to the data model itself, so
		    // they appear among that model's statements and in the inference result.
		    Resource configuration = model.createResource();
		    // Backward mode evaluates the rules on demand when a query runs, instead of computing
		    // every entailment up front.
		    configuration.addProperty(ReasonerVocabulary.PROPruleMode, "backward");
		    configuration.addProperty(ReasonerVocabulary.PROPruleSet,rulesfile);
		    Reasoner reasoner = GenericRuleReasonerFactory.theInstance().create(configuration);
		    
		    // The schema is passed separately from the data, so the reasoner sees the ontology
		    // statements without them being merged into model.
		    InfModel inf = ModelFactory.createInfModel(reasoner, schema,model);
		    return inf;
		  }
		  
		
		  /**
		   * Add jena rules to a model.
		   * @param model
		   * @param rulesfile
		   * @return
		   */
		  public static Model loadRulesModel(Model model,String rulesfile) {

		    System.out.println("Loading rules from "+rulesfile);
		    
		    // As in loadRulesRDFSModel, the configuration triples land in the data model itself.
		    // rulesfile is passed to PROPruleSet as a location for the reasoner to load, not as
		    // rule text.
		    Resource configuration = model.createResource();
		    configuration.addProperty(ReasonerVocabulary.PROPruleMode, "backward");
		    configuration.addProperty(ReasonerVocabulary.PROPruleSet,rulesfile);
		    Reasoner reasoner = GenericRuleReasonerFactory.theInstance().create(configuration);
		    
		    InfModel inf = ModelFactory.createInfModel(reasoner,model);
		    return inf;
		  }		  
		  
		  
		  /**
		   * Add OWL inference to a model.  The ontology is bound into the OWL reasoner as its schema.
		   * @param base_model -- all statements
		   * @param ontology_uri-- OWL statements, an http: or file: URI or a file path
		   * @return
		   */
		  public static Model loadOWLModel(Model base_model,String ontology_uri) {
			  // The prefixing and extension checks repeat uriify and guessEncoding inline, except
			  // that the extension test here is case-sensitive and any other extension falls back
			  // to RDF/XML instead of throwing. For example, "ont/plum.n3" becomes
			  // "file:ont/plum.n3" and is read as N3.
			  ontology_uri = ontology_uri.trim();
			  if (!ontology_uri.startsWith("http:") && !ontology_uri.startsWith("file:"))
				  ontology_uri = "file:"+ontology_uri;
			  
			  String lang = "RDF/XML";
			  if (ontology_uri.endsWith(".n3"))
				  lang = "N3";
			  if (ontology_uri.endsWith(".nt"))
				  lang = "NTRIPLES";
			  System.out.println("Loading ontology from "+ontology_uri+" lang : "+lang);
			  Model schema = FileManager.get().loadModel(ontology_uri,lang);

			  Reasoner reasoner = ReasonerRegistry.getOWLReasoner();
			  // bindSchema returns the reasoner that carries the schema, so its result has to be
			  // kept, as it is here.
			  reasoner = reasoner.bindSchema(schema);
			  return ModelFactory.createInfModel(reasoner, base_model);
		  }
		  
		  
		  /**
		   * This adds RDFS reasoning on top of an existing model.  The schema is included in the bound model.
		   * @param base_model
		   * @param ontology_uri
		   * @return
		   */
		  public static Model loadRDFSModel(Model base_model,String ontology_uri) {
			  ontology_uri = ontology_uri.trim();
			  if (!ontology_uri.startsWith("http:") && !ontology_uri.startsWith("file:"))
				  ontology_uri = "file:"+ontology_uri;
			  
			  String lang = "RDF/XML";
			  if (ontology_uri.endsWith(".n3"))
				  lang = "N3";
			  if (ontology_uri.endsWith(".nt"))
				  lang = "NTRIPLES";
			  System.out.println("Loading ontology from "+ontology_uri+" lang : "+lang);
			  Model schema = FileManager.get().loadModel(ontology_uri,lang);

			  Reasoner reasoner = ReasonerRegistry.getRDFSReasoner();
			  // RDFS_SIMPLE selects Jena's reduced RDFS rule set, which omits the RDFS axioms and
			  // is cheaper than full RDFS.
			  reasoner.setParameter(ReasonerVocabulary.PROPsetRDFSLevel,ReasonerVocabulary.RDFS_SIMPLE);
			  reasoner = reasoner.bindSchema(schema);
			  return ModelFactory.createInfModel(reasoner, base_model);
		  }
		   
		  /**
		   * Simple stub method -- sleep for a second
		   */
		  public static void sleep() {
			  try {
				  // Thread.sleep is static, so this pauses the calling thread. An interrupt ends
				  // the pause early and is dropped, and the thread's interrupted flag is left
				  // cleared.
				  Thread.currentThread().sleep(1000);
			  } catch (InterruptedException e) {
				  }
		  }
		  

		
		  /**
		   * Load the ontology and other important junk into a model.
		   * @param m
		   */
		  public static void loadOnt(Model m)
		  {
			  // The leading slash makes the lookup start at the classpath root rather than in the
			  // plum package.
			  URL onturl = PlumKBFactory.class.getResource("/ont/plum.n3");
			  if(onturl == null) 
			    throw new RuntimeException("ont.plum.n3 not found");
			  System.out.println("Loading ontology from " + onturl.getPath());			  
			  // The resource URL's path is passed on as a filesystem path, so this load works only
			  // when the resource is a plain file on disk; a missing file is logged, not thrown.
			  loadBaseModelfromFile(onturl.getPath(), m,"N3");
		  }

		  /**
		   * How fast is SPARQL?
		   * @param obs_types
		   * @param m
		   * @param id
		   * @param ninsert
		   */
		  public static void sparql_query_bench_last(ArrayList<Resource> obs_types,Model m,String id,long ninsert)
		  {
			  // One observation is inserted with the given id and the current timestamps, so it
			  // should be the newest observation in the model when the queries run.
			  Resource obs = m.createResource("http://projects.csail.mit.edu/connectingme/plum#"+id);
		      // Math.random() is below 1, so the index runs from 0 to size-1; for example, size 4
		      // and random 0.73 give index 2. An empty list makes get throw
		      // IndexOutOfBoundsException before anything is added.
		      Resource type = obs_types.get((int)(obs_types.size()*Math.random()));
		      m.add(m.createStatement(obs,RDF.type,type));
		      m.add(m.createStatement(obs,m.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion"));
		      m.add(m.createStatement(obs,m.createProperty("http://projects.csail.mit.edu/connectingme/plum#observation_time"),m.createTypedLiteral(System.currentTimeMillis())));
		      m.add(m.createStatement(obs,m.createProperty("http://projects.csail.mit.edu/connectingme/plum#last_verified_time"),m.createTypedLiteral(System.currentTimeMillis())));
		      for (int i=0;i < ninsert;i++)
		  	  {
		  		// The pattern asks for rdf:type Observation, but the insert only asserts one of
		  		// obs_types, so unless that list holds Observation itself, a match depends on the
		  		// model inferring that type.
		  		Object [][] q = {
		  				{"?obs","rdf:type",PlumURIs.Observation},
		  				{"?obs","PLUM:observation_time","?time"},
		  				{"?obs","PLUM:last_verified_time","?vtime"}
		  			};
		  			// The results are ordered by ?time descending, and only the first row is
		  			// inspected below.
		  			List<Map<String,RDFNode>> results = ChronKB.sparql_query(m, q, "", new String [] {"?time","?obs","?vtime"}, "desc(?time)", 1, 0);
		          try
		          {
		            // An empty result throws IndexOutOfBoundsException here. Like the wrong-id
		            // RuntimeException below, it is caught and printed, so the loop keeps timing
		            // the remaining queries.
		            Resource robs = (Resource) results.get(0).get("?obs");
		            if (!robs.getLocalName().equals(id)) 
		          	   {
		                  throw new RuntimeException("Boo! got wrong one back");
		          	  }
					assert (robs.getLocalName().equals(id)): "Got wrong one!";
		          }
		          catch (Exception e) {
					e.printStackTrace();
				}
		          // One > is printed per query as a progress marker on the same output line.
		          System.out.print(">");
		  	  }

		  }

		    @SuppressWarnings("unused") // variables used for debugging
			public static void test() {

			  // Builds the benchmark stack: a database model, an in-memory cache, and their union
			  // with the cache first so that union writes land in the cache. It adds the ontology,
			  // an RDFS model over the union and an RDFS model over the cache alone.
			  Model base_model = null;
			  DBConf dbc = new DBConf();
			  dbc.setDBName("test");
			  dbc.setModelName("testunion");
		      base_model = PlumKBFactory.loadBaseModel(dbc); // create base
		      Model cache_model = ModelFactory.createDefaultModel();
		      Model union_model = PlumKBFactory.createUnion(cache_model,base_model);
		      Model om = PlumKBFactory.createOntModel(ChronKB.CHRON_ONT_DOCUMENTS);
		      Model rdfs_model = PlumKBFactory.createRDFSModel(om,union_model);
		      // ModelFactory.createRDFSModel(schema, data) binds om as a schema over cache_model,
		      // whereas PlumKBFactory.createRDFSModel above reasons over a union of om and the
		      // data.
		      Model rdfs_cache_only = ModelFactory.createRDFSModel(om,cache_model);

		      ArrayList<Resource> obs_types = null;
		      Model m = union_model; // alternate with other repository
		      obs_types = new ArrayList<Resource>(Arrays.asList(new Resource [] {
		          m.getResource("http://projects.csail.mit.edu/connectingme/plum#user_location_observation"),
		          m.getResource("http://projects.csail.mit.edu/connectingme/plum#user_listening_state"),
		          m.getResource("http://projects.csail.mit.edu/connectingme/plum#document_viewed"),
		          m.getResource("http://projects.csail.mit.edu/connectingme/plum#web_viewed")
		      }));

		      long tstart = 0;
		      long ninsert = 0;
		      Model m1 = base_model; // alternate with other repository
		      ninsert = 1000;
		      tstart = System.currentTimeMillis();
		      // Each observation gets a fresh GUID subject and five statements, two of them
		      // knowledge_source values, with its type picked by the same random-index rule as in
		      // sparql_query_bench_last.
		      for (int i=0;i < ninsert;i++)
		  	  {
		  		Resource obs = m1.createResource("http://projects.csail.mit.edu/connectingme/plum#"+plumutil.createGUID(48));
		          m1.add(m1.createStatement(obs,RDF.type,obs_types.get((int)(obs_types.size()*Math.random() ))));
		          m1.add(m1.createStatement(obs,m1.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion"));
		          m1.add(m1.createStatement(obs,m1.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion2"));
		          m1.add(m1.createStatement(obs,m1.createProperty("http://projects.csail.mit.edu/connectingme/plum#observation_time"),m1.createTypedLiteral(System.currentTimeMillis())));
		          m1.add(m1.createStatement(obs,m1.createProperty("http://projects.csail.mit.edu/connectingme/plum#last_verified_time"),m1.createTypedLiteral(System.currentTimeMillis())));
		    	  }
		      // Throughput is ninsert divided by the elapsed seconds, so 1000 inserts in 2.5 s
		      // report 400 obs/sec. An elapsed time of 0 ms reports Infinity, because the division
		      // is floating point.
		      double tsecs = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("inserting in base_model ["+ninsert+"] took "+tsecs+"s or "+(ninsert/tsecs)+" obs/sec.");
		      sleep();

		      // STORE_INS -- Observation model
		      Model m2 = union_model; // alternate with other repository
		      tstart = System.currentTimeMillis();
		      ninsert = 100000;
		      
		      // These writes go through the union, so they land in cache_model, which the size
		      // line after the loop shows.
		      for (int i=0;i < ninsert;i++)
			  {
				  Resource obs = m2.createResource("http://projects.csail.mit.edu/connectingme/plum#"+plumutil.createGUID(48));
		          m2.add(m2.createStatement(obs,RDF.type,obs_types.get((int)(obs_types.size()*Math.random() ))));
		          m2.add(m2.createStatement(obs,m2.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion"));
		          m2.add(m2.createStatement(obs,m2.createProperty("http://projects.csail.mit.edu/connectingme/plum#observation_time"),m2.createTypedLiteral(System.currentTimeMillis())));
		          m2.add(m2.createStatement(obs,m2.createProperty("http://projects.csail.mit.edu/connectingme/plum#last_verified_time"),m2.createTypedLiteral(System.currentTimeMillis())));
		  	  }
		      double tsecs1 = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("inserting in to cache_model ["+ninsert+"] took "+tsecs1+"s or "+(ninsert/tsecs1)+" obs/sec.");
		      System.out.println("Model sizes -- "+"base_model: "+base_model.size()+" cache_model : "+cache_model.size()+" union "+union_model.size()+" rdfs: "+rdfs_model.size());
		      sleep();
		  
		      // UPDATE_VTIME
		      System.out.println("UPDATE_VTIME benchmarks");

		      Model m3 = base_model; // alternate with other repository
		      tstart = System.currentTimeMillis();
		      ninsert = 1000;
		      // Every iteration reuses one subject, so each pass adds new time literals (and
		      // possibly another type) beside the old ones instead of replacing them. A new
		      // literal appears only when the millisecond clock has moved, and repeated
		      // knowledge_source statements add nothing.
		      for (int i=0;i < ninsert;i++)
		      {
		    	Resource obs = m3.createResource("http://projects.csail.mit.edu/connectingme/plum#TESTVTIME_BASE");
		        m3.add(m3.createStatement(obs,RDF.type,obs_types.get((int)(obs_types.size()*Math.random() ))));
		        m3.add(m3.createStatement(obs,m3.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion"));
		        m3.add(m3.createStatement(obs,m3.createProperty("http://projects.csail.mit.edu/connectingme/plum#observation_time"),m3.createTypedLiteral(System.currentTimeMillis())));
		        m3.add(m3.createStatement(obs,m3.createProperty("http://projects.csail.mit.edu/connectingme/plum#last_verified_time"),m3.createTypedLiteral(System.currentTimeMillis())));
			  }

		      double tsecs2 = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("update_vtime in base_model ["+ninsert+"] took "+tsecs2+"s or "+(ninsert/tsecs2)+" updates/sec.");

		      sleep();

		      Model m4 = union_model; // alternate with other repository
		      tstart = System.currentTimeMillis();
		      ninsert = 10000;
		      for (int i=0;i < ninsert;i++)
		      {
		    	// Uses the same repeated-subject pattern as the base phase, written through the
		    	// union into the cache with ten times as many iterations.
		    	Resource obs = m4.createResource("http://projects.csail.mit.edu/connectingme/plum#TESTVTIME_CACHE");
		        m4.add(m4.createStatement(obs,RDF.type,obs_types.get((int)(obs_types.size()*Math.random() ))));
		        m4.add(m4.createStatement(obs,m4.createProperty("http://projects.csail.mit.edu/connectingme/plum#knowledge_source"),"testunion"));
		        m4.add(m4.createStatement(obs,m4.createProperty("http://projects.csail.mit.edu/connectingme/plum#observation_time"),m4.createTypedLiteral(System.currentTimeMillis())));
		        m4.add(m4.createStatement(obs,m4.createProperty("http://projects.csail.mit.edu/connectingme/plum#last_verified_time"),m4.createTypedLiteral(System.currentTimeMillis())));
			  }

		      double tsecs3 = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("update_vtime in union ["+ninsert+"] took "+tsecs3+"s or "+(ninsert/tsecs3)+" assertions/sec.");

		      // SPARQL queries
		      sleep();
		      System.out.print("SPARQL querying RDFS union ");
		      Model m5 = rdfs_model; // alternate with other repository
		      String id = "SPARQL1";
		      tstart = System.currentTimeMillis();
		      ninsert = 10;
		      // Each bench call first inserts its own observation (SPARQL1 here, SPARQL2 below),
		      // so the query has a known newest answer to check.
		      sparql_query_bench_last(obs_types,m5,id,ninsert);
		      double tsecs4 = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("SPARQL last rdfs ["+ninsert+"] took "+tsecs4+"s or "+(ninsert/tsecs4)+" queries/sec.");

		      // SPARQL queries
		      sleep();
		      System.out.print("SPARQL querying RDFS cache only ");
		      Model m6 = rdfs_cache_only; // alternate with other repository
		      String id1 = "SPARQL2";
		      tstart = System.currentTimeMillis();
		      ninsert = 10;
		      // The cache-only RDFS model cannot see base_model data, so this run queries a
		      // smaller graph than the union run above.
		      sparql_query_bench_last(obs_types,m6,id1,ninsert);
		      double tsecs5 = ((double)(System.currentTimeMillis()-tstart))/1000.0;
		      System.out.println("SPARQL last cache  ["+ninsert+"] took "+tsecs5+"s or "+(ninsert/tsecs5)+" queries/sec.");
		    }


		public static void main(String[] args) {
		    // Running main needs the database that DBConf reaches with database name test and
		    // model name testunion.
		    test();
		}

			/**
			 * Matching is on the lowercased, trimmed string, so "Plum.N3 " yields N3. Anything not
			 * ending in .rdf, .n3 or .nt throws RuntimeException, which aborts the calling load.
			 */
			public static String guessEncoding(String ontology_uri) {
				// guess
				String lang = "RDF/XML";
				ontology_uri = ontology_uri.toLowerCase().trim();
				// TODO: move to jena api file constants
				if (ontology_uri.endsWith(".rdf")) return "RDF/XML";
				else
				if (ontology_uri.endsWith(".n3")) return "N3";
				if (ontology_uri.endsWith(".nt")) return "N-TRIPLE";
				throw new RuntimeException("Can't guess type of file for "+ontology_uri);
			}


			/**
			 * Only http: and file: count as already being URIs, and anything else gets file:
			 * prepended; for example, "ont/plum.rdf" becomes "file:ont/plum.rdf".
			 */
			public static String uriify(String filename_or_uri) {
				filename_or_uri = filename_or_uri.trim();
				  if (!filename_or_uri.startsWith("http:") && !filename_or_uri.startsWith("file:"))
					  return "file:"+filename_or_uri;
				  else
					  return filename_or_uri;
				 
			}


			/**
			 * Guess a source file for a needed location.  This can be a URL or filename or resource.
			 * @param file
			 * @return
			 * @throws RuntimeException if the location can't be found
			 */
			public static URL guessLocation(String file) {
				try{
					// A string with a known protocol becomes a URL at once, without any check that
					// something exists there.
					URL u = new URL(file);
					return u;
				} catch (MalformedURLException e) {
					try {
					    // Reached only for strings without a known protocol; an existing file wins
					    // over a classpath resource of the same name.
					    File f  = new File(file);
						if (f.exists()) return f.toURL();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					// Class.getResource resolves a name without a leading slash relative to the
					// plum package, and a name with one from the classpath root.
					URL onturl = PlumKBFactory.class.getResource(file);
					if(onturl != null) 
					    return onturl; // resource
				    throw new RuntimeException("Couldn't find location "+file);
				}
			}



}
