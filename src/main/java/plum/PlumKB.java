package plum;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.util.FmtUtils;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.hp.hpl.jena.vocabulary.VCARD;
import com.hp.hpl.jena.vocabulary.XSD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import plum.ont.PlumURIs;

/**
 * base class for storing and querying knowledge about a user's plum entities,
 * interests and behavior
 */
public class PlumKB {
	protected Model base_model = null;
	
	static final String newline = "\n";
	public PlumKB(){
		base_model = ModelFactory.createDefaultModel();
	}
	public PlumKB(String base_model_filename){
		// this() first creates an empty default model, which is then replaced by the loaded one.
		this();
		base_model = PlumKBFactory.loadBaseModel(base_model_filename);
	}
	
	public PlumKB(DBConf model_db_loc){
		this();
		base_model = PlumKBFactory.loadBaseModel(model_db_loc);
	}
	
	/**
	 * get  model used to dynamically modify kb
	 * @return
	 */
	public synchronized Model getCreationModel(){
		// The creation, query and base models are all this one model. Writes become visible to
		// queries at once, and the entailed and non-entailed checks in isType give the same
		// answer.
		return base_model;
	}
	/**
	 * get the model used for answering queries about the KB
	 * @return model
	 */
	public synchronized Model getQueryModel(){
		return base_model;
		
	}

	/**get the base model
	 * */
	public synchronized Model getBaseModel(){
		return base_model;
	}
	
	/**
	 * return a version of this resource that is in the creation model
	 * @param r
	 * @return
	 */
	public Resource getFromCreationModel(Resource r){
		return getCreationModel().getResource(r.getURI());
	}
	
	/**
	 * return a version of this resource that is in the base model
	 * @param r
	 * @return
	 */
	public Resource getFromBaseModel(Resource r){
		return getBaseModel().getResource(r.getURI());
	}
	/**
	 * return a version of this resource that is in the query model
	 * @param r
	 * @return
	 */
	public Resource getFromQueryModel(Resource r){
		return getQueryModel().getResource(r.getURI());
	}
	
	/**
	 * PLUM and plum are bound to the same namespace, so either spelling works in patterns. The
	 * header ends with "select", so the select clause follows directly.
	 */
	static final String sparql_header= "prefix PLUM: <http://projects.csail.mit.edu/connectingme/plum#> \n"+
			"prefix plum: <http://projects.csail.mit.edu/connectingme/plum#> \n"+
			"prefix jk: <http://projects.csail.mit.edu/connectingme/calnolio#> \n"+
			"prefix rdf: <"+RDF.getURI() + "> "+newline+
			"prefix rdfs: <" + RDFS.getURI()+ "> "+newline+
			"prefix xsd: <" + XSD.NS + "#> "+newline+
			" select ";
	
	static final String wherestart= " where { \n";
	static final String whereend= "\n}\n";

	/**
	 * 
	 * @param select_clause
	 * @param whereclause
	 * @param restrictions string appended to the where clause, or null
	 * @param order_by - use asc or desc prefix appropriately, ex. " desc(?time)"
	 * @param limit must be >0 to be set, 0=> no limit
	 * @param offset must be >0 to be set, 0=> no offset
	 * @return
	 */
	static final String make_query(String select_clause,String whereclause, String restrictions,
			String order_by,int limit,int offset){
		StringBuffer query = new StringBuffer();
		query.append(sparql_header);
		//do select
		query.append(select_clause);

		//do where
		//( ?obs ?plumpred1 ?value ) .  
		query.append(wherestart);
		query.append(whereclause);
		query.append(restrictions==null?"":restrictions);
		query.append(whereend);
		// A null order_by adds no ORDER BY. LIMIT and OFFSET are emitted only for values above 0.
		// Example: order_by "desc(?time)", limit 1, offset 0 gives " order by desc(?time)\nLIMIT
		// 1\n".
		String sparql_tail = 
				(order_by==null? "" : " order by " +order_by  ) +newline +
				(limit > 0? "LIMIT " + limit + newline:"")+
				(offset> 0 ? "OFFSET " + offset:"")
		; 
		query.append(sparql_tail);

		return query.toString(); 
	}
	/**
	 * 
	 * @param m
	 * @param obj -- object-language triples, subject/pred/object. can be String, Resource, Literal
	 * @param restrictions
	 * @param fields- fields that should be queried for in the result set
	 * @param order_by order by expression or null
	 * @param limit <= 0 to leave unlimited
	 * @param offset <= 0 to leave unset
	 * @return list of maps of field name to RDFNode
	 */
	public static synchronized List<Map<String,RDFNode>> sparql_query(Model m,
			Object [][] obj, String restrictions, String[]  fields,
			String order_by,int limit,int offset){
		return sparql_query(m,Arrays.asList(obj),restrictions, fields, order_by, limit, offset);
	}
	/**
	 * run a sparql query on the given model
	 * the result will be a set of maps
	 * each of which has the set of fields indicated by fields
	 * @param sentences
	 * @param restrictions
	 * @param fields
	 * @return list of maps from field names to nodes
	 */
	public static synchronized List<Map<String,RDFNode>> sparql_query(Model m, List<Object[]> sentences,
			String restrictions, String[] fields, String order_by,int limit,int offset){
		
		StringBuffer selectclause = new StringBuffer();
		for(String field: Arrays.asList(fields)){
			selectclause.append(field);
			selectclause.append(" ");
			
		}
		String sentterm = " .\n";
		StringBuffer body = new StringBuffer();
		for(Object[] sentence: sentences){
			StringBuffer sent = new StringBuffer();
			sent.append("  ");

			for(Object term: Arrays.asList(sentence)){
				if(term instanceof String){
					String t= (String) term;
					if(t.startsWith("?"))
						sent.append(t.trim());
					else if(t.startsWith("http://"))
						sent.append("<" + t.trim()+">");
					else sent.append(t.trim());
				}
				if(term instanceof Resource)
					sent.append("<"+((Resource)term).getURI() +">");
				// Written in full SPARQL form: escaped, with its datatype or language tag.
				if(term instanceof Literal)
					sent.append(FmtUtils.stringForNode(((Literal) term).asNode(), (PrefixMapping) null));
				// Every term is followed by a space and each sentence ends with " .", e.g.
				// {"?x","rdf:type","plum:Obs"} gives "  ?x rdf:type plum:Obs  .".
				sent.append(" ");
			}
			

			sent.append(sentterm);
			body.append(sent);
		}
			
		String qstring = make_query(selectclause.toString(), body.toString(), restrictions, order_by, limit, offset);
		List<Map<String,RDFNode>> results = execute_query(m, qstring,fields);
		if(Chron.DEBUG_QUERY){
			Chron.debug("----------------------------------------");
			Chron.debug(qstring);

			Chron.debug("query["+results.size() + "] results: "+results);
			Chron.debug("----------------------------------------");
		}
		return results;
	}

	
	static List<Map<String,RDFNode>> execute_query(Model m,String sparql_query,String[] fieldnames){
		// Locks the model itself, so queries against one model run one at a time even across
		// different PlumKB instances.
		synchronized(m){
			QueryExecution qex = null;
			try{
				ArrayList<Map<String,RDFNode>> results = new ArrayList<Map<String,RDFNode>>();
				//create the query and execute it, and parse the results
				Query query = QueryFactory.create(sparql_query);
				qex = QueryExecutionFactory.create(query, m);
				ResultSet resset = qex.execSelect();
				
				while(resset.hasNext()){
					HashMap<String,RDFNode> fields= new HashMap<String,RDFNode>();

					QuerySolution qsoltn = resset.nextSolution();
					//get all of the resources we are interested in 
					for(int field_i=0; field_i < fieldnames.length; field_i++){
						// A field left unbound in a solution, e.g. from an OPTIONAL pattern, is
						// left out of that row's map rather than stored as null.
						if(qsoltn.contains(fieldnames[field_i]))
							fields.put(fieldnames[field_i], qsoltn.get(fieldnames[field_i]));
						//only if the solution set contains a value for the field do we add it to the result
						else{
							Chron.debug("QUERY doesn't contain fieldname"+ fieldnames[field_i]);;
						}
					}
					// A row binding none of the requested fields is dropped, so results.size() can
					// be smaller than the number of solutions.
					if(fields.keySet().size()>0)
						results.add(fields);
				}
				return results; 
				
			}catch(Exception e){
				e.printStackTrace();
				return new ArrayList<Map<String,RDFNode>>();
			}finally{
				if(qex != null) qex.close();
			}
		}
	}

	
	

	static HashSet<Statement> get_all_statements_with_subject(Model m, Resource obs){
		StmtIterator cacheiter = m.listStatements(obs,null,(RDFNode)null);//( ?obs ?plumpred ?setval)   
		HashSet<Statement> statement_set = new HashSet<Statement>();
		while(cacheiter.hasNext()){
			statement_set.add(cacheiter.nextStatement());
		}
		return statement_set;
	}
	
	/**for a set of subjects get all of the statements where those are subjects 
	 */
	static HashSet<Statement> getStatementswithSubjects(Model m, HashSet<Resource> subjects){
		HashSet<Statement> statement_set = new HashSet<Statement>();
		for(Resource s: subjects){
			//get all of the statements where the subject of this resource is 's'
			StmtIterator stiter = m.listStatements(s,null,(RDFNode)null);
			HashSet<Statement> hs = (HashSet<Statement>)stiter.toSet();
			statement_set.addAll(hs);
		}
		return statement_set;
	}
	
	/**
	 * for a set of statements, return all of the resources that are object of any of those statements
	 * @return
	 */
	static HashSet<Resource> getResourceObjectsofStatements(Model m, HashSet<Statement> statements){
		HashSet<Resource> object_set = new HashSet<Resource>();
		for(Statement s: statements){
			if(s.getObject().isResource())
				object_set.add((Resource) s.getObject());
		}
		return object_set;
	}
	
	static HashSet<Resource> get_resource_objects_of_statements_of_resources(Model m,HashSet<Resource> resources){
		return getResourceObjectsofStatements(m, getStatementswithSubjects(m,resources));
	}
	/**add a statement to this plum agent */
	public synchronized Model add(Statement st){
		Model m = this.getCreationModel();
		m.add(st);
		return getQueryModel();
	}
	/** add the model to this plum agent*/
	public synchronized void add(Model toadd){
		// Statements are gathered into a set before adding. Passing this KB's own model therefore
		// does not modify the model being iterated.
		for(Object mset: toadd.listStatements().toSet()){
			add((Statement)mset);
		}
	}
	
	public synchronized void remove(Resource r, Property p, RDFNode o){
		this.getCreationModel().remove(r,p,o);
	}
	/** removes all statements matching the given subject, predicate and object from the model*/
	public synchronized void removeAll(Resource r, Property p, RDFNode o){
		this.getCreationModel().removeAll(r,p,o);
	}
	
	/**
	 * returns the resource with uri
	 * @param uri
	 * @return
	 */
	public synchronized Resource getResource(String uri){
		return this.getCreationModel().getResource(uri);
	}
	
	/**
	 * returns the resource with uri
	 * @param uri
	 * @return
	 */
	public synchronized Resource getResource(URI uri){
		return this.getCreationModel().getResource(uri.toString());
	}
	
	/**
	 * gets the property with this uri from this creation model
	 * @param uri
	 * @return
	 */
	public synchronized Property getProperty(String uri){
		return this.getCreationModel().getProperty(uri);
	}
	
	/**
	 * create a jena resource with no uri in the creation model of this agent
	 * @return
	 */
	public synchronized Resource createResource(){
		return this.getCreationModel().createResource();
	}

	/**
	 * create a jena property with normal uri in the creation model of this agent
	 * @return
	 */
	public synchronized Property createProperty(String uri){
		return this.getCreationModel().createProperty(uri);
	}
	
	/**create a jena resource with plum uri in the creation model of this agent
	 * 
	 * @param name - name of the resource, will be appended to the end of the plum uri
	 * @return
	 */
	public synchronized Resource createPLUMResource(String name){
		return this.getCreationModel().createResource("http://projects.csail.mit.edu/connectingme/plum#"+name);
	}
	
	/**get the resource named 'name' in the creation model of this agent
	 * not to be used by default
	 * 
	 * @param name - name of the resource, will be appended to the end of the plum uri
	 * @return
	 */
	@Deprecated
	public synchronized Resource getPLUMResource(String name){
		return this.getCreationModel().getResource("http://projects.csail.mit.edu/connectingme/plum#"+name);
	}

	/**get the property named 'name' in the creation model of this agent
	 * 
	 * @param name - name of the property, will be appended to the end of the plum uri
	 * @return
	 */
	@Deprecated
	public synchronized Property getPLUMProperty(String name){
		return this.getCreationModel().getProperty("http://projects.csail.mit.edu/connectingme/plum#"+name);
	}
	
	/**create a jena property with plum uri in the creation model of this agent
	 * 
	 * @param name - name of the property, will be appended to the end of the plum uri
	 * @return
	 */
	public synchronized Property createPLUMProperty(String name){
		return this.getCreationModel().createProperty("http://projects.csail.mit.edu/connectingme/plum#"+name);
	}


	public static synchronized Resource createNamedPLUMResource(Model m,String localName){
		// With a null name a generated GUID is used.
		if(localName==null)
			localName = plumutil.createGUID(24); //create a default guid name for the resource

		// getResource reuses any resource already holding this URI, so a repeated name does not
		// create a second one.
		return m.getResource("http://projects.csail.mit.edu/connectingme/plum#"+  localName);
	}
	
	/**create a resource in the creation model of this agent with a guid appended onto the plum uri*/
	public synchronized Resource createNamedPLUMResource(){
		return createNamedPLUMResource(this.getCreationModel(), null);
		
	}
	public synchronized Seq createSeq(){
		return this.getCreationModel().createSeq();
	}

	public synchronized Seq getSeq(Resource o){
		return this.getCreationModel().getSeq(o);
	}

	/** create a bag in the creation model */
	public synchronized Bag createBag(){
		return this.getCreationModel().createBag();
	}
	
	/** get a bag in the creation model */
	public synchronized Bag getBag(Resource r){
		return this.getCreationModel().getBag(r);
	}
	
	public synchronized Resource createResource(String uri){
		return this.getCreationModel().createResource(uri);
	}
	
	public synchronized Statement createStatement(Resource r,Property p, RDFNode n){
		return this.getCreationModel().createStatement(r,p,n);
	}
	
	public synchronized Literal createLiteral(Object s){
		Literal l;
		// Object itself must be caught here: looking up createLiteral(Object) would find this same
		// method and recurse forever. s must not be null, since getClass is called on it.
		if(s.getClass().equals(Object.class))
			l= getCreationModel().createLiteral(s.toString());
		// boxed numbers and booleans, and Calendar subclasses, have no overload of their exact class
		else if(s instanceof Number || s instanceof Boolean || s instanceof Calendar)
			l= getCreationModel().createTypedLiteral(s);
		else
			try {
				//dispatch to the overload matching the runtime class, if any
				l= (Literal) PlumKB.class.getMethod("createLiteral",s.getClass()).invoke(this, s);
			} catch (Exception e) {
				// Any lookup or invocation failure lands here, so this method never throws for a
				// non-null argument.
				l=getCreationModel().createLiteral(s.toString());
			} 
		return l;
	}
	public synchronized Literal createLiteral(int d){
		return this.getCreationModel().createTypedLiteral(d);
	}
	public synchronized Literal createLiteral(long d){
		return this.getCreationModel().createTypedLiteral(d);
	}
	public synchronized Literal createLiteral(float d){
		return this.getCreationModel().createTypedLiteral(d);
	}
	
	public synchronized Literal createLiteral(Calendar c){
		return this.getCreationModel().createTypedLiteral(c);
	}
	
	public synchronized Literal createLiteral(Date date){
		// Uses the default time zone and locale. The instant is kept, and the literal is typed
		// like a Calendar literal.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		return this.getCreationModel().createTypedLiteral(c);
	}
	

	public synchronized Literal createLiteral(boolean b){
		return this.getCreationModel().createTypedLiteral(b);
	}
	public synchronized Literal createLiteral(char c){
		return this.getCreationModel().createTypedLiteral(c);
	}
	public List<Map<String, RDFNode>> query_model(String sparql_query,
			String[] fieldnames) {
		return execute_query(this.getQueryModel(), sparql_query, fieldnames);
	}
	
	
		/**
		 * return the most recent result, ordered by ?time
		 * @param obj
		 * @param restrictions
		 * @param fields
		 * @return
		 */
		public synchronized Map<String,RDFNode>sparql_query_last(
				Object[][] obj,
				String restrictions,String[] fields){
			// The pattern must bind ?time. Otherwise the descending order has nothing to sort on,
			// and the single row kept is arbitrary.
			List<Map<String, RDFNode>> results = sparql_query(this.getQueryModel(), obj, 
					restrictions, fields, "desc(?time)", 1, 0);

			//we want to return FIRST result
			if(results.size()>0)	
				return results.get(0);
			else
				return null;
		}


	public synchronized List<Map<String,RDFNode>> sparql_query(
			Object[][] obj
			,String restrictions, String[] fields,
			String order_by,int limit,int offset){
		return sparql_query(this.getQueryModel(), obj, restrictions, fields, order_by,limit,offset);
		
	}
	
	
	public synchronized List<Map<String,RDFNode>> sparql_query(List<Object[]> sentences
			,String restrictions, String[] fields,
			String order_by,int limit,int offset){
		return sparql_query(this.getQueryModel(), sentences, restrictions, fields, order_by,limit,offset);
			
	}
	public boolean exportModelToFile(File f, boolean writeCached){
		return exportModelToFile(f,"RDF/XML",writeCached);
	}

	public boolean exportModelToFile(File f){
		return exportModelToFile(f,"RDF/XML",true);
	}

	
	public synchronized boolean exportModelToFile(File f, String rdfformat){
		return exportModelToFile(f, rdfformat,true);
	}
	/**save the base model to the file specified by f
	 * 
	 * @param f
	 * @param rdfformat
	 * @param writeCached - also write the creation model to a ".cached" file next to f
	 * @return
	 */
	public synchronized boolean exportModelToFile(File f, String rdfformat,boolean writeCached){
		try {
			// The base model is written first. When writeCached is set, the same content also goes
			// to f plus ".cached", since the creation model is the base model.
			FileOutputStream fos = new FileOutputStream(f);
			try {
				getBaseModel().write(fos,rdfformat);
				if(writeCached) {
					FileOutputStream cachedfos = new FileOutputStream(new File(f.getAbsolutePath() + ".cached"));
					try {
						getCreationModel().write(cachedfos,rdfformat);
					} finally {
						cachedfos.close();
					}
				}
			} finally {
				fos.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public List<Statement> get_statements_with_subject(Model m,Resource subj){
		ArrayList<Statement> al = new ArrayList<Statement>();
		
		StmtIterator siter = m.listStatements(subj,(Property)null, (RDFNode)null);
		
		while(siter.hasNext()){
			al.add(siter.nextStatement());
		}
		return al;
	}
	
	public Resource getResourceProperty(Resource n, String localname){
		// The localname getters resolve the name in the plum namespace. Like the Property
		// versions, they need the property to be present, since getProperty returns null when it
		// is absent. With several values, one of them is used.
		return n.getProperty(getPLUMProperty(localname)).getResource();
	}
	public String getStringProperty(Resource n, String localname){
		return n.getProperty(getPLUMProperty(localname)).getString();
	}
	public int getIntProperty(Resource r, String localname){
		return r.getProperty(this.getPLUMProperty(localname)).getInt();
	}
	
	public long getLongProperty(Resource r, String localname){
		return r.getProperty(this.getPLUMProperty(localname)).getLong();
	}
	
	public boolean getBoolProperty(Resource r, String localname){
		return r.getProperty(this.getPLUMProperty(localname)).getBoolean();
	}

	public Calendar getCalendarProperty(Resource r, String localname) {
		return (Calendar)plumutil.getLiteralValue(
				r.getProperty(this.getPLUMProperty(localname)).getLiteral()
		);
	}
	public Resource getResourceProperty(Resource n, Property p){
		return n.getProperty(p).getResource();
	}
	public String getStringProperty(Resource n, Property p){
		return n.getProperty(p).getString();
	}
	public int getIntProperty(Resource r, Property p){
		return r.getProperty(p).getInt();
	}

	public double getDoubleProperty(Resource r, Property p){
		return r.getProperty(p).getDouble();
	}

	public long getLongProperty(Resource r, Property p){
		return r.getProperty(p).getLong();
	}
	
	public boolean getBoolProperty(Resource r, Property p){
		return r.getProperty(p).getBoolean();
	}

	public static Calendar getCalendarProperty(Resource r, Property p) {
		return (Calendar)plumutil.getLiteralValue(
				r.getProperty(p).getLiteral()
		);
	}
	
	public Resource encodePersonIdentifiers(String given,String family,String fullname,String email){
		Resource r = createNamedPLUMResource();
		
		// Checked only when assertions are enabled. Otherwise, with all fields null, a resource
		// with just its type is still created.
		assert given!=null || family!=null || fullname!=null || email!=null : "One field must not be null.";
		this.add(createStatement(r, RDF.type,PlumURIs.PersonIdentifier));
		// Each present field goes through createLiteral(Object), so names and email are stored as
		// plain string literals.
		if(given!=null)
		    this.add(createStatement(r,VCARD.Given, createLiteral(given)));
		if(family!=null)
		    this.add(createStatement(r,VCARD.Family, createLiteral(family)));
		if(fullname!=null)
		    this.add(createStatement(r,VCARD.FN, createLiteral(fullname)));
		if(email!=null)
		    this.add(createStatement(r,VCARD.EMAIL, createLiteral(email)));
		return r;
		
	}
	/**debug methods*/
	public static void printStatements(StmtIterator si){
		while(si.hasNext()){
			System.out.println(si.next());
		}
		System.out.flush();
	}
	public static void printModelStatements(String label, Model m){
		Chron.debug("XX statements in " +label + " model [" + m.size() + "] ");
		printStatements(m.listStatements());
	}
	
	public boolean isType(Resource r, RDFNode target,boolean entailed){
		// Without entailment both the creation and base models are checked. With entailment only
		// the query model is consulted.
		if(!entailed){
			if(this.getCreationModel().contains(r, RDF.type, target) 
					|| this.getBaseModel().contains(r,RDF.type, target))
				return true;
			else return false;
		}
		else{
			return this.getQueryModel().contains(r, RDF.type, target);
		}
	}
	void debug_list_type(Resource r){
		// Re-obtains r by URI so its properties are read from the query model.
		r = this.getQueryModel().getResource(r.getURI());
		System.out.println("Query model is " +this.getQueryModel());
		printStatements(this.getQueryModel().listStatements(r,null,(RDFNode)null));
		System.out.print("Type of resource "+r.getURI()+" : ");
		
		StmtIterator siter = r.listProperties(RDF.type);
		
		while(siter.hasNext()){
			Statement st = siter.nextStatement();
			System.out.println(st.getObject());
		}
		System.out.println("");
		
		
	}
	
	/*
	 * migration of statements
	 * entire graph under a resource can be 
	 * moved to another model
	 */
	
	public static void get_connective_closure_of_statements_with_subjects_helper(Model m, Set<Resource> subjs,
			Set<Resource> explored,Set<Statement> stmts, 
			Set<Resource> traverse_resources_of_types){

		// Expands one frontier level per call and recurses on the objects it reaches. Recursion
		// depth equals the number of levels walked, not the number of statements.
		HashSet<Resource> tails = new HashSet<Resource>();
		for(Resource subj: subjs){
			// The explored set stops cycles. A subject reached twice is expanded only once, and
			// statements are collected only for expanded subjects.
			if(explored.contains(subj)) continue;
			explored.add(subj);
			for(Object stmt_o: m.listStatements(subj,null,(RDFNode) null).toSet()){
				Statement stmt = (Statement) stmt_o;
				stmts.add(stmt);
				// Start subjects are always expanded, and only objects beyond them are filtered by
				// type. A null type set follows every resource object. Literals are never
				// followed.
				if(stmt.getObject().isResource() && 
						(traverse_resources_of_types == null|| checkResourceIsOfAType(stmt.getResource(),traverse_resources_of_types)))
					tails.add(stmt.getResource());
			}
		
		}
		if(tails.size() > 0)
			get_connective_closure_of_statements_with_subjects_helper(m, tails,explored,stmts,traverse_resources_of_types);
	}

	/**
	 * return the closure of statements 
	 * @param m - model containing the graph 
	 * @param subjs - starting set of subjects of the graph
	 * @param traverse_resources_of_types 
	 * @return
	 */
	public static Set<Statement> get_connective_closure_of_statements_with_subjects(Model m, Set<Resource> subjs, Set<Resource> traverse_resources_of_types){
		HashSet<Resource> explored = new HashSet<Resource>();
		HashSet<Statement> stmts= new HashSet<Statement> ();
		get_connective_closure_of_statements_with_subjects_helper (m, subjs,explored,stmts,traverse_resources_of_types);
		return stmts;
	}
	
	
	/**
	 * check if the resource is of a type in the set of types
	 * @param test
	 * @param include_resources_of_types
	 * @return
	 */
	private static boolean checkResourceIsOfAType(Resource test, Set<Resource> include_resources_of_types){
		//test type of this resource
		for (Resource r: include_resources_of_types){
			// Types are looked up in the resource's own model. Here that is the model being
			// walked, because the resource comes from one of its statements.
			if(test.getModel().listStatements(test,RDF.type, r).hasNext())
					return true;
		}
		return false;
		
	}
	
	/** 
	 * 	NOTE: picking out elements
	 * 
	 * 1. A specified list of start nodes.
	 * 2. OPTIONAL type information restricting which object nodes are traversed.
	 * 
	 * 3. Removing nodes from source is a combination of above these steps.
	 * 4. Pre-cleaning -- if the nodes are in the destination then MUST replace them.
	 * 
	 * @param source - model to get statements from 
	 * @param dest - model to migrate statements to
	 * @param start_node -- nodes to traverse from
	 * @param remove_from_source - remove statements that were migrated from source model 
	 * @param pre_clean_destination -- clean the destination model of similar elements about to be added
	 * @param traverse_resources_of_types -- include nodes that can be inherited from
	 */
	public static int copy_stmts_between_models_starting_at_resource(	Model source, Model dest
			,Set<Resource> start_node
			,boolean remove_from_source
			,boolean pre_clean_destination
			,Set<Resource> traverse_resources_of_types, String debug){
		Set<Statement> statements_to_migrate = get_connective_closure_of_statements_with_subjects(source,start_node,traverse_resources_of_types);
		if(statements_to_migrate.size() == 0){
			Chron.debug("Nothing to migrate.");
			return 0;
		}
		
		if(dest != null && pre_clean_destination){
			Chron.debug("Pre cleaning for "+debug);
			// Start nodes are re-obtained by URI in dest, and their closure there is removed
			// first. As a result the copied subgraph replaces the old one rather than merging with
			// it.
			Set<Statement> statements_to_kill = get_connective_closure_of_statements_with_subjects(dest, switchModelsforResources(start_node,dest), traverse_resources_of_types) ;
			for(Statement s: statements_to_kill)
				dest.remove(s);
		}
		
		// With dest null this only removes from source, which is how delete_subgraphs works.
		// Pre-cleaning is skipped in that case.
		for(Statement s: statements_to_migrate){
			if(dest != null) dest.add(s);
			if(remove_from_source) source.remove(s);
		}
		// The count is the size of the source closure, including statements dest already held.
		return statements_to_migrate.size();
		
	}
	
	/**
	 * get new resources from a different model
	 * @param src_res
	 * @param dest
	 * @return
	 */
	public static Set<Resource> switchModelsforResources(Set<Resource> src_res, Model dest){
		// Resources are matched by URI only, so each result belongs to dest even when dest has no
		// statements about it.
		Set<Resource> new_res_set = new HashSet<Resource>();
		for(Resource r: src_res)
			new_res_set.add(dest.getResource(r.getURI()));		
		return new_res_set;
		

	}
	/**
	 * delete subgraphs without making a copy
	 * @param graph
	 * @param roots -- start roots of subgraphs to remove
	 * @param include_resources_of_types -- nodes can be objects beyond start roots of types listed
	 */
	public static void delete_subgraphs(Model graph, Set<Resource> roots,Set<Resource> include_resources_of_types){
		// pre_clean is true but has no effect, because dest is null.
		PlumKB.copy_stmts_between_models_starting_at_resource(graph, null, roots, true, true, include_resources_of_types,null);
	}
	
	public static void copy_all(Model src,Model dest,boolean remove_from_source,boolean pre_clean_destination){
		
		Set<Statement> statements_to_migrate = toStatementSet(src.listStatements());
		
		if(statements_to_migrate.size() == 0){
			return;
		}
		
		if(pre_clean_destination){
			for(Statement s: statements_to_migrate){
				// Removes every dest value for each subject and predicate pair that src uses.
				// Multi-valued properties therefore end up with exactly the src values.
				dest.removeAll(s.getSubject(),s.getPredicate(),null);
			}
		}
		
		// Removing from src inside this loop is fine because the set is a snapshot taken before
		// any change.
		for(Statement s: statements_to_migrate){
			dest.add(s);
			if(remove_from_source) src.remove(s.getSubject(),s.getPredicate(),s.getObject());
		}
		

	}
	
	/**
	 * create a hashset of statements out of an iterator
	 * @param stier
	 * @return
	 */
	public static HashSet<Statement> toStatementSet(StmtIterator stier){
		HashSet<Statement> hs = new HashSet<Statement>();
		// toSet takes a full snapshot, so later changes to the model do not affect the returned
		// set.
		for(Object o: stier.toSet())
			hs.add((Statement)o);
		return hs;
	}
	
	
}
