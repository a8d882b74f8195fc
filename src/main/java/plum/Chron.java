/*
 * A single Chron instance drives the program: construction loads the "chron" properties, builds
 * the knowledge base, initializes each knowledge source, and optionally starts the XML-RPC server
 * and control panel. start then enters chron_loop, which forever runs the queued one-shot
 * runnables, then the repeated runnables, then one randomly picked knowledge source, and then
 * waits on one_shot_runners. Other threads hand work to the loop through run_Later_Once, whose
 * notifyAll ends that wait early. The instance field, the knowledge base and the one-shot queue
 * are shared across threads.
 */
package plum;

import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.joda.time.Interval;

import plum.ks.PlumKS;
import plum.ont.PlumURIs;

/**
 * Motor central do Plum.
 *
 */
public class Chron { 
	
	/**
	 * Replaced as a whole by load_properties when a "knowledge_sources" key is present; chron_loop
	 * picks from it at random.
	 */
	public List<PlumKS> active_ks = new ArrayList<PlumKS>();

	/**
	 * repeated runnables queue.
	 */
	ArrayList<Runnable> repeated_runners = new ArrayList<Runnable>();

	public static String SCRIPT_PATH = "";
	public static long SLEEP_TIME = 2000;
	// only one instance is expected.
	public static Chron instance = null;
	// other debugs
	public static boolean DEBUG_QUERY = false;
	public static boolean DEBUG_ELECTRIC_FENCE = true;
	
	/**
	 * The assert only fires with assertions enabled; otherwise a second construction silently
	 * replaces instance.
	 */
	public Chron() {
		if (instance != null)
			assert(false) : "You really don't want to run more than one instance of Chron.";
		instance = this;
		init();
	}
	
	public static Chron getInstance() {
		return instance;
	}
		
	public void setRunKSes(boolean doit) {
		run_kses = doit;
	}
	
	/**
	 * Properties must load first because they fill active_ks, cpanel and the flags used below; any
	 * exception, or a null knowledge base, ends the process with status -1.
	 */
	public void init() {
		try { 
			load_properties();
			plumkb = init_kb();
			if (plumkb == null) {
				System.out.println("Critical error initializing KB.");
				System.exit(-1);
			}
						
			for(PlumKS ks : active_ks) { 
				ks.init();
			}	
						
			if (LAUNCH_REMOTE) {
				xmlrpc_server = new ChronSvr(this, SERVER_PORT);
				xmlrpc_server.init();
			}
						
			if (cpanel != null)
				cpanel.init();
		
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}	
	}
	
	/**
	 * When not in a separate thread this call never returns, since chron_loop loops forever.
	 */
	public void start(boolean in_separate_thread) {
		if (in_separate_thread) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					chron_thread = Thread.currentThread();
					Thread.currentThread().setName("Chron");
					chron_loop();
				}
			});
			
			t.start();				
		} else {
			chron_thread = Thread.currentThread();
			Thread.currentThread().setName("Chron");
			chron_loop();
		}
	}
		
	/**
	 * Returns null on any failure so that init can exit.
	 */
	public ChronKB init_kb() {
		try {	
			return new ChronKB(new DBConf(plumutil.loadProperties("chron")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Matches the exact class only, so a subclass instance is not returned; the first match wins,
	 * and null means none.
	 */
	public PlumKS get_active_ks(Class which) {
		for(PlumKS ks : active_ks) {
			if (ks.getClass().equals(which)) {
				return ks;
			}
		}
		return null;
	}
	
	public ChronKB getKB() {
		return plumkb;
	}
	
	/**
	 * Loads various Chron.properties into system.
	 */
	public void load_properties() {
		// Keys not handled below go to configprops, including "controlpanel" when its value is
		// false. A non-numeric sleep_interval throws, which init turns into an exit.
		Properties p = plumutil.loadProperties("chron");		
		for(Object key : p.keySet()) {                 
			if (((String)key).equals("knowledge_sources")) {
				active_ks = plumutil.instantiate_kses_named(
						plumutil.split_module_names_from_propertylist_value((String)p.get(key)), this);   
				
				System.out.println("Loaded "+active_ks.size()+" knowledge source modules");
				
			} else if (key.equals("script_path")) {
		 		SCRIPT_PATH = ((String)p.get(key)).trim();
			} else if (key.equals("sleep_interval")) {
		 		SLEEP_TIME = Long.parseLong(((String)p.get(key)).trim()); 
				
			} else if (key.equals("doing")) {
				LAUNCH_DOING = Boolean.parseBoolean((String)p.get(key));
				
			} else if (key.equals("controlpanel") && Boolean.parseBoolean((String)p.get(key))) {
				cpanel = new ChronControlUI(this);
				
			} else if (key.equals("chron_debug")) {			
				DEBUG = Boolean.parseBoolean((String)p.get(key));
				
			} else if (key.equals("chron_debug_query")) {			
				DEBUG_QUERY = Boolean.parseBoolean((String)p.get(key));
				
			} else if (key.equals("chron_electric_fence")) {			
				DEBUG_ELECTRIC_FENCE = Boolean.parseBoolean((String)p.get(key));
				
			} else {
				configprops.put((String)key, (String) p.get(key));
			}
		}                                     

	}
	
	public HashMap<String, String> getConfigProps() {
		return configprops;
	}
	
	/**
	 * main loop.
	 */
	void chron_loop() {
		// The outer loop restarts the inner loop after an InterruptedException from the wait.
		while (true) {
			try {
				again:
				while (true) {
					for(Runnable r : dequeue_one_shot_runners()) {
						try {
							r.run();
						} catch (RuntimeException re) {
							re.printStackTrace();
						}
					}
					
					for(Runnable r : get_repeated_runners()) {
						try {
							r.run();
							// Jumping to again runs newly queued one-shot runnables before the
							// remaining repeated runnables of this pass.
							if (get_osr_pending_queue_size() > 0) {
								// one shot queue is not empty, restart
								continue again;
							}
						} catch (RuntimeException re) {
							re.printStackTrace();
						}
					}

					// pick a ks and run.
					if (run_kses && get_osr_pending_queue_size() == 0) {
						try {
							// With 3 sources, a random value of 0.7 gives 2.1, so index 2. With
							// none, get(0) throws and the exception is printed.
							PlumKS ks = active_ks.get((int)(Math.random() * active_ks.size()));
							debug("running ks"+ks.getName());
							ks.run();
						} catch (RuntimeException re) {
							re.printStackTrace();
						}
					}
					synchronized(one_shot_runners) {
						// The wait is SLEEP_TIME shared across the sources, e.g. 2000 ms over 4
						// sources gives 500 ms; Math.max avoids division by zero. Checking the
						// size under the same lock as run_Later_Once keeps a notifyAll from being
						// lost.
						if (one_shot_runners.size() == 0)
							one_shot_runners.wait(SLEEP_TIME / Math.max(1, active_ks.size()));
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	int get_osr_pending_queue_size() {
		synchronized(one_shot_runners) {
			return one_shot_runners.size();
		}
	}
	
	synchronized List<Runnable> dequeue_one_shot_runners() {
		List<Runnable> one_shot_clone = null;
		synchronized(one_shot_runners) {
			// Copying and clearing under one lock means a runnable added meanwhile lands in the
			// next pass, never lost or run twice.
			one_shot_clone = (List<Runnable> )one_shot_runners.clone();		
			one_shot_runners.clear();
		}
		return one_shot_clone;
	}
	
	public synchronized void run_Later_Once(Runnable r) {
		synchronized(one_shot_runners) {
			one_shot_runners.add(r);		
			// Wakes chron_loop if it is waiting.
			one_shot_runners.notifyAll();
		}
	}
	
	synchronized List<Runnable> get_repeated_runners() {
		// Iterating a copy lets runners registered during a pass start from the next pass.
		return (List<Runnable>)repeated_runners.clone();
	}
	
	public static void main(String[] args) {
		
		Chron instance = null;
		
		instance = new Chron();
		
		instance.setRunKSes(true);		
		instance.start(false);
	}
		
	/*-- INSTANCE DATA..  */
	HashMap<String,String> configprops = new HashMap<String,String>();

	/**
	 * Whether to print debug messages.
	 */
	public static boolean DEBUG = false;

	/**
	 * Set from the "doing" property.
	 */
	boolean LAUNCH_DOING = false;
	
	/**
	 * the knowledge base.
	 */
	ChronKB plumkb = null;

	/**
	 * Optional control panel, created when "controlpanel" is true.
	 */
	ChronControlUI cpanel = null;
			
	/**
	 * When true, init starts the XML-RPC server on SERVER_PORT.
	 */
	boolean LAUNCH_REMOTE = true;	


	int SERVER_PORT = 10101;
	ChronSvr xmlrpc_server = null;
	/**
	 * Messages carry the current time in milliseconds.
	 */
	public static void debug(String s) {
		if (DEBUG)
			System.out.println("XX DEBUG "+System.currentTimeMillis() + "-" + s);	
	}

	public static void debug(Object module, String s) {
		debug ("<"+module.getClass().getSimpleName()+">  - "+s);		
	}

	public static void error(Object module, String string) {
		System.err.println("XX ERROR "+System.currentTimeMillis()+" <"+module.getClass().getSimpleName()+"> - " + string);
	} 

	public void registerRepeatedRunner(Runnable r) {
		repeated_runners.add(r);
	}
	
	/**
	 * A null type defaults to PlumURIs.UserObservation; from and until are milliseconds, and Joda
	 * rejects an until before from.
	 */
	public List<Resource> get_observations_of_type_during_interval(String type, long from, long until) {
		Resource rtype = null;
		if (type == null) {
			rtype = PlumURIs.UserObservation;
		} else {
			rtype = plumkb.getResource(type);
		}
	
		return plumkb.get_observations_of_type_during_interval(rtype, new Interval(from, until));
	}
	
	ArrayList<Runnable> one_shot_runners = new ArrayList<Runnable>();
	// thread running the chron loop
	Thread chron_thread = null;

	/**
	 * Does nothing without an instance. If the knowledge base refuses the commit with its fence
	 * exception, the commit is queued to run later on the loop thread.
	 */
	public static void commit_chron_cache_to_base() {
		if (Chron.getInstance() == null) return;
		final Chron chron = Chron.getInstance();
	
		try {
			chron.getKB().commit_all_statements_to_base();
		} catch (ChronKB.ElectricFenceException efe) {
			
			System.err.println("Caught on the electric fence, someone tried to commit outside the thread, postponing.");
			
			chron.run_Later_Once(new Runnable() {
				public void run() {
					chron.getKB().commit_all_statements_to_base();
				}
			});
		}
	}
	
	/**
	 * False by default, so the loop only runs runnables until setRunKSes(true), as main does
	 * before start.
	 */
	boolean run_kses = false;
}
