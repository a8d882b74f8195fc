/*
 * Starts a local pidgin XML-RPC parsing server as a child process, connects to it, and turns its
 * N-Triples replies into Jena models. The constructor sets the shared host and port and launches
 * the server. init must then be called to build the client, which parseDate and the static parse
 * methods take as an argument. pidginParse builds one ParseTree per returned parse and attaches
 * nonterminal offsets to each, while parseDate returns the resources typed as value parses. Caught
 * exceptions are printed and the method returns null.
 */
package plum.nlp;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import plum.Chron;
import plum.ont.PidginURIs;
import plum.ont.PlumURIs;
import plum.ont.iCal;

public class PidginClient {
	
	public Chron chron=null;
	/**
	 * host and port are static, so every constructor call with non-null values changes them for
	 * all instances and for any later init call.
	 */
	public static String port = "8000";
	public static String host ="localhost";
	/**
	 * Stays null until init succeeds, so init must run before the client is passed to any parse
	 * method.
	 */
	XmlRpcClient client=null;

	/**
	 * A null argument keeps the current static value. The server is started here and the
	 * constructor blocks until the server writes its first line of output.
	 */
	public PidginClient(String host, String port){
		if(host!=null){
			PidginClient.host=host;
		}
		if(port!=null){
			PidginClient.port=port;
		}
	 this.launchPythonServer();
	
	}
	public PidginClient(Chron c){

		// Reads "pidgin_host" and "pidgin_port" from the Chron config; missing keys or no Chron give
		// null, which keeps the current defaults.
		this(c==null?null:c.getConfigProps().get("pidgin_host"),c==null?null:c.getConfigProps().get("pidgin_port"));
	}
	
	// starts the bundled pidgin XML-RPC server executable
	private void launchPythonServer(){
		String exec = "/python/dist/pidgin_xmlrpcserver.exe";
		try {
			// The resource URL path is percent-encoded, so it is decoded first (for example "%20"
			// becomes a space) to get a path the OS can execute. The process is not waited on, only
			// its first line, written once it listens (its output ends instead if it cannot listen).
			Process p = Runtime.getRuntime().exec(new String[] { URLDecoder.decode(Chron.class.getResource(exec).getPath(), "UTF-8") });
			new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	public void init() { 
		try { 
			Chron.debug("Connecting to pidgin server on http://"+host.trim()+":"+port.trim()+"/xmlrpc");
			final String PATH ="http://"+host.trim()+":"+port.trim()+"/xmlrpc";
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();

			config.setServerURL(new URL(PATH));

			client = new XmlRpcClient();
			client.setConfig(config);

		}catch (MalformedURLException e) { e.printStackTrace(); } 

	} 
	
    public static class CFGParserClient{
    	
    	/**
    	 * Maps each iCal property to the grammar nonterminal that carries its text, so the
    	 * ParseTree getters can turn a property into a key of the offset maps.
    	 */
    	static Map<Property, String> make_nonterm_prop_map(){
    		HashMap<Property, String> map = new HashMap<Property, String>();
    		map.put(iCal.dtstart, "whenmod");
    		map.put(iCal.attendee, "withmod");
    		map.put(iCal.location, "locmod");
    		map.put(iCal.summary, "subjmod");
    		return map;
    	}
    	
    	public static class ParseTree{
    		
    		Map<Property, String> NT2PROP=make_nonterm_prop_map();
    		String input = null;
    		Model m = null;
    		Resource obs = null;
    		
    		/**
    		 * These three maps are keyed by nonterminal name and are filled only through
    		 * addOffset.
    		 */
    		Map<String, Integer> nt2start = null;
    		Map<String, Integer> nt2end = null;
    		Map<String, String> nt2text = null;
    		
    		/**
    		 * The N-Triples are read into a fresh model, and relative URIs are resolved against
    		 * the given base. The event resource found in that model is the subject that
    		 * getSemanticValue reads from.
    		 */
    		public ParseTree(String input, String ntriples){
    			nt2start = new HashMap<String, Integer>();
    			nt2end = new HashMap<String, Integer>();
    			nt2text= new HashMap<String, String>();
    			this.input=input;
    			m = ModelFactory.createDefaultModel();
    			m.read(new StringReader(ntriples), "http://ontology.example/connectingme/plum#", "N-TRIPLE");
    			obs = this.findObs();
    			assert(obs!=null):"Couldn't find observation in these ntriples";
    			    		
    		}

    		/**
    		 * Returns the first subject typed as a Plum Event in iterator order, or null when the
    		 * model has none.
    		 */
    		Resource findObs(){
    			ResIterator resiter = m.listSubjectsWithProperty(RDF.type, PlumURIs.Event);
    			if(resiter.hasNext()){
    				return resiter.nextResource();
    			}
    			return null;
    		}
    		void processOffsets(Object[] offset_arr){
    			
    			    			
    		}
    		
    		/**
    		 * A name missing from NT2PROP is still stored, with a warning, but no getter can reach
    		 * it. A repeated name overwrites the earlier offsets and text.
    		 */
    		void addOffset(String nterminal, int start, int end, String text){
    			if(!(this.NT2PROP.values().contains(nterminal))){
    				System.err.println("Warning: adding a nonaccessible nonterminal: "+nterminal);
    			}
    			nt2start.put(nterminal, start);
    			this.nt2end.put(nterminal, end);
    			this.nt2text.put(nterminal, text);
    		}
    		
    		/**
    		 * For example, iCal.location maps to "locmod", which is then looked up in nt2start.
    		 * Unboxing throws NullPointerException if the property is unmapped or that nonterminal
    		 * was never added.
    		 */
    		public int getStartingOffset(Property p){
    			return nt2start.get(this.NT2PROP.get(p));
    		}
    		public int getEndingOffset(Property p){
    			return nt2end.get(this.NT2PROP.get(p));
    		}
    		
    		/**
    		 * Unlike the offset getters, this returns null when nothing was recorded for the
    		 * property.
    		 */
    		public String getText(Property p){
    			return nt2text.get(this.NT2PROP.get(p));
    		}
    		
    		/**
    		 * Takes the first object of p on the event and returns its Java value as decoded from
    		 * the literal's datatype. It throws if there is no such object or if the object is not
    		 * a literal.
    		 */
    		public Object getSemanticValue(Property p){
    			return ((Literal) m.listObjectsOfProperty(obs, p).next()).getValue();
    		}
    		public void printTree(){
    			System.out.println("ptree "+this);
    			System.out.println("model: "+this.m);
    			System.out.println("n2start: "+this.nt2start);
    			System.out.println("n2end: "+this.nt2end);
    			System.out.println("n2text: "+this.nt2text);
    		}
    	}
    	/**
    	 * The reply is read as a three-element array: the parse count, an array of N-Triples
    	 * strings, and one array per tree of {name, start, end, text} tuples. A count of zero
    	 * gives null.
    	 */
    	public static List<ParseTree> pidginParse(XmlRpcClient xmlRpcClient, String input_str, String[] grammars){
    		
    			try {
    				Object[] params = new Object[] { grammars, input_str };
    				
    				Object[] result = (Object[]) (xmlRpcClient.execute("pidginParse", params));
    				int n_parse_trees = ((Integer)(result[0])).intValue();
    				System.out.println("Got N parse trees: "+n_parse_trees);
    				if(n_parse_trees==0)
    				{
    					return null;
    				}
    				
    				List<String> n3exprs = new ArrayList<String>();

    				Object[] n3strs = (Object[])(result[1]);
    				for(Object n3str: Arrays.asList(n3strs)){
    					n3exprs.add((String)n3str);
    				}
    				
    				ArrayList<ParseTree> pt = new ArrayList<ParseTree>();
    				
    				// Only the first n_parse_trees strings are used, so the reply must hold at
    				// least that many.
    				for(int i = 0; i < n_parse_trees; i++){
    					pt.add(new ParseTree(input_str, n3exprs.get(i)));
    				}

    				Object[] parts = (Object[])(result[2]);
    				// Tuple arrays are matched to trees by index, so parts must not be longer than
    				// the tree list.
    				for(int tree=0; tree < parts.length; tree++){
    					Object[] ntlist =(Object[])(parts[tree]);
    					for(Object nt: Arrays.asList(ntlist)){
    						Object[] nt_fields = (Object[])nt;
    						String nt_name = (String)nt_fields[0];
    						int nt_start = ((Integer)(nt_fields[1])).intValue();
    						int nt_end   = ((Integer)(nt_fields[2])).intValue();
    						String nt_text = (String)nt_fields[3];
    						
    						// For example, a tuple {"whenmod", s, e, t} can later be read through
    						// getStartingOffset(iCal.dtstart), getEndingOffset and getText.
    						pt.get(tree).addOffset(nt_name,nt_start, nt_end, nt_text);
    					}
    				}
    				
    				return pt;    				
    			} catch (RuntimeException re) {
    				re.printStackTrace();
    			} catch (XmlRpcException e) {
    				e.printStackTrace();
    			}
    		
            return null;
    			
    	}
    }
    
	/**
	 * Sends one string to parse_date. A blank reply gives null. Otherwise every subject typed
	 * ValueParse is returned, in the unspecified order of the set, and a reply that fails to parse
	 * gives null.
	 */
	public List<Resource> parseDate(XmlRpcClient xmlRpcClient, String input_str){
		
		try {
			Object[] params = new Object[] { input_str };
			
			String result = (String) (xmlRpcClient.execute("parse_date", params));
			if(result.trim().length()==0)
			{
				return null;
			}
			
			List<Resource> results = new ArrayList<Resource>();
			
			try{
			Model m = ModelFactory.createDefaultModel();
			m.read(new StringReader(result), "http://ontology.example/connectingme/pidgin#", "N-TRIPLE");
			for(Object parse_res_o: m.listSubjectsWithProperty(RDF.type, PidginURIs.ValueParse).toSet()){
				results.add((Resource)parse_res_o);
			}
			return results;
			}
			catch(RuntimeException re){
				re.printStackTrace();
			}
			return null;
		} catch (XmlRpcException e) {
			e.printStackTrace();
		}
		return null;
	
	}
	
    /**
     * Parses with the two grammars listed here, in this order.
     */
    public static List<CFGParserClient.ParseTree> pidginParseMeeting(XmlRpcClient xmlRpcClient, String input){
    	
    	System.out.println("Being asked to parse \""+input+"\"");
    	return CFGParserClient.pidginParse(xmlRpcClient, input, new String[] { "meeting_fast", "when_grammar" });
    }
    
    /**
     * Passing a null Chron keeps the current static host and port.
     */
    public static void testCFGParser(){
        String test = "meeting with jones at 5pm 4/23/2007 about happiness and thesis at stata";
        PidginClient cp = new PidginClient((Chron) null);
        cp.init();
        List<CFGParserClient.ParseTree> result = PidginClient.pidginParseMeeting(cp.client,test);
        System.out.println("test : "+test+" result: ");
        if(result!=null)
        for(CFGParserClient.ParseTree ptree: result)
        {
        	System.out.println("ptree "+ptree);
        	System.out.println("model: "+ptree.m);
        	System.out.println("n2start: "+ptree.nt2start);
        	System.out.println("n2end: "+ptree.nt2end);
        	System.out.println("n2text: "+ptree.nt2text);
        }
    }
    
    /**
     * Parses "14:00" and prints each result's type and value. The final cast expects the value
     * literal to be an XSD date-time.
     */
    public static void testDateParser(){
        String test = "meeting with jones at 5pm 4/23/2007 about happiness and thesis at stata";
        PidginClient cp = new PidginClient(Chron.getInstance());
        cp.init();
        List<Resource> results = cp.parseDate(cp.client,"14:00");
        
        System.out.println("Result: "+results);
        if(results!=null)
        for(Resource r: results){
        	System.out.println("valuetype["+r+"]: "+r.getProperty(PidginURIs.valueType).getResource()+" ");
        	System.out.println("value["+r+"]: "+r.getProperty(PidginURIs.value).getLiteral()+" ");
        	System.out.println("value datatype uri "+r.getProperty(PidginURIs.value).getLiteral().getDatatypeURI());
        	System.out.println("as a calendar: "+((XSDDateTime)r.getProperty(PidginURIs.value).getLiteral().getValue()).asCalendar());
        	

        }
        
    }
    
    
    public static void main(String[] args){
    	testDateParser();
    }
}
