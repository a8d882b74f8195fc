package calnolio.model;

import static calnolio.TestStore.note;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;

import calnolio.Calnolio;
import calnolio.TestStore;

import plum.DBConf;

/**
 * Job 1: on an HSQL store (databasetype=HSQL) a note's text outlives the program's exit.
 */
public class HsqlStoreTest {

	@Rule
	public TestStore store = new TestStore("hsql");

	@Test
	public void savedTextIsInTheFilesWhenTheProgramExits() throws Exception {
		// HSQL files lie under the working directory: the name leads from there to a temp folder
		Path dir = Files.createTempDirectory("hsql");
		Path name = Paths.get(System.getProperty("user.dir")).relativize(dir);
		Properties props = Calnolio.getCalnolioProperties();
		props.setProperty("databasetype", DBConf.HSQL_TYPE);
		props.setProperty("databasename", name.resolve("notes").toString());
		CalnolioKB kb = TestStore.restart();
		note("kept at exit");
		kb.autosave(); // the final save of Calnolio.exit(), then System.exit
		// the JVM ends here and keeps only what is in the files: open a copy of them as the next start
		for (File f : dir.toFile().listFiles())
			Files.copy(f.toPath(), dir.resolve(f.getName().replace("notes_", "next_")));
		props.setProperty("databasename", name.resolve("next").toString());
		kb = TestStore.restart();
		assertEquals(Arrays.asList("kept at exit"), NotebookSlipsTest.texts(kb.getAllNotes()));
	}
}
