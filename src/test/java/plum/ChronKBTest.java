/*
 * Tests ChronKB on a Derby store in a temporary folder: observations written to the creation model
 * are found by type and interval both before and after a commit to the base model. It also checks
 * that DBConf builds a Derby URL when no store type is given.
 */
package plum;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.joda.time.Interval;
import org.junit.Test;

import plum.ont.PlumURIs;

public class ChronKBTest {

	@Test
	public void queriesSeeWritesAndCommitsKeepThem() throws Exception {
		File dir = Files.createTempDirectory("chronkb").toFile();
		// Derby's log goes into the temporary folder.
		System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
		System.setProperty("derby.system.durability", "test"); // no disk syncs
		DBConf conf = new DBConf(DBConf.DERBY_TYPE);
		conf.setDBName(new File(dir, "db").getPath());
		conf.setModelName("chron");
		ChronKB kb = new ChronKB(conf);
		// Spans well past both observations, which lie between 500 and 2000.
		Interval all = new Interval(0, 2000000000000L);

		assertEquals(0, kb.get_observations_of_type_during_interval(PlumURIs.UserObservation, all).size());
		kb.createObservation(kb.getCreationModel(), PlumURIs.ImageOfUser, "ks", 1000, 2000);
		kb.createObservation(kb.getCreationModel(), PlumURIs.AudioState, "ks", 500, 500);
		// written after the first query, and found through the subclass
		assertEquals(2, kb.get_observations_of_type_during_interval(PlumURIs.UserObservation, all).size());
		assertEquals(1, kb.get_observations_of_type_during_interval(PlumURIs.ImageOfUser, all).size());
		// the interval's end is excluded
		assertEquals(1, kb.get_observations_of_type_during_interval(PlumURIs.UserObservation, new Interval(0, 1000)).size());

		kb.commit_all_statements_to_base();
		assertEquals(0, kb.creation_cache.size());
		// The commit empties the cache and puts 8 statements for the two observations into the
		// base model.
		assertEquals(8, kb.getBaseModel().size());
		assertEquals(2, kb.get_observations_of_type_during_interval(PlumURIs.Observation, all).size());
		kb.getBaseModel().close();
		try {
			// Derby reports a successful shutdown as an SQLException, which is caught here before
			// the folder is deleted.
			java.sql.DriverManager.getConnection("jdbc:derby:" + conf.DB_NAME + ";shutdown=true");
		} catch (java.sql.SQLException shutDown) {
		}
		ChronTest.delete(dir);
	}

	@Test
	public void storeTypeLeftOutIsDerby() {
		Properties props = new Properties();
		props.setProperty("databasename", "db");
		// With no type property, the URL is Derby's, with create=true appended.
		assertEquals("jdbc:derby:db;create=true", new DBConf(props).getURL());
	}
}
