package calnolio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import calnolio.Calnolio;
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

	static Properties saved = (Properties) Calnolio.getCalnolioProperties().clone();
	static CalnolioView frame;

	@BeforeClass
	public static void openWindow() throws Exception {
		NotebookSlipsTest.freshStore("slips6view");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new CalnolioView(CalnolioFactory.getInstance().getMasterNotebook());
			}
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
		Calnolio.getCalnolioProperties().clear();
		Calnolio.getCalnolioProperties().putAll(saved);
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(child instanceof JButton ? ((JButton) child).getText()
					: ((JComboBox) child).getItemAt(0))))
				return (T) child;
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static int count(Container c, Class<?> type) {
		int n = 0;
		for (Component child : c.getComponents())
			n += type.isInstance(child) ? 1 : child instanceof Container ? count((Container) child, type) : 0;
		return n;
	}

	static JComboBox chooser() {
		return find(frame.getContentPane(), JComboBox.class, CalnolioKB.MASTER_NOTEBOOK);
	}

	@Before
	public void showMaster() throws Exception {
		onEDT(new Runnable() {
			public void run() {
				chooser().setSelectedItem(CalnolioKB.MASTER_NOTEBOOK);
			}
		});
	}

	static List<NoteObject> notes(final String... texts) throws Exception {
		final List<NoteObject> notes = new ArrayList<NoteObject>();
		onEDT(new Runnable() {
			public void run() {
				for (String t : texts) {
					NoteObject n = new NoteObject(true);
					n.getDocument().insertString(0, t, null);
					notes.add(n);
				}
			}
		});
		return notes;
	}

	/** Answers the next input dialog with the given text, from another thread. */
	static void answerInput(final String answer) {
		new Thread() {
			public void run() {
				for (int i = 0; i < 200; i++) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()) {
							final JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
							if (pane != null) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										pane.setInputValue(answer);
										pane.setValue(JOptionPane.OK_OPTION);
									}
								});
								return;
							}
						}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		}.start();
	}

	static int storedNotebooksTitled(String title) {
		return CalnolioFactory.getInstance().getBaseModel()
				.listStatements(null, CalnolioURIs.title, title).toSet().size();
	}

	/** Job 6 and items 1, 3, 7: Create Smart Notebook, quick entry into it, reopening it. */
	@Test
	public void smartNotebookFromSearch() throws Exception {
		final List<NoteObject> kiwis = notes("kiwi one", "plum", "kiwi two");
		kiwis.remove(1);
		onEDT(new Runnable() {
			public void run() {
				JTextField search = CalnolioView.getSearch();
				for (FocusListener l : search.getFocusListeners())
					l.focusGained(new FocusEvent(search, FocusEvent.FOCUS_GAINED));
				search.setText("kiwi");
			}
		});
		assertEquals(new HashSet<NoteObject>(kiwis), CalnolioView.getNotebookView().getSearchResults());

		answerInput("Kiwis");
		onEDT(new Runnable() {
			public void run() {
				find(frame.getContentPane(), JButton.class, "Create Smart Notebook").doClick();
			}
		});
		NotebookView view = CalnolioView.getNotebookView();
		assertEquals("Kiwis", view.getNotebook().getTitle());
		assertEquals(new HashSet<NoteObject>(kiwis), new HashSet<NoteObject>(view.getNotebook().getNotes()));
		assertEquals(Color.GRAY, CalnolioView.getSearch().getForeground());

		// quick entry of a note that meets the criteria goes in as an included note
		onEDT(new Runnable() {
			public void run() {
				NoteGUI entry = new NoteGUI();
				find(entry.getContentPane(), JTextPane.class, null).setText("kiwi three");
				entry.save();
			}
		});
		NotebookObject smart = view.getNotebook();
		NoteObject three = smart.getNotes().get(2);
		assertEquals("kiwi three", three.getText());
		assertEquals(Arrays.asList(three), smart.getIncluded());
		Resource manual = smart.getResource().getProperty(CalnolioURIs.manualCriteria).getResource();
		assertEquals(1, manual.listProperties(CalnolioURIs.includedNotes).toList().size());

		// reopening rebuilds it from its criteria; the store keeps one notebook of that title
		CalnolioFactory.getInstance().autosave();
		showMaster();
		onEDT(new Runnable() {
			public void run() {
				chooser().setSelectedItem("Kiwis");
			}
		});
		assertEquals(3, CalnolioView.getNotebookView().getNotebook().numNotes());
		assertEquals(3, count(CalnolioView.getNotebookView().getListView(), NoteView.class));
		CalnolioFactory.getInstance().autosave();
		assertEquals(1, storedNotebooksTitled("Kiwis"));
	}

	/** Item 5: each Sort by choice sorts the shown list. */
	@Test
	public void sortByText() throws Exception {
		final List<NoteObject> notes = notes("zz sort", "aa sort", "mm sort");
		final JComboBox sort = find(frame.getContentPane(), JComboBox.class, "List Order");
		final List<Object> comparators = new ArrayList<Object>();
		onEDT(new Runnable() {
			public void run() {
				for (int i = sort.getItemCount() - 1; i >= 0; i--) {
					sort.setSelectedIndex(i);
					comparators.add(CalnolioView.getNotebookView().getComparator().getClass());
				}
				sort.setSelectedItem("Text");
			}
		});
		assertEquals(sort.getItemCount(), new HashSet<Object>(comparators).size());
		final List<Integer> y = new ArrayList<Integer>();
		onEDT(new Runnable() {
			public void run() {
				for (NoteObject n : notes)
					y.add(CalnolioView.getNotebookView().getListView().getViewForNoteObject(n).getY());
			}
		});
		assertTrue(y.toString(), y.get(1) < y.get(2) && y.get(2) < y.get(0));
	}
}
