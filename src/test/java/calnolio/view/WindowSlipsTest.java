/*
 * Drives the notes program's Swing windows against a throwaway store from TestStore, one test per
 * slip, each checking what a user action leaves in the model and the views. Window work goes
 * through the edt helper, and flush runs a few empty edt rounds so that work queued by earlier
 * events has run before an assertion. The main CalnolioView is built on first use by window() and
 * shared by the tests that ask for it; the tray is built before all tests, and every window is
 * disposed after them. Reflection helpers read and set private fields, and exitBy puts a security
 * manager in front of System.exit so that exit paths can be tested inside this JVM.
 */
package calnolio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static calnolio.TestStore.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Field;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.hp.hpl.jena.vocabulary.RDF;

import calnolio.Calnolio;
import calnolio.TestStore;
import calnolio.desktop.NoteGUI;
import calnolio.desktop.NoteInput;
import calnolio.desktop.dock.QFrame;
import calnolio.desktop.dock.QNoteFrame;
import calnolio.desktop.dock.QTray;
import calnolio.model.AutoSave;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.ont.CalnolioURIs;
import calnolio.view.swing.ListView;
import calnolio.view.swing.NoteView;
import calnolio.view.swing.NotebookView;
import calnolio.view.swing.ReminderChooser;
import calnolio.view.swing.ResizablePanel;
import calnolio.view.swing.TabularView;
import calnolio.view.swing.notebuttons.DashboardButton;

import plum.Chron;
import plum.ks.CalnolioLogger;

/**
 * Issue 7: parts of the notes program that nothing started, and slips in its windows (runs under
 * Xvfb, on a fresh Derby store in a temp folder).
 */
public class WindowSlipsTest {

	/**
	 * One store serves the whole class, so notes made by one test are still there for the next;
	 * viewMenuShowsTable allows for this by adding its note only when the shown notebook lacks it.
	 */
	@ClassRule
	public static TestStore store = new TestStore("slips7");
	/**
	 * Set by the first call of window() and shared from then on; it stays null in a run where no
	 * test asks for the window.
	 */
	static CalnolioView window;

	/**
	 * The QTray is built once before any test; the exit test reads QTray's static tray field,
	 * which it relies on being in place.
	 */
	@BeforeClass
	public static void openDashboard() throws Exception {
		// the dashboard, which a reminder brings forward
		edt(() -> new QTray());
	}

	/**
	 * Disposes every window still open, including frames left behind by a test that failed before
	 * reaching its own dispose call.
	 */
	@AfterClass
	public static void closeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * doClick fires the button's listeners straight away, inside the edt call, so they have run by
	 * the time this returns.
	 */
	static void click(AbstractButton b) throws Exception {
		edt(() -> b.doClick());
	}

	/** Lets what the event thread has queued, and what that queues, run. */
	static void flush() throws Exception {
		// Three rounds: each empty edt call lets what was queued before it run, and a later round
		// catches tasks that those tasks queued in turn; a longer chain is not waited for.
		for (int i = 0; i < 3; i++)
			edt(() -> null);
	}

	/**
	 * Looks for the field in the class and then in each superclass until it is found; a Class
	 * argument means a static field, read with a null receiver. The field has to exist somewhere
	 * in the chain.
	 */
	static Object field(Object o, String name) throws Exception {
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	/**
	 * Sets a static field declared on c itself; unlike field, it does not search superclasses.
	 */
	static void setField(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Returns the first item whose text equals item, taken from a menu titled menu in the first
	 * JMenuBar under root. Separators come back from getItem as null and are skipped; when nothing
	 * matches, the result is null.
	 */
	static JMenuItem menuItem(Container root, String menu, String item) {
		JMenuBar bar = find(root, JMenuBar.class);
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getText().equals(menu))
				for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
					if (bar.getMenu(i).getItem(j) != null && bar.getMenu(i).getItem(j).getText().equals(item))
						return bar.getMenu(i).getItem(j);
		return null;
	}

	static CalnolioView window() throws Exception {
		if (window == null)
			window = edt(() -> new CalnolioView(store.kb.getMasterNotebook()));
		return window;
	}

	/**
	 * Counts the notebook's listeners of one type by reading its private listeners collection,
	 * which tells how many views still follow the notebook.
	 */
	static int listenersOfType(NotebookObject nb, Class<?> type) throws Exception {
		int n = 0;
		for (Object l : (Collection<?>) field(nb, "listeners"))
			if (type.isInstance(l)) n++;
		return n;
	}

	/**
	 * Counts subjects typed CloseProgramAction in Chron's creation base model; the exit test
	 * compares this count before and after each exit.
	 */
	static int closeEvents() {
		return Chron.getInstance().getKB().getCreationBaseModel()
				.listSubjectsWithProperty(RDF.type, CalnolioURIs.CloseProgramAction).toList().size();
	}

	/** Item 1: a due reminder fires once: the note turns important and joins the dashboard. */
	@Test
	public void dueReminderFires() throws Exception {
		// One reminder is set a minute in the past and one an hour ahead, so a single check has to
		// fire the first and leave the second alone.
		NoteObject due = note("call Ann"), later = note("call Bob");
		Calendar past = Calendar.getInstance(), ahead = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		ahead.add(Calendar.HOUR, 1);
		due.setReminderTime(past);
		later.setReminderTime(ahead);
		edt(() -> Calnolio.checkReminders());
		assertNull(due.getReminderTime());
		assertTrue(due.isImportant());
		assertNotNull(QFrame.getView().getViewForNoteObject(due));
		assertNotNull(later.getReminderTime());
		// The later note keeps its reminder and is not put on the dashboard.
		assertFalse(store.kb.getDashboardNotebook().hasNote(later));
	}

	/** Item 2: the title bar's dashboard button puts the note on the dashboard and takes it off. */
	@Test
	public void dashboardButtonOnEveryNote() throws Exception {
		NotebookObject nb = new NotebookObject("Buttons");
		NoteObject n = note("for the dashboard", nb);
		ListView list = edt(() -> new ListView(nb, true, new String[0]));
		// The button is looked up inside the note view's title component.
		DashboardButton b = find(list.getViewForNoteObject(n).getTitle(), DashboardButton.class);
		click(b);
		assertNotNull(QFrame.getView().getViewForNoteObject(n));
		// A second click on the same button takes the note back off.
		click(b);
		assertNull(QFrame.getView().getViewForNoteObject(n));
	}

	/** Item 3: View > Table shows the notebook as a table, a cell per column; View > List brings the list back. */
	@Test
	public void viewMenuShowsTable() throws Exception {
		CalnolioView w = window();
		NotebookObject shown = CalnolioView.getNotebookView().getNotebook();
		NoteObject n = note("in the table");
		// The note is added only when the shown notebook lacks it, since the shared window
		// outlives each test.
		if (!shown.hasNote(n)) edt(() -> shown.addNote(n, false));
		click(menuItem(w, "View", "Table"));
		TabularView table = find(CalnolioView.getCenterPanel(), TabularView.class);
		TableModel m = table.getModel();
		// Rows are matched by the note's text in column 0 because the table also holds notes from
		// other tests; the loop assumes the note is present.
		int row = 0;
		while (!n.getText().equals(m.getValueAt(row, 0))) row++;
		// Column 1 holds the tags, empty for this note; column 2 holds the creation time in the
		// default date-time format.
		assertEquals("", m.getValueAt(row, 1));
		assertEquals(DateFormat.getDateTimeInstance().format(n.getCreationTime().getTime()), m.getValueAt(row, 2));
		click(menuItem(w, "View", "List"));
		// Back in list mode, the centre panel's first child is the notebook view again, and no
		// TabularView is still listening to the notebook.
		assertSame(CalnolioView.getNotebookView(), CalnolioView.getCenterPanel().getComponent(0));
		assertEquals(0, listenersOfType(shown, TabularView.class));
	}

	/** Item 5: Add Notebook shows the new notebook through one view only. */
	@Test
	public void addNotebookBuildsOneView() throws Exception {
		CalnolioView w = window();
		// Sets up the dialog that the AddNotebook command asks, with OK and the name Trip, before
		// the action runs.
		answer("OK", "Trip");
		edt(() -> w.actionPerformed(new ActionEvent(w, 0, "AddNotebook")));
		NotebookObject trip = CalnolioView.getNotebookView().getNotebook();
		assertEquals("Trip", trip.getTitle());
		// Exactly one NotebookView listens to the new notebook.
		assertEquals(1, listenersOfType(trip, NotebookView.class));
	}

	/** Item 4: a note stored minimized is shown minimized. */
	@Test
	public void storedMinimizedStateShown() throws Exception {
		NotebookObject nb = new NotebookObject("Folded");
		NoteObject n = note("folded", nb);
		// The flag is stored on the notebook before any view exists, so the view has to read it
		// when it is built.
		nb.setMinimized(n, true);
		ListView list = edt(() -> new ListView(nb, true, new String[0]));
		assertTrue(list.getViewForNoteObject(n).isMinimized());
	}

	/** Item 6: the chooser opens on a click only; unticking and ticking "Note" puts the notes back in their rows. */
	@Test
	public void noteColumnComesBack() throws Exception {
		NotebookObject nb = new NotebookObject("Columns");
		NoteObject a = note("a", nb), b = note("b", nb);
		JFrame f = edt(() -> {
			JFrame frame = new JFrame();
			frame.add(new ListView(nb, true, new String[0]));
			frame.pack();
			frame.setVisible(true);
			return frame;
		});
		ListView list = (ListView) f.getContentPane().getComponent(0);
		JPopupMenu chooser = (JPopupMenu) field(list, "chooser");
		Component header = list.getComponentsAtCell(0, 0);
		// Press and release alone must not open the chooser; only the click event dispatched next
		// does.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			// Left button at (5, 5) on the header cell, with a click count of 1.
			edt(() -> header.dispatchEvent(new MouseEvent(header, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
			assertFalse(chooser.isVisible());
		}
		edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(chooser.isVisible());
		edt(() -> {
			chooser.setVisible(false);
			// The add column is turned on first, then the note column is removed and restored;
			// each note view must end up back in its own row.
			list.setColumn(ListView.ADD_COLUMN, true);
			list.setColumn(ListView.NOTE_COLUMN, false);
			list.setColumn(ListView.NOTE_COLUMN, true);
		});
		// Below the header row, notes a and b are expected in rows 1 and 2 of column 1.
		assertSame(list.getViewForNoteObject(a), list.getComponentsAtCell(1, 1));
		assertSame(list.getViewForNoteObject(b), list.getComponentsAtCell(2, 1));
		f.dispose();
	}

	/** Item 7: a list outside the main window scrolls its own pane, and grows with its note's text. */
	@Test
	public void listKeepsToItsOwnPane() throws Exception {
		NotebookObject nb = new NotebookObject("Own pane");
		JScrollPane pane = edt(() -> {
			JFrame frame = new JFrame();
			JScrollPane sp = new JScrollPane(new ListView(nb, true, new String[0]),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			frame.add(sp);
			// A frame only 120 pixels high, so six notes overflow the viewport and the vertical
			// bar has to move.
			frame.setSize(300, 120);
			frame.setVisible(true);
			return sp;
		});
		ListView list = (ListView) pane.getViewport().getView();
		NoteObject last = null;
		for (int i = 0; i < 6; i++) {
			NoteObject n = last = note("line " + i, nb);
			// Each note is added and then flushed, so the layout and scrolling caused by that
			// addition finish before the next note.
			edt(() -> list.addNote(n));
			flush();
		}
		// The pane has scrolled down to follow the added notes.
		assertTrue(pane.getVerticalScrollBar().getValue() > 0);
		int height = list.getPreferredSize().height;
		NoteObject grown = last;
		// Three lines appended to the last note have to raise the list's preferred height.
		edt(() -> grown.insertText(grown.getText().length(), "\nmore\nand more\nand more"));
		flush();
		assertTrue(list.getPreferredSize().height > height);
		SwingUtilities.getWindowAncestor(pane).dispose();
	}

	/** Item 8: OK with no date picked sets the reminder for today. */
	@Test
	public void reminderWithoutPickedDate() throws Exception {
		NoteObject n = note("dentist");
		ReminderChooser c = edt(() -> new ReminderChooser(n));
		// Clears the picker's date, so OK has no picked date to use.
		edt(() -> { ((JXDatePicker) field(c, "date")).setDate(null); return null; });
		// Sets up the dialog that may follow the click with OK and no text.
		answer("OK", null);
		click((AbstractButton) field(c, "ok"));
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.DAY_OF_YEAR), n.getReminderTime().get(Calendar.DAY_OF_YEAR));
		// Hour 0 on today's date.
		assertEquals(0, n.getReminderTime().get(Calendar.HOUR_OF_DAY)); // 12:00 AM
	}

	/** Item 9: a dashboard taller than its cap packs under a look and feel without ScrollBar.width. */
	@Test
	public void tallDashboardWithoutScrollBarWidth() throws Exception {
		// Puts a note on the dashboard so that it has content to exceed the cap.
		note("tall", store.kb.getDashboardNotebook());
		LookAndFeel laf = UIManager.getLookAndFeel();
		// MAX_WINDOW_HEIGHT is a static shared by every QFrame; it and the look and feel are
		// restored in finally so later tests see the old values.
		int max = QFrame.MAX_WINDOW_HEIGHT;
		try {
			UIManager.setLookAndFeel(new NimbusLookAndFeel());
			// A cap of 10 pixels forces the too-tall case.
			QFrame.MAX_WINDOW_HEIGHT = 10;
			QFrame frame = QTray.getQuickView();
			edt(() -> frame.pack());
			// Under Nimbus the list width must be 200 less the vertical bar's preferred width; for
			// example, a 15-pixel bar leaves 185.
			assertEquals(200 - frame.getScroll().getVerticalScrollBar().getPreferredSize().width, QFrame.getView().getListWidth());
		} finally {
			QFrame.MAX_WINDOW_HEIGHT = max;
			UIManager.setLookAndFeel(laf);
		}
	}

	/** Dragging the south-west corner of a wide panel: the height follows the pointer too. */
	@Test
	public void southWestDragSetsHeight() throws Exception {
		ResizablePanel p = new ResizablePanel(true);
		p.setBounds(100, 100, 200, 150);
		MouseMotionListener resizer = p.getMouseMotionListeners()[0];
		// (2, 148) inside the 200 x 150 panel puts the pointer at its bottom-left corner, which
		// picks the south-west resize.
		resizer.mouseMoved(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 2, 148, 0, false));
		// Dragging to (-20, 180) in panel coordinates moves the left edge 20 pixels left and makes
		// the height 180: x becomes 100 - 20 = 80, the width 200 + 20 = 220, and y stays at 100.
		resizer.mouseDragged(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, 0, -20, 180, 0, false));
		assertEquals(new Rectangle(80, 100, 220, 180), p.getBounds());
		// The preferred size must match the new size.
		assertEquals(p.getSize(), p.getPreferredSize());
	}

	/** Throws where System.exit would end the JVM. */
	static class NoExit extends SecurityManager {
		/**
		 * Grants every other permission check, so installing this manager changes only what
		 * happens on exit.
		 */
		public void checkPermission(Permission p) {}
		/**
		 * Turns an exit into a SecurityException, which exitBy catches.
		 */
		public void checkExit(int status) { throw new SecurityException("exit " + status); }
	}

	/**
	 * Clicks a button that must end the program: the click has to end in NoExit's
	 * SecurityException or the test fails; afterwards, the old policy and no security manager are
	 * put back.
	 */
	static void exitBy(AbstractButton b) throws Exception {
		Policy policy = Policy.getPolicy();
		// the store's own permission checks go through the policy once a security manager is in
		Policy.setPolicy(new Policy() {
			public boolean implies(ProtectionDomain d, Permission p) { return true; }
		});
		System.setSecurityManager(new NoExit());
		try {
			click(b);
			// Reached only when the click returns without calling System.exit; the AssertionError
			// from fail is not caught.
			fail("did not exit");
		} catch (SecurityException exited) {
		} finally {
			System.setSecurityManager(null);
			Policy.setPolicy(policy);
		}
	}

	/** Item 10: tray Exit saves, writes and commits the close event, and closes quick entry; so does File > Exit. */
	@Test
	public void exitsSaveAndCommit() throws Exception {
		// Logging is switched on before either exit runs.
		CalnolioLogger.setLogging(true);
		AutoSave autoSave = new AutoSave();
		// A fresh AutoSave and NoteInput are put into Calnolio's private statics, so the exit path
		// finds them and the test can inspect them afterwards.
		setField(Calnolio.class, "autoSave", autoSave);
		NoteInput input = edt(() -> new NoteInput());
		setField(Calnolio.class, "noteInput", input);
		input.newNote("quick");
		flush();
		// The quick-entry note just made is the last one in NoteInput's list.
		NoteGUI quick = NoteInput.getNotes().get(NoteInput.getNotes().size() - 1);
		NoteObject n = note("saved at exit");
		int closes = closeEvents();
		// The tray menu is reached through private fields: the static tray on QTray, then its
		// popup.
		JPopupMenu trayMenu = (JPopupMenu) field(field(QTray.class, "tray"), "popup");
		// Component 1 of the tray menu is clicked as the Exit item.
		exitBy((AbstractButton) trayMenu.getComponent(1));
		// After the exit, the autosave thread has stopped, the note is saved, one more close event
		// exists and the quick-entry window is gone.
		assertFalse(((Thread) field(autoSave, "saveThread")).isAlive());
		assertFalse(n.isDirty());
		assertEquals(closes + 1, closeEvents());
		assertFalse(quick.isDisplayable());

		// Sets up the dialog that File > Exit asks with the Exit answer.
		answer("Exit", null);
		exitBy(menuItem(window(), "File", "Exit"));
		// Each exit path adds one close event, so there are closes + 2 after both.
		assertEquals(closes + 2, closeEvents());
	}

	/** Item 11: a popped-out note's window grows with the very key that makes its text wrap. */
	@Test
	public void popOutGrowsWithTheKeyTyped() throws Exception {
		NoteObject n = note("");
		QNoteFrame f = edt(() -> new QNoteFrame(new Point(0, 0), n, null));
		JTextPane text = ((NoteView) field(f, "content")).getTextPane();
		// Typed one character at a time, so the check after each key catches the very key at which
		// the text wraps.
		for (char c : "words enough to wrap the text in a narrow window".toCharArray()) {
			edt(() -> {
				// The caret goes to the end so that each key appends.
				text.setCaretPosition(text.getDocument().getLength());
				// A KEY_TYPED event carries the character with VK_UNDEFINED as its key code.
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			});
			flush();
			// Once queued work has run, the pane must already be as tall as its preferred height,
			// without waiting for a further key.
			assertEquals("all the text shows", text.getPreferredSize().height, text.getHeight());
		}
		// Disposing the owner also disposes the note frame it owns.
		f.getOwner().dispose();
	}
}
