/*
 * Exercises the note and notebook model on one store shared by the whole class. Autosaved changes
 * to notes and notebooks must survive a restart, and a save that fails midway must abort and leave
 * its notes dirty. Smart-notebook criteria, sorting, undo and backup are covered too. The helper
 * texts is also used by the HSQL and MySQL store tests.
 */
package calnolio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static calnolio.TestStore.note;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.undo.UndoManager;

import org.junit.ClassRule;
import org.junit.Test;

import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.impl.SimpleTransactionHandler;
import com.hp.hpl.jena.mem.GraphMem;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;

import calnolio.Calnolio;
import calnolio.TestStore;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.ont.CalnolioURIs;

/**
 * Issue 6: notes and notebooks in the model, on a fresh Derby store in a temp folder.
 */
public class NotebookSlipsTest {

	@ClassRule
	public static TestStore store = new TestStore("slips6");

	/**
	 * Fails if two notebooks carry the title; returns null when none does, which shows that a
	 * disposed notebook was not saved.
	 */
	static NotebookObject notebook(CalnolioKB kb, String title) {
		NotebookObject found = null;
		for (NotebookObject n : kb.getNotebooks())
			if (n.getTitle().equals(title)) {
				assertEquals("one notebook " + title, null, found);
				found = n;
			}
		return found;
	}

	static List<String> texts(List<NoteObject> notes) {
		// Keeps the list's order, so callers compare note order as well as contents.
		List<String> t = new ArrayList<String>();
		for (NoteObject n : notes)
			t.add(n.getText());
		return t;
	}

	/** Every note that a notebook in the store lists still has its text there. */
	static void assertStoreNamesOnlyStoredNotes(CalnolioKB kb) {
		Model base = kb.getBaseModel();
		StmtIterator lists = base.listStatements(null, CalnolioURIs.listOfNotes, (RDFNode) null);
		while (lists.hasNext()) {
			// Each listOfNotes value is a Seq of note resources; a note counts as stored while the
			// base model still holds its noteText, so a deleted note left in a Seq fails here.
			NodeIterator it = lists.nextStatement().getSeq().iterator();
			while (it.hasNext())
				assertTrue(base.contains((Resource) it.nextNode(), CalnolioURIs.noteText));
		}
	}

	/** Jobs 2, 3, 5 and items 7, 8, 9: what autosave writes is there after a restart. */
	@Test
	public void autosavedChangesSurviveRestart() throws Exception {
		CalnolioKB kb = CalnolioFactory.getInstance();
		NotebookObject work = new NotebookObject("Work");
		NoteObject a = note("alpha", work), b = note("beta", work), c = note("gamma", work);
		kb.autosave();
		// The first autosave also writes the day's backup file.
		assertTrue(CalnolioKB.getTodaysBackupFile().exists());

		// changes to notebooks only: a new notebook, a minimized and a reordered note
		NotebookObject later = new NotebookObject("Later");
		work.setMinimized(a, true);
		// Notes start as alpha, beta, gamma; swapping alpha and gamma gives gamma, beta, alpha,
		// and deleting beta later leaves gamma, alpha, the order checked after the restart.
		work.switchNotes(a, c);
		kb.autosave();
		// The dashboard location is changed alone and saved by its own autosave, so this change is
		// checked separately.
		a.setDashboardLocation(new Point(7, 8));
		kb.autosave();

		kb.getMasterNotebook().deleteNote(b);
		// The check runs right after the deletion and again after the next autosave.
		assertStoreNamesOnlyStoredNotes(kb);
		later.dispose();
		kb.autosave();
		assertStoreNamesOnlyStoredNotes(kb);

		kb = TestStore.restart();
		// Later was disposed before the last save, so no notebook of that title may come back.
		assertEquals(null, notebook(kb, "Later"));
		work = notebook(kb, "Work");
		assertEquals(Arrays.asList("gamma", "alpha"), texts(work.getNotes()));
		// alpha is second in the restored order.
		a = work.getNotes().get(1);
		assertTrue(work.getNoteMinimized(a));
		assertEquals(new Point(7, 8), a.getDashboardLocation());
		assertFalse(texts(kb.getMasterNotebook().getNotes()).contains("beta"));
	}

	/** A save that fails while copying notes releases the lock, aborts and keeps the notes dirty. */
	@Test
	public void failedSaveKeepsChanges() throws Exception {
		CalnolioKB kb = CalnolioFactory.getInstance();
		NoteObject n = note("unsaved");
		final List<String> calls = new ArrayList<String>();
		// An in-memory graph that refuses any noteText triple, so copying a note's text fails
		// partway, and whose transaction handler only records begin, abort and commit.
		Model failing = ModelFactory.createModelForGraph(new GraphMem() {
			public void performAdd(Triple t) {
				if (t.getPredicate().equals(CalnolioURIs.noteText.asNode()))
					throw new JenaException("store failed");
				super.performAdd(t);
			}
			public TransactionHandler getTransactionHandler() {
				return new SimpleTransactionHandler() {
					public boolean transactionsSupported() { return true; }
					public void begin() { calls.add("begin"); }
					public void abort() { calls.add("abort"); }
					public void commit() { calls.add("commit"); }
				};
			}
		});
		try {
			// The creation model is the source and the failing graph the target.
			kb.save_dirty(kb.getCreationModel(), failing);
			fail("the failing store's error is thrown");
		} catch (JenaException e) {
		}
		// Only begin then abort may be seen; a commit would mean the failed save was kept.
		assertEquals(Arrays.asList("begin", "abort"), calls);
		assertTrue(n.isDirty());
		try {
			// With no lock left to leave, Jena throws here; had the save kept its read lock, this
			// call would succeed.
			kb.getCreationModel().leaveCriticalSection();
			fail("the save still held its read lock");
		} catch (JenaException e) {
		}
	}

	/** Items 2, 3, 4: smart notebook criteria, included and excluded notes, copy to a notebook. */
	@Test
	public void criteriaAndManualNotes() throws Exception {
		NoteObject apple = note("apple pie"), pear = note("pear tart");
		// Each note meets one of the two keywords and both are found; a tag that no note has finds
		// nothing.
		assertEquals(new HashSet<NoteObject>(Arrays.asList(apple, pear)),
				new HashSet<NoteObject>(NoteSearch.searchWithCriteria(Arrays.asList("keyword=apple", "keyword=pear"))));
		assertTrue(NoteSearch.searchWithCriteria(Arrays.asList("tag=fruit")).isEmpty());

		NotebookObject fruit = new NotebookObject("Fruit");
		fruit.addSearchCriteria("keyword", "apple");
		// pear does not meet the keyword and is included by hand, while apple meets it but is
		// excluded; the two lists hold only these manual marks.
		fruit.includeNote(pear);
		fruit.excludeNote(apple);
		assertEquals(Arrays.asList(pear), fruit.getIncluded());
		assertEquals(Arrays.asList(apple), fruit.getExcluded());

		NotebookObject plain = new NotebookObject("Plain");
		pear.copyToNotebook(plain);
		assertEquals(Arrays.asList(pear), plain.getNotes());
	}

	/** Item 5: list order and text order both turn round when not ascending. */
	@Test
	public void descendingSorts() throws Exception {
		NotebookObject nb = new NotebookObject("Sorted");
		NoteObject b = note("b2", nb), a = note("a1", nb), c = note("c3", nb);
		// Notes were added as b2, a1, c3. Descending list order gives c3, a1, b2, and descending
		// text order gives c3, b2, a1.
		assertEquals(Arrays.asList(c, a, b), NotebookObject.sortNotes(nb, new SortComparators.ListOrderComparator(nb, false)));
		assertEquals(Arrays.asList(c, b, a), NotebookObject.sortNotes(nb, new SortComparators.NoteContentsAlphabeticalComparator(false)));
	}

	/** Item 6: loading is no edit, and undo / redo keep the note's stored text with its document. */
	@Test
	public void undoRedoKeepStoredText() {
		CalnolioKB kb = CalnolioFactory.getInstance();
		UndoManager undo = Calnolio.getUndoManager();
		Resource r = kb.createNote();
		r.getProperty(CalnolioURIs.noteText).changeObject("hello");
		// The text is set and pending edits are dropped before the NoteObject is built, so any
		// undoable edit left after that comes from building the note.
		undo.discardAllEdits();
		NoteObject n = new NoteObject(r, kb);
		assertFalse(undo.canUndo());

		// Offset 5 is the end of hello.
		n.getDocument().insertString(5, " world", null);
		undo.undo();
		assertEquals("hello", n.getText());
		undo.redo();
		assertEquals("hello world", n.getText());
		undo.undo();
		// After undoing back to hello, a new insert must start from the stored text and give
		// hello!, not hello world!.
		n.getDocument().insertString(5, "!", null);
		assertEquals("hello!", n.getText());
	}

	/** Item 10: Debug > Backup Files with no backup_file set does nothing. */
	@Test
	public void backupWithoutFolder() {
		Properties props = Calnolio.getCalnolioProperties();
		Object folder = props.remove("backup_file");
		try {
			CalnolioFactory.commitBackup();
		} finally {
			// The property is put back in finally so later tests keep their backup folder even if
			// commitBackup throws.
			props.put("backup_file", folder);
		}
	}
}
