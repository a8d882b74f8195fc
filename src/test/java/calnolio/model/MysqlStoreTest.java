package calnolio.model;

import static calnolio.TestStore.note;
import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;

import calnolio.Calnolio;
import calnolio.TestStore;

import plum.DBConf;

/**
 * Job 1: on a MySQL store (databasetype=MySQL, here MariaDB set up as the README says; .ci/run does
 * it) Jena makes its tables and a saved note is there at the next start. Skipped where no such
 * server answers.
 */
public class MysqlStoreTest {

	@Rule
	public TestStore store = new TestStore("mysql");

	@Test
	public void savedNoteIsThereAtTheNextStart() throws Exception {
		try {
			DriverManager.getConnection("jdbc:mysql://127.0.0.1/calnolio", "calnolio", "").close();
		} catch (SQLException e) {
			Assume.assumeNoException(e);
		}
		Properties props = Calnolio.getCalnolioProperties();
		props.setProperty("databasetype", DBConf.MYSQL_TYPE);
		props.setProperty("databasehost", "127.0.0.1");
		props.setProperty("databaseuser", "calnolio");
		props.setProperty("databasename", "calnolio");
		props.setProperty("databasemodel", "test" + System.currentTimeMillis()); // a new model each run
		CalnolioKB kb = TestStore.restart();
		note("kept in MySQL");
		kb.autosave();
		kb = TestStore.restart();
		assertEquals(Arrays.asList("kept in MySQL"), NotebookSlipsTest.texts(kb.getAllNotes()));
	}
}
