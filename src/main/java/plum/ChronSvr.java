/*
 * Exposes a Chron instance over XML-RPC: init starts an embedded web server on port and registers
 * Server under the handler name Chron, so clients call methods such as Chron.sparql_chron. Each
 * Server call wraps its query in a Runnable handed to chron.run_Later_Once, then blocks on a
 * one-slot queue until that Runnable puts the answer, which is turned into strings for the
 * response. Server reaches the Chron only through the static field, so the constructor must run
 * before init and before any request. The static helpers render Jena resources, statements and
 * models as strings.
 */
package plum;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.XmlRpcWriter;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class ChronSvr {


	/**
	 * Shared by all instances; each constructor call overwrites it, so the last ChronSvr built
	 * decides the port init listens on.
	 */
	static int port = 20000;
	static String HANDLER = "Chron";
	/**
	 * Server is registered by class and has no constructor taking a Chron, so its methods read the
	 * Chron from this static field.
	 */
	static Chron chron = null;

	WebServer webServer = null;
	
	public ChronSvr(Chron chron, int PORT) {
		this.chron = chron;
		this.port = PORT;
	}

	/**
	 * Handler class registered in init; its public methods become the remote Chron.* methods,
	 * while the private and package-private helpers stay internal.
	 */
	public static class Server {
	
		public List<String> get_observation_resources(final String type, final double from_secs, final double until_secs) {
			// Client seconds become milliseconds, truncated toward zero: 1.5 gives 1500 and 0.0009
			// gives 0.
			final long from=(long)(from_secs*1000);
			final long until=(long)(until_secs*1000);

			System.out.println("get_observation_resources "+type+" from "+from+" to "+until);
			// the query runs on the chron thread; the queue hands the result back
			final BlockingQueue<List<Resource>> results = new ArrayBlockingQueue<List<Resource>>(1);
			
			chron.run_Later_Once(new Runnable() {
				public void run() {
					try {
						results.put(chron.get_observations_of_type_during_interval(type, from, until));
					} catch (RuntimeException e) {
						// error!
						System.err.println("Exception reported");
							// On a RuntimeException the caller still receives an empty list, so
							// its take() does not wait forever.
							try {
								results.put(new ArrayList<Resource>());
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			});
			try {
				// Blocks the request thread until the Runnable has run on the Chron side; an
				// interrupt while waiting makes the method return null.
				return reslist2strlist(results.take());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
			return null;
		}
		
		
		private List<Map<String, RDFNode>> sparql_chron_rdfnode(final String sparql_query, List fieldslst) {
			// Every element must be a String or toArray throws ArrayStoreException; the names go
			// to query_model as the variables to read.
			final String[] fields = (String[]) fieldslst.toArray(new String[0]);
			final BlockingQueue<List<Map<String,RDFNode>>> results = new ArrayBlockingQueue<List<Map<String,RDFNode>>>(1);
			
			chron.run_Later_Once(new Runnable() {
				public void run() {
					try {
						results.put(chron.plumkb.query_model(sparql_query, fields));
					} catch (RuntimeException e) {
						e.printStackTrace();
						// offer never blocks, and the queue is still empty here because the put
						// above never ran when query_model threw.
						results.offer(new ArrayList<Map<String,RDFNode>>());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			
			try {
				return results.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/**
		 * Resources become their URI, which is null for a blank node; literals use their toString
		 * form.
		 */
		String node2str(RDFNode node) {
			if (node.isResource()) {
				return ((Resource)node).getURI();
			} else {
				return node.toString();
			}
		}
		
		/**
		 * Each result row becomes a map from variable name to the string from node2str, keeping
		 * row order.
		 */
		public List<Map<String, String>> sparql_chron(final String sparql_query, List fieldslst) {
			List<Map<String, RDFNode>> results = sparql_chron_rdfnode(sparql_query, fieldslst);
			List<Map<String,String>> toreturn = new ArrayList<Map<String,String>>();
			for (Map<String, RDFNode> result: results) {
				Map toret = new HashMap<String,String>();
				for (String key: result.keySet()) {
					toret.put(key, node2str(result.get(key)));					
				}
				toreturn.add(toret);
			}
			return toreturn;
		}
	}

	public void init() {
		System.out.println("Starting on .. "+port);
		webServer = new WebServer(port);
		
	    XmlRpcServer xmlRpcServer = webServer.getXmlRpcServer();
	    // the extensions stay on (nil and the like), but no serialized Java object is read
	    xmlRpcServer.setTypeFactory(new TypeFactoryImpl(xmlRpcServer) {
	    	public TypeParser getParser(XmlRpcStreamConfig pConfig, NamespaceContextImpl pContext, String pURI, String pLocalName) {
	    		// Returning null leaves just this serialized-object tag without a parser; every
	    		// other tag falls through to the default parsers.
	    		if (XmlRpcWriter.EXTENSIONS_URI.equals(pURI) && SerializableSerializer.SERIALIZABLE_TAG.equals(pLocalName))
	    			return null;
	    		return super.getParser(pConfig, pContext, pURI, pLocalName);
	    	}
	    });

	    PropertyHandlerMapping phm = new PropertyHandlerMapping();
	    try {
			phm.addHandler(HANDLER, Server.class);
		    xmlRpcServer.setHandlerMapping(phm);

		    XmlRpcServerConfigImpl serverConfig =
		          (XmlRpcServerConfigImpl) xmlRpcServer.getConfig();
		    // Extensions must stay on for nil and the other extension types that the type factory
		    // above still accepts.
		    serverConfig.setEnabledForExtensions(true);
		    // Responses are sent with a Content-Length header rather than without one.
		    serverConfig.setContentLengthOptional(false);


		} catch (XmlRpcException e) {
			e.printStackTrace();
		}

	 
	    // Reached even when handler setup failed above, so the server can start without the
	    // handler mapping.
	    start();
	}
	
	public void start() {
		// Starting on a separate thread lets init return at once; a failure to open the port is
		// only printed, never reported to init's caller.
		new Thread(new Runnable() {
			public void run() {
				try {
					webServer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Maps each resource to its URI in the same order, giving the string list sent back over
	 * XML-RPC.
	 */
	public static List<String> reslist2strlist(List<Resource> rl) {
		List<String> results = new ArrayList<String>();
		for (Resource r : rl) {
			results.add(r.getURI());
		}
		return results;
	}

	public static List<String> stmtlist2strlist(List<Statement> rl) {
		List<String> results = new ArrayList<String>();
		for (Statement r : rl) {
			results.add(r.toString());
		}
		return results;
	}

	/**
	 * Copies the statements into a fresh in-memory model, so duplicate statements collapse, and
	 * writes it in Jena's abbreviated RDF/XML.
	 */
	public static String stmtlist2rdfxml(List<Statement> stmts) {
		Model m = ModelFactory.createDefaultModel();
		m.add(stmts.toArray(new Statement[0]));
		StringWriter swriter = new StringWriter();
		m.write(swriter, "RDF/XML-ABBREV");
		return swriter.toString();
	}
	
	/**
	 * rdf_format is a Jena writer name such as "N-TRIPLE" or "RDF/XML".
	 */
	public static String model2rdf(Model m, String rdf_format) {
		StringWriter swriter = new StringWriter();
		m.write(swriter, rdf_format);
		return swriter.toString();
	}
}
