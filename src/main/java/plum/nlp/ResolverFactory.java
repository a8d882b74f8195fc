/*
 * Builds an ordered list of resolvers that turn a string into RDF literals by trying integer,
 * float and double parsing, then date parsing through the pidgin server. main feeds each line from
 * standard input to every resolver in that order.
 */
package plum.nlp;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import plum.Chron;
import plum.ont.PidginURIs;

public class ResolverFactory {

	/**
	 * Created and initialised by the first date resolver that is built, then reused by all later
	 * getResolvers calls.
	 */
	static PidginClient pc = null;
	public static List<ValueResolver> getResolvers() {
		// Numeric literals from the resolvers of one call are all created in this model.
		final Model m = ModelFactory.createDefaultModel();
		
		return new ArrayList<ValueResolver>() {{
			add(new ValueResolver(){
				// A string that is not an integer gives null rather than an empty list. For
				// example, "3.5" gives null here, while the float resolver returns 3.5.
				public List<? extends RDFNode> resolveValue(String s){
					try{
						int i = Integer.parseInt(s);
						return new ArrayList<Literal>(){ {
							add(m.createTypedLiteral(i));
						}};
					}
					catch(NumberFormatException nfe){
						return null;
					}
				}
			});
			add(new ValueResolver(){
				public List<? extends RDFNode> resolveValue(String s){
					try{
						return new ArrayList<Literal>(){ {
							add(m.createTypedLiteral(Float.parseFloat(s)));
						}};
					}
					catch(NumberFormatException nfe){
						return null;
					}
				}
			});
			add(new ValueResolver(){
				public List<? extends RDFNode> resolveValue(String s){
					try{
						return new ArrayList<Literal>(){ {
							add(m.createTypedLiteral(Double.parseDouble(s)));
						}};
					}
					catch(NumberFormatException nfe){
						return null;
					}
				}
			});
			add(new ValueResolver(){
		        {
		        	if(pc==null){
		        		pc = new PidginClient(Chron.getInstance());
		        		pc.init();
		        	}
		        }
				// A date the server cannot parse gives an empty list, while any exception gives
				// null.
				public List<? extends RDFNode> resolveValue(String s){
					try{
						return new ArrayList<Literal>(){ {
							List<Resource> l = pc.parseDate(pc.client, s);
				            if (l!=null){
				            	for(Resource r: l){
				            		add(r.getProperty(PidginURIs.value).getLiteral());
				               }
				           }
						}};
					}
					catch(Exception nfe){
						nfe.printStackTrace();
						return null;
					}
				}
			});
		}};
	}
	public static void main(String[] args) {
		try {
			BufferedReader br = new BufferedReader(
				       new InputStreamReader(System.in));
			System.out.print(">");
			String s = null;
			List<ValueResolver> resolvers = getResolvers();
			// Repeats until end of input, printing every resolver's result for each line.
			while((s=br.readLine())!=null){
				for(ValueResolver r: resolvers){
					System.out.println("resolving with resolver "+r.toString()+" : "+r.resolveValue(s));
				}
				System.out.print(">");;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	
	
}
