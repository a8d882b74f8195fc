package calnolio.view.swing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.AfterClass;
import org.junit.Test;

import calnolio.Calnolio;
import calnolio.model.CalnolioFactory;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

/**
 * Job 29: the table of a notebook's notes follows the notebook, row by row, on a fresh Derby
 * store in a temp folder.
 */
public class CalnolioTableModelTest {

	static Properties props = Calnolio.getCalnolioProperties();
	static Properties saved = (Properties) props.clone();

	@AfterClass
	public static void restore() {
		props.clear();
		props.putAll(saved);
	}

	static NoteObject note(NotebookObject notebook, String text) {
		NoteObject n = new NoteObject(true);
		n.getDocument().insertString(0, text, null);
		notebook.addNote(n, false);
		return n;
	}

	@Test
	public void rowsFollowTheNotebook() throws Exception {
		File dir = Files.createTempDirectory("table").toFile();
		System.setProperty("derby.system.home", dir.getPath());
		props.setProperty("databasename", new File(dir, "notes").getPath());
		props.setProperty("backup_file", dir.getPath());
		CalnolioFactory.setCalnolioKB(null);
		Calnolio.startModel();

		NotebookObject notebook = new NotebookObject("Table");
		NoteObject first = note(notebook, "first");
		TabularView table = new TabularView(notebook);
		CalnolioTableModel model = (CalnolioTableModel) table.getModel();
		final List<String> events = new ArrayList<String>();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow());
			}
		});

		NoteObject second = note(notebook, "second");
		NoteObject third = note(notebook, "third");
		notebook.deleteNote(second);

		assertEquals(List.of(TableModelEvent.INSERT + ":1-1", TableModelEvent.INSERT + ":2-2",
				TableModelEvent.DELETE + ":1-1"), events);
		assertEquals(List.of(first, third), model.getNotes());
		assertEquals("third", model.getValueAt(1, 0));
		assertEquals(2, table.getRowCount());

		// the table's filter reads each row's note from the model
		table.setNoteFilter(Collections.singleton(third));
		assertEquals(1, table.getRowCount());
		assertEquals("third", table.getValueAt(0, 0));
	}
}
