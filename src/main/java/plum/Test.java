/*
 * Scratch routines for trying out local tools: main runs a script through /usr/bin/osascript and
 * prints what it writes to standard output. foo uses getRDFFiles to load every .rdf file in
 * BASEDIR into one model. It then wraps that model in a rule reasoner configured with
 * RULES_FILENAME and uses print to show the currently_located_at statements. read_rules returns
 * the text of the same rules file.
 */
package plum;

import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.Reasoner;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasonerFactory;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Test {
	   static String BASEDIR = new String("/Users/user1/.atlim/");
	   static String RULES_FILENAME = new String("/Users/user1/Desktop/atlim/ont/atlim.jenarules");
	   


	public static void testscript()
	   {
	   	
	       try {
				Process p = Runtime.getRuntime().exec("/usr/bin/osascript /Users/user1/Desktop/atlim/remembrance/osa/music.scpt");
				// waitFor blocks until the script exits and returns its exit code, which is
				// printed; the script's output is read only afterwards.
				System.out.println("Waiting for .. "+p.waitFor());
				System.out.println(readAll(p.getInputStream()));
				p.getErrorStream().close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	   }
	   private static String readAll(InputStream stream) throws IOException {
	      	BufferedReader breader = new BufferedReader(new InputStreamReader(stream));
	      	StringBuffer sb = new StringBuffer();
	      	String line = "";
	      	// The loop starts with an empty line so it can append before reading, which keeps the
	      	// final null from being appended. Lines are joined with no separator, so the line
	      	// breaks are dropped.
	      	while (line != null) {
	      	  sb.append(line);
	      	  line = breader.readLine();
	      	}
	      	breader.close();
	      	return sb.toString();
	    }

	    public static Iterator<File> getRDFFiles() {
	    	try {
	    		File dir = new File(BASEDIR);
	    		// listFiles returns null when BASEDIR is missing or not a directory. Arrays.asList
	    		// then throws NullPointerException, and the catch returns an empty iterator.
	    		File [] f = dir.listFiles(new FilenameFilter() {

	    			public boolean accept(File dir, String name) {
	    				// The name is trimmed and lowercased before matching, so "data.RDF" is
	    				// accepted.
	    				if (name.trim().toLowerCase().endsWith(".rdf")) return true;
	    				else return false;
	    			}
	    			
	    		});
	    		ArrayList<File> fl = new ArrayList<File>();
	    		fl.addAll(Arrays.asList(f));
	    		return fl.iterator();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		return new ArrayList<File>().iterator();
	    	}
	    }

	    public static String read_rules() {
	       try {
	       StringBuffer sb = new StringBuffer();
	       BufferedReader reader = new BufferedReader(new FileReader(RULES_FILENAME));
	       // Each line is given back its \n so the rule text keeps its line structure; any error
	       // prints a stack trace and returns null.
	       for (String s = reader.readLine();
	      		 s != null;
	      		 s = reader.readLine()) {
	      		   sb.append(s+"\n");
	         }
	       reader.close();
	       return sb.toString();
	       } catch (Exception e) {
	    	   e.printStackTrace();
	       }
	       return null;
	     }

	   
	   public static void foo()
	   {
	     Model model = ModelFactory.createDefaultModel();
	     Iterator<File> f = getRDFFiles();
	     while (f.hasNext()) {
	    	   File file = f.next();
	    	   System.out.println("Loading "+file.getAbsolutePath());
	    	   try {
				// A file that fails to parse is printed and skipped, and the other files still
				// load.
				model.read(file.toURL().toString());
	    	   } catch (Exception e) {
	    		   e.printStackTrace();
	    	   }
	     }
	     // Create the reasoning model using the rules
	     Resource configuration =  model.createResource();
	     // Only the rule set is configured, so the reasoner runs in Jena's default rule mode.
	     configuration.addProperty(ReasonerVocabulary.PROPruleSet,RULES_FILENAME);
	   
	     Reasoner reasoner = GenericRuleReasonerFactory.theInstance().create(configuration);
	     InfModel inf = ModelFactory.createInfModel(reasoner, model);


	     {
	    	 print("Listing statements");
	       // Null subject and object act as wildcards, so this lists every currently_located_at
	       // statement, asserted or inferred.
	       StmtIterator i = inf.listStatements((Resource) null,inf.getProperty("http://people.csail.mit.edu/atlim.n3#currently_located_at"),(RDFNode) null);
	       	 while (i.hasNext()) {
	       		 Statement s = i.nextStatement();
	       		 print(s+"");
	       	 }
	     }

	     
	     
	   }
	   


	   public static void main(String[] args) {
		     testscript();
		   }

	  /**
	   * Method to avoid a System.out.println statement in our code every time
	   * @param s
	   */
	  public static void print(String s)
	  {
	    System.out.println(s);
	  }

}
