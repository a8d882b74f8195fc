package calnolio.model;

import java.util.HashMap;
import java.util.Properties;

import calnolio.Calnolio;

import plum.DBConf;

/**
 * CalnolioFactory is a static interface that provides
 * singleton access to CalnoLio semantic notes system.
 * 
 */

public class CalnolioFactory {
	private static CalnolioKB calnolioKB = null;
	
	
	/**
	 * Perform initialization of the CalnolioFactory library, which
	 * in turn will initialize the underlying storage engine, etc.
	 * @param jkprops	Properties optionally passed from the main source
	 */
	private static void init(HashMap<String, String> jkprops) {
		try
		{
			Properties jp = Calnolio.getCalnolioProperties();
			setCalnolioKB(new CalnolioKB(new DBConf(jp)));
			if(jp.containsKey("rdfs")) {
				// parseBoolean treats any value other than "true" (ignoring case) as false.
				// Without the key, the KB default stays.
				calnolioKB.setRDFSEnabled(Boolean.parseBoolean((String)jp.get("rdfs")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the KB ends the process with status -1.
			System.exit(-1);
		}
	}
	
	public static void commitCache()
	{
		// getInstance must have run first, or calnolioKB is still null.
		calnolioKB.commit_cached_model();
	}
	
	public static void commitBackup()
	{
		calnolioKB.commit_backup();
	}
	
	/**
	 * Get properties from source to initial CalnolioFactory.
	 */
	public static HashMap<String, String> loadProperties() {
		HashMap<String,String> jkprops = new HashMap<String,String>();
		Properties p = Calnolio.getCalnolioProperties();
		for(Object key : p.keySet())
			jkprops.put((String) key, (String) p.get(key));

		return jkprops;
	}
	
	/**
	 * Returns the CalnolioKB instance, initializing it on first use.
	 */
	public static CalnolioKB getInstance() {
		// Only the first call builds the KB and prints the load time. Later calls return the same
		// instance.
		if(calnolioKB == null) {
			long t = System.currentTimeMillis();
            init(loadProperties());
			System.out.println("Loading time: " +
					(System.currentTimeMillis()-t) + " ms");
		}
		
		return calnolioKB;
	}


	public static void setCalnolioKB(CalnolioKB calnolioKB) {
		// A KB set here is returned by getInstance without running init.
		CalnolioFactory.calnolioKB = calnolioKB;
	}

	
	
}
