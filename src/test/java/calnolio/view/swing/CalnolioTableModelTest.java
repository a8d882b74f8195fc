package calnolio.view.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static calnolio.TestStore.note;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.ClassRule;
import org.junit.Test;

import calnolio.TestStore;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

/**
 * Job 29: the table of a notebook's notes follows the notebook, row by row, on a fresh Derby
 * store in a temp folder.
 */
public class CalnolioTableModelTest {

	@ClassRule
	public static TestStore store = new TestStore("table");

	@Test
	public void rowsFollowTheNotebook() throws Exception {
		NotebookObject notebook = new NotebookObject("Table");
		NoteObject first = note("first", notebook);
		TabularView table = new TabularView(notebook);
		CalnolioTableModel model = (CalnolioTableModel) table.getModel();
		final List<String> events = new ArrayList<String>();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow());
			}
		});

		NoteObject second = note("second", notebook);
		NoteObject third = note("third", notebook);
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
		// the shown row's text editor is that of the row's note
		assertSame(third.getDocument(), ((JTextField) ((DefaultCellEditor) table.getCellEditor(0, 0)).getComponent()).getDocument());
		// with the "Note" column hidden, the first shown column is the tags, edited as tags
		table.getColumnExt(0).setVisible(false);
		assertNotSame(third.getDocument(), ((JTextField) ((DefaultCellEditor) table.getCellEditor(0, 0)).getComponent()).getDocument());
	}
}
