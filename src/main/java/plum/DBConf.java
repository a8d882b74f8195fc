/*
 * Holds the connection settings for a Jena database-backed model kept in Derby, MySQL or HSQL, and
 * turns them into a JDBC URL, user, password and loaded driver class. Settings come from the
 * defaults, a type name, a Properties set, or a full JDBC URL through fromURL; every constructor
 * ends in loadDriver, which throws on an unknown type or a missing driver class. connectModel and
 * deleteModel take a finished DBConf, or null for the Derby defaults, and open a DBConnection from
 * getURL, getDBUser, getDBPasswd and the type string.
 */
package plum;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.IDBConnection;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ModelMaker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Properties;

public class DBConf {
	// plugins
	public static String mysqlDriver = "com.mysql.jdbc.Driver";
	public static String derbyDriver = "org.apache.derby.jdbc.EmbeddedDriver";
	public static String hsqlDriver = "org.hsqldb.jdbcDriver";

	
	
	// Jena model
	public String MODEL_NAME = "plum";

	// datebase server data
	public String DB_HOST = "localhost";
	public String DB_NAME = "plum";
	public String DB_USER = "root";
	public String DB_PASSWD = "";
	
	// storage type
	
	public static final String DERBY_TYPE = "Derby";
	/**
	 * DB is compared case-sensitively against these three constants; any other value makes
	 * loadDriver and getURL throw.
	 */
	public static final String MYSQL_TYPE = "MySQL";
	public static final String HSQL_TYPE = "HSQL";

	public String DB = DERBY_TYPE; // e.g. "HSQL"; Derby unless set
	/**
	 * Set by loadDriver to the driver class name matching DB.
	 */
	public String driver=null;
	/**
	 * When set, getURL returns it unchanged, ignoring host, name and type.
	 */
	public String manual_url=null;

	public DBConf() {
		this(DERBY_TYPE);
	}
	
	public DBConf(String type) {
		DB = type;
		loadDriver();
	}
	
	public static DBConf fromURL(String dburl, String model_name) throws MalformedURLException {
		// The default constructor has already loaded the Derby driver; loadDriver runs again below
		// once DB matches the URL.
		DBConf dbc = new DBConf();
		dbc.manual_url = dburl;
		if (dbc.manual_url.startsWith("jdbc:derby:")) {
			dbc.DB = DERBY_TYPE;
		} else if (dbc.manual_url.startsWith("jdbc:mysql:")) {
			dbc.DB = MYSQL_TYPE;
		} else if (dbc.manual_url.startsWith("jdbc:hsqldb:")) {
			dbc.DB = HSQL_TYPE;
		} else {
			throw new MalformedURLException("Can't deal with url "+dburl);
		}
		// database name runs from after the last '/' up to an optional ';'
		int dbname_idx = dburl.lastIndexOf('/') + 1;
		int dbname_end = (dburl.indexOf(';', dbname_idx) >= 0 ? dburl.indexOf(';', dbname_idx) : dburl.length());
		dbc.setDBName(dburl.substring(dbname_idx, dbname_end));
		dbc.setModelName(model_name);
		dbc.loadDriver();
		return dbc;
	}
	
	/**
	 * Reads the keys databasename, databasemodel, databasehost, databaseuser and databasetype;
	 * absent keys keep the field defaults, and no key sets the password.
	 */
	public DBConf(Properties props) {
		if (props.containsKey("databasename")) {
			setDBName((String)props.get("databasename"));
		}
		if (props.containsKey("databasemodel")) {
			setModelName((String)props.get("databasemodel"));
		}
		if (props.containsKey("databasehost")) {
			setHost((String)props.get("databasehost"));
		}
		if (props.containsKey("databaseuser")) {
			setDBUser((String)props.get("databaseuser"));
		}
		if (props.containsKey("databasetype")) {
			DB = (String)props.get("databasetype");
		}
		loadDriver();
	}
	

	/**
	 * Both failures surface as RuntimeException, so a bad type or a missing driver aborts
	 * construction.
	 */
	public void loadDriver() {
		if (DB.equals(DERBY_TYPE)) {
			driver = derbyDriver;
		} else if (DB.equals(MYSQL_TYPE)) {
			driver = mysqlDriver;
		} else if (DB.equals(HSQL_TYPE)) {
			driver = hsqlDriver;
		} else {
			throw new RuntimeException("Unknown database type "+DB);
		}
		try {
			Class.forName (driver);

		} catch (ClassNotFoundException e) {
			throw new RuntimeException("No driver found for DB type "+DB);
		}
	}
	
	public void setModelName (String s) {
		this.MODEL_NAME = s;
	}
	

	public void setDBName (String s) {
		this.DB_NAME = s;
	}

	public void setHost (String s) {
		this.DB_HOST = s;
	}

	
	public String getURL() {
		if (manual_url != null) {
			return manual_url;
		}
		
		if (DB.equals(MYSQL_TYPE)) {
			return "jdbc:mysql://"+DB_HOST+"/"+DB_NAME;
		} else if (DB.equals(DERBY_TYPE)) {
			return "jdbc:derby:"+DB_NAME+";create=true";
		} else if (DB.equals(HSQL_TYPE)) {
			return "jdbc:hsqldb:"+makeFileURL();
		} else {
			throw new RuntimeException("Unknown type "+DB);
		}
	}
	
	/**
	 * Builds a file: URL for the working directory plus DB_NAME_MODEL_NAME.db, so plum_plum.db
	 * with the defaults; an IOException such as a malformed URL becomes a RuntimeException.
	 */
	public String makeFileURL() {
		try {
			 File f = new File(System.getProperty("user.dir"));
			 String filename = f.toURL().toString()+plumutil.getFileSeparator()+DB_NAME+"_"+MODEL_NAME+".db";
			 System.out.println("Using db filename "+
					 f.toURL().toString()+plumutil.getFileSeparator()+DB_NAME+"_"+MODEL_NAME+"."+DB+".db");
			 return filename;
		 } catch (IOException e) {
			 e.printStackTrace();
			 throw new RuntimeException("Can't make file url");
		 }
	}

	public void setDBUser (String s) {
		this.DB_USER = s;
	}

	public void setDBPassword (String s) {
		this.DB_PASSWD = s;
	}


	/**
	 * HSQL always uses its built-in sa account with an empty password, whatever DB_USER and
	 * DB_PASSWD hold.
	 */
	public String getDBUser () {
		if (DB.equals(HSQL_TYPE)) {
			return "sa";
		}
		return this.DB_USER;
	}

	public String getDBPasswd () {
		if (DB.equals(HSQL_TYPE)) {
			return "";
		}
		return this.DB_PASSWD;
	}
	
	
	/**
	 * cleanDB removes the Jena data from the whole database, so every model stored there goes, not
	 * only MODEL_NAME.
	 */
	public static void deleteModel(DBConf config) {
		if (config == null) {
			// A null config falls back to the Derby defaults.
			config = new DBConf();
		}
				
		System.err.println("XX killing database configuration :"+config);
		
		IDBConnection conn = new DBConnection(config.getURL(), config.getDBUser(),
				config.getDBPasswd(), config.DB);
		
		try {
			conn.cleanDB();
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't clean database "+config);
		}
		
	}
	
	public static Model connectModel(DBConf config) {
		if (config == null) {
			config = new DBConf();
		}
				
		System.out.println("XX using database configuration :"+config);
		
		IDBConnection conn = new DBConnection(config.getURL(), config.getDBUser(),
				config.getDBPasswd(), config.DB);
		// HSQL keeps commits in memory up to 10 s by default, lost when the JVM exits; this
		// writes each commit to its files at once (the setting is kept in the database)
		try {
			if (config.DB.equals(HSQL_TYPE))
				conn.getConnection().createStatement().execute("SET WRITE_DELAY FALSE");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		 // The maker creates and opens named models over this one connection.
		 ModelMaker maker = ModelFactory.createModelRDBMaker(conn);
		 
		 Model model = null;
		 // Opens the existing model by name; if that throws, a new model of the same name is
		 // created instead.
		 try {
		     model  = maker.openModel(config.MODEL_NAME);
		 } catch (Exception e) {
			 e.printStackTrace();
		     model = maker.createModel(config.MODEL_NAME);
		 }
			 
		 return model;
	}
	
	/**
	 * Used by the log lines above, so printing a config shows its URL, a manual URL exactly as
	 * given.
	 */
	public String toString() {
		return this.getURL(); 
	}
}
