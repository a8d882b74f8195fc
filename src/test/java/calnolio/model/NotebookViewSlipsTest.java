/*
 * Drives the main CalnolioView window, opened once on the master notebook. The tests fill the
 * search field, create a smart notebook from the results, add a note by quick entry, reopen
 * notebooks through the chooser combo box and switch the Sort by choices. Before each test the
 * chooser is set back to the master notebook, so every test starts from the same view. All Swing
 * work is run through edt.
 */
package calnolio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static calnolio.TestStore.*;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Resource;

import calnolio.TestStore;
import calnolio.desktop.NoteGUI;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.ont.CalnolioURIs;
import calnolio.view.CalnolioView;
import calnolio.view.swing.NoteView;
import calnolio.view.swing.NotebookView;

/**
 * Issue 6 in the main window (runs under Xvfb): search, smart notebooks, quick entry into one,
 * and Sort by.
 */
public class NotebookViewSlipsTest {

	@ClassRule
	public static TestStore store = new TestStore("slips6view");
	static CalnolioView frame;

	@BeforeClass
	public static void openWindow() throws Exception {
		frame = edt(() -> new CalnolioView(store.kb.getMasterNotebook()));
	}

	@AfterClass
	public static void close() throws Exception {
		edt(() -> frame.dispose());
	}

	static JComboBox chooser() {
		// The notebook chooser is the combo box whose first item is the master notebook's name.
		return find(frame.getContentPane(), JComboBox.class, b -> CalnolioKB.MASTER_NOTEBOOK.equals(b.getItemAt(0)));
	}

	@Before
	public void showMaster() throws Exception {
		edt(() -> chooser().setSelectedItem(CalnolioKB.MASTER_NOTEBOOK));
	}

	static int storedNotebooksTitled(String title) {
		// Counts the title statements with that text in the stored base model, which is one per
		// saved notebook of that title.
		return CalnolioFactory.getInstance().getBaseModel()
				.listStatements(null, CalnolioURIs.title, title).toSet().size();
	}

	/** Job 6 and items 1, 3, 7: Create Smart Notebook, quick entry into it, reopening it. */
	@Test
	public void smartNotebookFromSearch() throws Exception {
		final List<NoteObject> kiwis = new ArrayList<NoteObject>(Arrays.asList(note("kiwi one"), note("plum"), note("kiwi two")));
		// Drops plum, so the expected set holds only the two kiwi notes.
		kiwis.remove(1);
		edt(() -> {
			JTextField search = CalnolioView.getSearch();
			// The field's focus listeners are fired directly, in place of a real focus gain,
			// before the text is set.
			for (FocusListener l : search.getFocusListeners())
				l.focusGained(new FocusEvent(search, FocusEvent.FOCUS_GAINED));
			search.setText("kiwi");
		});
		assertEquals(new HashSet<NoteObject>(kiwis), CalnolioView.getNotebookView().getSearchResults());

		// answer is set up before the click that opens the dialog asking for the name.
		answer("OK", "Kiwis");
		edt(() -> find(frame.getContentPane(), JButton.class, b -> "Create Smart Notebook".equals(b.getText())).doClick());
		NotebookView view = CalnolioView.getNotebookView();
		assertEquals("Kiwis", view.getNotebook().getTitle());
		assertEquals(new HashSet<NoteObject>(kiwis), new HashSet<NoteObject>(view.getNotebook().getNotes()));
		assertEquals(Color.GRAY, CalnolioView.getSearch().getForeground());

		// quick entry of a note that meets the criteria goes in as an included note
		edt(() -> {
			NoteGUI entry = new NoteGUI();
			find(entry.getContentPane(), JTextPane.class).setText("kiwi three");
			entry.save();
		});
		NotebookObject smart = view.getNotebook();
		// The quick-entry note is third in the smart notebook and is recorded as included, so the
		// manual criteria resource must hold exactly one includedNotes value.
		NoteObject three = smart.getNotes().get(2);
		assertEquals("kiwi three", three.getText());
		assertEquals(Arrays.asList(three), smart.getIncluded());
		Resource manual = smart.getResource().getProperty(CalnolioURIs.manualCriteria).getResource();
		assertEquals(1, manual.listProperties(CalnolioURIs.includedNotes).toList().size());

		// reopening rebuilds it from its criteria; the store keeps one notebook of that title
		CalnolioFactory.getInstance().autosave();
		showMaster();
		edt(() -> chooser().setSelectedItem("Kiwis"));
		assertEquals(3, CalnolioView.getNotebookView().getNotebook().numNotes());
		assertEquals(3, all(CalnolioView.getNotebookView().getListView(), NoteView.class).size());
		CalnolioFactory.getInstance().autosave();
		assertEquals(1, storedNotebooksTitled("Kiwis"));
	}

	/** Job 6: reopening keeps each manual mark, whether the search finds the note or not, and skips deleted notes. */
	@Test
	public void smartNotebookKeepsManualMarks() throws Exception {
		final NoteObject two = note("fig two");
		edt(() -> {
			JTextField search = CalnolioView.getSearch();
			for (FocusListener l : search.getFocusListeners())
				l.focusGained(new FocusEvent(search, FocusEvent.FOCUS_GAINED));
			search.setText("fig");
		});
		answer("OK", "Figs");
		edt(() -> find(frame.getContentPane(), JButton.class, b -> "Create Smart Notebook".equals(b.getText())).doClick());
		final NotebookObject figs = CalnolioView.getNotebookView().getNotebook();
		final NoteObject three = note("fig three", figs), gone = note("gone", figs);
		edt(() -> {
			figs.deleteNote(two);
			// deleteText(0, 3) removes "fig" from "fig two", so the search no longer finds two,
			// yet it must stay excluded; gone is deleted from the master notebook, so it must not
			// come back as included.
			two.deleteText(0, 3);
			store.kb.getMasterNotebook().deleteNote(gone);
		});
		showMaster();
		edt(() -> chooser().setSelectedItem("Figs"));
		NotebookObject again = CalnolioView.getNotebookView().getNotebook();
		// three matches the search anyway, but it keeps its manual include mark.
		assertEquals(Arrays.asList(three), again.getIncluded());
		assertEquals(Arrays.asList(two), again.getExcluded());
	}

	/** Item 5: each Sort by choice sorts the shown list. */
	@Test
	public void sortByText() throws Exception {
		final List<NoteObject> notes = Arrays.asList(note("zz sort"), note("aa sort"), note("mm sort"));
		final JComboBox sort = find(frame.getContentPane(), JComboBox.class, b -> "List Order".equals(b.getItemAt(0)));
		final List<Object> comparators = new ArrayList<Object>();
		edt(() -> {
			// Walks from the last choice down to the first and records the comparator class after
			// each; as many distinct classes as choices means each choice installs its own
			// comparator.
			for (int i = sort.getItemCount() - 1; i >= 0; i--) {
				sort.setSelectedIndex(i);
				comparators.add(CalnolioView.getNotebookView().getComparator().getClass());
			}
			// Text is left selected for the position check below.
			sort.setSelectedItem("Text");
		});
		assertEquals(sort.getItemCount(), new HashSet<Object>(comparators).size());
		final List<Integer> y = new ArrayList<Integer>();
		edt(() -> {
			for (NoteObject n : notes)
				y.add(CalnolioView.getNotebookView().getListView().getViewForNoteObject(n).getY());
		});
		// Sorted by text, aa sort lies above mm sort, which lies above zz sort, so the y values of
		// list indexes 1, 2 and 0 must increase in that order.
		assertTrue(y.toString(), y.get(1) < y.get(2) && y.get(2) < y.get(0));
	}
}
