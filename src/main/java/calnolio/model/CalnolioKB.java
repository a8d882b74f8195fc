package calnolio.model;

import com.hp.hpl.jena.rdf.listeners.StatementListener;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calnolio.Calnolio;
import calnolio.desktop.dock.QTray;
import calnolio.model.RDF.CalnolioObject;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.ont.CalnolioURIs;
import calnolio.view.util.ProgressFrame;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import plum.Chron;
import plum.DBConf;
import plum.PlumKB;
import plum.PlumKBFactory;
import plum.plumutil;

/**
 * Keeps an in-memory copy of the backing database model. All creation and lookups go to that copy,
 * and saves write notebook and dirty-note subgraphs back to base_model.
 */
public class CalnolioKB extends PlumKB {

	public static String CALNOLIO_ONT = "/ont/calnolio.n3";

	/** The title of the Master Notebook **/
	  public static String MASTER_NOTEBOOK = "Master Notebook";

	  /** The title of the Dashboard **/
	  public static String DASHBOARD_NOTEBOOK = "Dashboard";
	  
	  /**
	   * Maps each note or notebook resource to its object. getNoteByResource and
	   * getNotebookByResource expect an entry for every resource they are given.
	   */
	  private HashMap<Resource, CalnolioObject> cache
	  	= new HashMap<Resource, CalnolioObject>();
	  
	  /**
	   * Filled from base_model in the constructor. Every create* method and every resource lookup
	   * writes to or reads this model.
	   */
	  private Model cache_model = null;

	  /**
	   * Either cache_model itself or an RDFS view built over it; see setRDFSEnabled.
	   */
	  private Model query_model = null;
	  
	  public static final boolean ENABLE_RDFS_BY_DEFAULT = false;
	  
	  private static final boolean TRANSACTIONAL_SAVE = true;
	  
	  public static Long TIMEOUT_NEW_INTERVAL = new Long(3000);
	  
	  /**
	   * Set by any change to cache_model since the last save, so autosave also writes changes
	   * that touch only notebooks.
	   */
	  private volatile boolean changed = false;
	  
	  /**
	   * Notes and notebooks disposed since the last save. The save removes them from the store
	   * together with the notebooks that named them.
	   */
	  private Set<Resource> removedNotes = new HashSet<Resource>();
	  private Set<Resource> removedNotebooks = new HashSet<Resource>();
	  
	  public CalnolioKB(DBConf conf) {
		  super(conf);
		  //create in-memory model
		  cache_model = ModelFactory.createDefaultModel();
		  
		  //load from the database
		  copy_all(base_model, cache_model, false, false);
		  cache_model.register(new StatementListener() {
			  public void addedStatement(Statement s) { changed = true; }
			  public void removedStatement(Statement s) { changed = true; }
		  });

		  System.out.println("Supporting transactions on save? " 
				  + TRANSACTIONAL_SAVE);
		  System.out.println("Loaded " + cache_model.size() + "into memory.");
		  
		  // Must come after the load, because the query model is cache_model or wraps it.
		  setRDFSEnabled(ENABLE_RDFS_BY_DEFAULT);
	  }

	  /**
	   * Restrict or enlarge the range of this kb's search. When RDFS
	   * Inferencing is enabled, this models gives access to derived
	   * triples based on RDFS rules and the RDFS ontology (calnolio.n3)
	   */
	  public void setRDFSEnabled(boolean enabled) {
		  // Each call with true builds a new inference model and reloads the ontology. Calling it
		  // with false drops any inference view.
		  if(!enabled)
			  this.query_model = cache_model;
		  else
			  this.query_model = turnOnRDFS(cache_model);
	  }
	  
	  
	  /**
	   * Combines the ontology schema with the given data, so queries also see triples derived by
	   * RDFS rules.
	   */
	  static Model turnOnRDFS(Model queryModel) {
		  //get rdfs schema
		  Model ontModel = ModelFactory
		  	.createDefaultModel();
		  PlumKBFactory.loadIntoModel(ontModel, 
				  CALNOLIO_ONT);
		  
		  //get an rdfs-enabled model
		  return PlumKBFactory
		  	.createRDFSModel(ontModel, queryModel);
	  }

	  

		/**
		 * The set of classes that will appear underneath a 
		 * notebook subgraph.
		 */
		private static Set<Resource> getNotebookKillClasses() {
			// Each call returns a new set, so callers may modify it without affecting later calls.
			return new HashSet<Resource>() {{
				add(CalnolioURIs.Notebook);
				add(CalnolioURIs.NoteProperties);
				add(CalnolioURIs.Location);
				add(CalnolioURIs.ManualCriteria);
				add(CalnolioURIs.SearchCriteria);
				addAll(getCommonKillClasses());
			}};
		}
		
		/**
		 * The set of classes that will appear underneath a note
		 * subgraph.
		 */
		public static Set<Resource> getNoteKillClasses() {
			return new HashSet<Resource>() {{
				add(CalnolioURIs.Note);
				addAll(getCommonKillClasses());
			}};
		}
		
		private static Set<Resource> getCommonKillClasses() {
			return new HashSet<Resource>() {{
				//TODO re-include BNodes?
				add(RDF.Seq);
				add(RDF.Bag);
			}};
		}


	/**
	 * Replaces today's backup file if one exists, then exports the whole model to it.
	 */
	public void commit_backup() {
		File backup = getTodaysBackupFile();
		if(backup == null)
			return;
		if(backup.exists())
			backup.delete();
		exportModelToFile(backup, false);
		System.out.println("Exported " + base_model.size() + " onto disk.");
	}
	
	/**
	 * Returns null when no backup_file property is set. The name is the date at midnight in M.d.y
	 * form, with no zero padding, plus "_backup.rdf". This gives one file per calendar day.
	 */
	public static File getTodaysBackupFile(){
		//load the properties
        Map<String, String> properties = CalnolioFactory.loadProperties();
		//retrieve backup filepath
		String dir = properties.get("backup_file");
		if(dir == null) {
			Chron.debug("No backup directory specified");
			return null;
		}
		// Adds a separator only when the directory does not already end with one.
		String file = dir 
				+ (dir.endsWith(plumutil.getFileSeparator()) ? "" 
						: plumutil.getFileSeparator()) 
						+ new DateTime(
							System.currentTimeMillis())
							.toDateMidnight().toString(
									DateTimeFormat
									.forPattern("M.d.y")) +
								"_backup.rdf";
		return new File(file);
	}
	  
	/**
	 * Commit back to backing model.
	 * TODO do this in a separate thread
	 */
	public void commit_cached_model() { 
		// Input is disabled while the subgraphs are copied and re-enabled after the backup.
		// QuickView may not exist yet, so it is checked for null.
		Calnolio.getCalnolioView().setEnabled(false);
		Calnolio.getNoteInput().setEnabled(false);
		if(QTray.getQuickView() != null)
			QTray.getQuickView().setEnabled(false);
		ProgressFrame prog = new ProgressFrame("Saving notes...", -1);
		long t = System.currentTimeMillis();
		copy_dirty(cache_model, base_model);
		
		System.err.println("Commit took " + (System.currentTimeMillis() - t) + " millis");
		prog.dispose();
		
		// The daily backup runs only when today's file does not exist yet, so at most one backup
		// is made per day.
		File backupFile = getTodaysBackupFile();
		if(backupFile != null 
				&& !backupFile.exists()){
			ProgressFrame prog2 = new ProgressFrame("Doing daily backup...", -1);
			//perform backup
			commit_backup();
			prog2.dispose();
		}
		Calnolio.getCalnolioView().setEnabled(true);
		Calnolio.getNoteInput().setEnabled(true);
		if(QTray.getQuickView() != null)
			QTray.getQuickView().setEnabled(true);
		Calnolio.getCalnolioView().toFront();

		
	}
	
	/**
	 * Copies the same two kinds of subgraph as commit_cached_model, but between the given models.
	 * It holds a read lock on the source and, when the target supports transactions, a transaction
	 * around the copies. The transaction begins before the lock is taken and commits after the
	 * lock is released.
	 */
	public void save_dirty(Model from, Model to) {
		if(to.supportsTransactions())
			to.begin();
		
		from.enterCriticalSection(true);
		try {
			copy_dirty(from, to);
		} catch(RuntimeException e) {
			if(to.supportsTransactions())
				to.abort();
			throw e;
		} finally {
			// Released before the commit so the target commits outside the source's lock.
			from.leaveCriticalSection();
		}
			
		if(to.supportsTransactions())
			to.commit();
		
		
	}
	
	/**
	 * Copies every notebook subgraph and the subgraphs of the dirty notes from one model to the
	 * other. On failure the notes it cleared are dirty again, for the next save.
	 */
	private void copy_dirty(Model from, Model to) {
		changed = false;
		List<NoteObject> cleared = new ArrayList<NoteObject>();
		try {
		
			List<NotebookObject> notebooks = getNotebooks();
			Set<Resource> notebookKillClasses = getNotebookKillClasses();
		
			//1. Persist notebooks and associated other classes (snobs)
			Set<Resource> notebookResources = new HashSet<Resource>();
		
			// Every notebook is copied on each commit, unlike notes, where only dirty ones are copied.
			for(NotebookObject no : notebooks) {
				notebookResources.add(no.getResource());
			}
			copy_stmts_between_models_starting_at_resource(
					from,
					to,
					notebookResources,
					false,
					true, //commit
					notebookKillClasses,
					"Migrating Notebook Subgraphs");
		
		
			//2. Persist all notes
			List<NoteObject> allNotes = getAllNotes();
			Set<Resource> noteKillClasses = getNoteKillClasses();
		
			//Aggregate set of note resources
			Set<Resource> noteResources = new HashSet<Resource>();
		
			// The dirty flag is cleared here, before the copy below runs.
			for(NoteObject note : allNotes) {
				/* 
				 * Only persist dirty notes, 
				 * ie. notes that have been modified 
				 * since their last save 
				 */
				if(
						note.isDirty() 
						) { 
					noteResources.add(note.getResource());
					//mark as saved
					note.setDirty(false);
					cleared.add(note);
				}
			}
			copy_stmts_between_models_starting_at_resource(
					from, 
					to, 
					noteResources, 
					false,
					true, //commit
					noteKillClasses,
					"Migrating Note Subgraphs");
			remove_disposed(to);
		} catch(RuntimeException e) {
			// The save failed, so what it was to write stays marked for the next save.
			changed = true;
			for(NoteObject note : cleared)
				note.setDirty(true);
			throw e;
		}
	}

	  /**
	   * Returns at once when no note is dirty and nothing else has changed since the last save.
	   */
	  public void autosave() {
		//only save when at least one note is dirty
		boolean dirtyNoteExists = false;
		List<NoteObject> allNotes = getAllNotes();
		for(NoteObject note : allNotes) {
			if(note.isDirty()) {
				dirtyNoteExists = true;
			}
		}
		if(dirtyNoteExists == false && !changed){
			return;	
		}
		// Callers that synchronize on cache_model cannot save at the same time as this one.
		synchronized(cache_model) {
			save_dirty(cache_model, base_model);
		}
		File backupFile = getTodaysBackupFile();
		if(backupFile != null 
				&& !backupFile.exists()){
			ProgressFrame prog2 = new ProgressFrame("Doing daily backup...", -1);
			//perform backup
			commit_backup();
			prog2.dispose();
		}

	}

	/**
	 * The next save removes the subgraph of this disposed note or notebook from the store.
	 */
	public synchronized void removeOnSave(CalnolioObject o) {
		(o instanceof NoteObject ? removedNotes : removedNotebooks).add(o.getResource());
	}
	
	private synchronized void remove_disposed(Model to) {
		PlumKB.delete_subgraphs(to, removedNotebooks, getNotebookKillClasses());
		PlumKB.delete_subgraphs(to, removedNotes, getNoteKillClasses());
		removedNotebooks.clear();
		removedNotes.clear();
	}

	/**
	 * Reads may include RDFS-derived triples when inference is enabled.
	 */
	@Override
	public Model getQueryModel() {
		return query_model;
	}

	/**
	 * Writes always go to the plain in-memory model, never to the inference view.
	 */
	@Override
	public Model getCreationModel() {
		return cache_model;
	}
	
	/**
	 * Replaces any object already cached for the same resource.
	 */
	public void cacheCalnolioObject(CalnolioObject o) {
		cache.put(o.getResource(), o);
	}
	

	/**
	 * Get all NoteObjects in the plum kb.
	 */
	public synchronized List<NoteObject> getAllNotes() {
		List<NoteObject> notes = new ArrayList<NoteObject>();
		for(Resource r : getAllNoteResources()) {
			NoteObject note = getNoteByResource(r);
			assert note != null : "NoteObject was never initialized; not in cache.";
			notes.add(note);
		}
		return notes;
	}
	

	/**
	 * Returns the resources typed as CalnolioURIs.Note in the in-memory model.
	 */
	public synchronized List<Resource> getAllNoteResources() {
		List<Resource> resources = new ArrayList<Resource>();


		// Reads cache_model directly, so notes typed only through RDFS inference are not returned.
		StmtIterator i = getCreationModel().listStatements(
				null, 
				RDF.type, 
				CalnolioURIs.Note);
		while(i.hasNext()) {
			resources.add(i.nextStatement().getSubject());
		}
		
		return resources;
	}
	
	public synchronized List<Resource> getNotebookResources() {
		/* 
		 * Collect all resources typed as a notebook
		 */
		List<Resource> results = new ArrayList<Resource>();

		StmtIterator i = 
			this.getCreationModel().listStatements(
					null,
					RDF.type,
					CalnolioURIs.Notebook
					);

		while(i.hasNext()) {
			results.add(i.nextStatement().getSubject());
		}
		return results;
	}

	public synchronized List<NotebookObject> getNotebooks() {
		List<Resource> notebookResources = getNotebookResources();
		List<NotebookObject> notebooks = new ArrayList<NotebookObject>();
		for(Resource r : notebookResources) {
			notebooks.add(getNotebookByResource(r));
		}
		return notebooks;
	}
	
	  public synchronized NotebookObject getMasterNotebook() {
		  return getNotebookByResource(getMasterNotebookResource());
	  }
	  
	  /**
	   * Matches a plain title literal. Returns null when there is none, and the first subject the
	   * iterator yields when there are several.
	   */
	  public synchronized Resource getMasterNotebookResource() {
		  StmtIterator i = getCreationModel().listStatements(
				  null,
				  CalnolioURIs.title,
				  MASTER_NOTEBOOK
				  );
		  Resource n = null;
		  if(i.hasNext())
			  n = i.nextStatement().getSubject();
		  return n;
	  }
	  
	  public synchronized Resource getDashboardNotebookResource() {
		  StmtIterator i = getCreationModel().listStatements(
				  null,
				  CalnolioURIs.title,
				  DASHBOARD_NOTEBOOK
				  );
		  Resource n = null;
		  if(i.hasNext())
			  n = i.nextStatement().getSubject();
		  return n;
	  }
	  
	  public synchronized NotebookObject getDashboardNotebook() {
		  return getNotebookByResource(getDashboardNotebookResource());
	  }

	
	/**
	 * Given a resource supposed to represent a Notebook in the RDF model,
	 * return its cached NotebookObject.
	 */
	public NotebookObject getNotebookByResource(Resource r) {
		// The assert is active only with -ea. Without it, an uncached resource gives null, and a
		// resource cached as a note fails the cast.
		CalnolioObject jo = cache.get(r);
		assert (jo != null) : "CalnolioObject was never cached!";
		return (NotebookObject) jo;
	}
	
	
	/**
	 * Given a resource supposed to represent a Note in the RDF model,
	 * return its cached NoteObject.
	 */
	public NoteObject getNoteByResource(Resource r) {
		CalnolioObject jo = cache.get(r);
		assert (jo != null) : "CalnolioObject was never cached!";
		return (NoteObject) jo;
	}
	
	/**
	 * The new object is marked dirty so the next save writes it. Each listener is told about the
	 * new object before it is registered on it. After this call the old object is no longer in the
	 * cache.
	 */
	public synchronized NoteObject swapNote(Resource newResource) {
		// Replace the cached NoteObject for this resource with a new one
		// and move the old object's listeners over to it.
		NoteObject oldNote = getNoteByResource(newResource);
		NoteObject newNote = new NoteObject(newResource);
		newNote.setDirty(true);
		
		//"Swapping" Note object
		cache.put(newResource, newNote);
		
		//Swap this new note out for the old one
		Set<NoteListener> noteListeners = oldNote.getNoteListeners();
		for(NoteListener nl : noteListeners) {
			nl.swapNoteObject(newNote);
			newNote.addNoteListener(nl);
		}
		
		Set<NoteEpisodeListener> epListeners = oldNote.getEpisodeListeners();
		for(NoteEpisodeListener nel : epListeners) {
			nel.swapNoteObject(newNote);
			newNote.addNoteEpisodeListener(nel);
		}
		
		
		return newNote;
	}
	  
	/**
	 * addNoteToNotebook relies on this structure: a list of notes, a parallel list of note
	 * properties, and search and manual criteria with their bags.
	 */
	public Resource createNotebook(String title) {
		//the notebook itself
		Resource notebook = createNamedPLUMResource();
		
		add(createStatement(
				notebook, 
				RDF.type, 
				CalnolioURIs.Notebook));
		
		add(createStatement(
				notebook, 
				CalnolioURIs.title, 
				createLiteral(title)));
		
		add(createStatement(
				notebook, 
				CalnolioURIs.listOfNotes, 
				createSeq()));
		
	    add(createStatement(
	        notebook, 
	        CalnolioURIs.listOfNoteProperties, 
	        createSeq()));
		
		add(createStatement(
				notebook, 
				CalnolioURIs.searchCriteria, 
				createSearchCriteria()));
		
		add(createStatement(
				notebook, 
				CalnolioURIs.manualCriteria, 
				createManualCriteria()));
		
		return notebook;
		
	}
	
	public Resource createSearchCriteria () {
	    Resource searchCriteria = createNamedPLUMResource();
	    add(createStatement(
	        searchCriteria,
	        RDF.type,
	        CalnolioURIs.SearchCriteria));
	    add(createStatement(
	        searchCriteria,
	        CalnolioURIs.searchTerms,
	        createBag()));
	    return searchCriteria;
	}
	
	public Resource createManualCriteria () {
	    Resource manualCriteria = createNamedPLUMResource();
	    add(createStatement(
	        manualCriteria,
	        RDF.type,
	        CalnolioURIs.ManualCriteria));
	    add(createStatement(
	        manualCriteria,
	        CalnolioURIs.includedNotes,
	        createBag()));
	    add(createStatement(
	        manualCriteria,
	        CalnolioURIs.excludedNotes,
	        createBag()));
	    return manualCriteria;
	}
	
	public Resource createNote() {
		return createNote(Calendar.getInstance());
	}
	
	public Resource createNote(Calendar creationTime) {
		return createNote(
				null,
				creationTime,
				getCreationModel());
	}
	

	
	/** 
	* Static so that a note can be created in any given model.
	*/
	public static Resource createNote(String localName, Calendar creationTime, Model m) {
	    Resource note = createNamedPLUMResource(m, localName);
	    
	    m.add(m.createStatement(
	        note, 
	        RDF.type, 
	        CalnolioURIs.Note));
	    
	    m.add(m.createStatement(
	        note,
	        CalnolioURIs.noteCreationTime,
	        m.createTypedLiteral(creationTime)));
	    
	    m.add(m.createStatement(
	      note, 
	      CalnolioURIs.important,
	      m.createTypedLiteral(false)));
	    
	    m.add(m.createStatement(
	  	    note,
	  	    CalnolioURIs.noteText,
	  	    m.createLiteral("")));
	    
	    m.add(m.createStatement(
	    		note,
	    		CalnolioURIs.dashboardExpanded,
	    		m.createTypedLiteral(true)));
	    
	    m.add(m.createStatement(
	    		note,
	    		CalnolioURIs.dashboardNoteLocationX,
	    		m.createTypedLiteral(-1)));
	    
	    m.add(m.createStatement(
	    		note,
	    		CalnolioURIs.dashboardNoteLocationY,
	    		m.createTypedLiteral(-1)));
	    
	    return note;
	}
	
  /**
   * One is created for each note added to a notebook. It starts at (500, 500) with the default
   * size and is not minimized.
   */
  private Resource createNoteProperties() {
    Resource np = createNamedPLUMResource();
    add(createStatement(np, RDF.type, CalnolioURIs.NoteProperties));

    Resource loc = createNamedPLUMResource();
    add(createStatement(loc, RDF.type, CalnolioURIs.Location));
    add(createStatement(loc, CalnolioURIs.x, createLiteral(500)));
    add(createStatement(loc, CalnolioURIs.y, createLiteral(500)));

    add(createStatement(
        np, 
        CalnolioURIs.noteWidth, 
        createLiteral(NoteObject.DEFAULT_WIDTH)));
    add(createStatement(
        np, 
        CalnolioURIs.noteHeight, 
        createLiteral(NoteObject.DEFAULT_HEIGHT)));
    add(createStatement(
        np, 
        CalnolioURIs.notePosition, 
        loc));
    
    add(createStatement(
        np,
        CalnolioURIs.isMinimized,
        createLiteral(false)));

    return np;
  }
  
	  //TODO optimize this
	  public Resource addNoteToNotebook(URI notebook, URI note) {
		  Resource nb = getResource(notebook);
		  Resource n = getResource(note);
		  
		  // Ensure the note has not already been added to this notebook
		  for(NodeIterator it = nb.getProperty(CalnolioURIs.listOfNotes).getSeq().iterator(); it.hasNext();) {
			  if(((Resource)it.nextNode()).getURI().equals(note.toString())) {
				  return nb;
			  }
		  }
		  
		  nb.getProperty(CalnolioURIs.listOfNotes).getSeq().add(n);
		  nb.getProperty(CalnolioURIs.listOfNoteProperties).getSeq().add(createNoteProperties());
		  
		  //if there is a search criteria for this notebook...
		  //add this note to the collection of MANUALLY included notes
		  if(nb.getProperty(CalnolioURIs.searchCriteria)
				  .getProperty(CalnolioURIs.searchTerms)
				  .getBag().size() > 0) {
			  nb.getProperty(CalnolioURIs.manualCriteria)
			  .getProperty(CalnolioURIs.includedNotes)
			  .getBag().add(n);
		  }

		  
		  return nb;
	  }

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Resource, CalnolioObject> getCache(){
		return cache;
	}
	
}
