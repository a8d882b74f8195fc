/*
 * Checks the dashboard's pop-out: a note's row leaves the QFrame's DashboardView for its own
 * QNoteFrame and comes back, and the note's stored location and the row's height are tracked along
 * the way. Each test gets its own store and builds a fresh QFrame through edt; closeFrames
 * disposes the owners of any note frames still out, then the QFrame. Row height is read from the
 * view's TableLayout: 0 while the note is out and PREFERRED once it is back.
 */
package calnolio.view.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static calnolio.TestStore.*;

import java.awt.Point;

import javax.swing.AbstractButton;

import info.clearthought.layout.TableLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import calnolio.TestStore;
import calnolio.desktop.dock.QFrame;
import calnolio.desktop.dock.QNoteFrame;
import calnolio.model.RDF.NoteObject;

/**
 * Job 10 (runs under Xvfb): a dashboard note pops out into its own window and back in, on a
 * fresh Derby store in a temp folder for each test.
 */
public class DashboardViewTest {

	/**
	 * A per-test rule rather than a class rule, so dashboard notes from one test don't show up in
	 * the next.
	 */
	@Rule
	public TestStore store = new TestStore("dashboard");
	/**
	 * Set by each test; closeFrames expects every test to have set it.
	 */
	QFrame frame;

	@After
	public void closeFrames() throws Exception {
		// Pop-out frames are closed through their owners first, then the dashboard frame.
		edt(() -> {
			for (QNoteFrame f : QFrame.getView().getFrames().values())
				f.getOwner().dispose();
			frame.dispose();
		});
	}

	/**
	 * Height of the TableLayout row that holds the note's view, found through row1 of that view's
	 * constraints.
	 */
	static double rowHeight(DashboardView view, NoteObject n) {
		return view.layout.getRow(view.layout.getConstraints(view.getViewForNoteObject(n)).row1);
	}

	@Test
	public void noteGoesOutAndBackIn() throws Exception {
		edt(() -> frame = new QFrame());
		final NoteObject n = note("out and back", store.kb.getDashboardNotebook());
		final DashboardView view = QFrame.getView();
		edt(() -> find(view.getViewForNoteObject(n), DashboardView.PopoutButton.class).doClick());
		final QNoteFrame out = view.getFrames().get(n);
		assertTrue(out.isShowing());
		// While the note is out, its stored dashboard location is the frame's location.
		assertEquals(out.getLocation(), n.getDashboardLocation());
		assertEquals("row hidden while out", 0.0, rowHeight(view, n), 0);

		edt(() -> find(out, AbstractButton.class, b -> "Return to Dashboard".equals(b.getToolTipText())).doClick());
		assertTrue(view.getFrames().isEmpty());
		assertFalse(out.isDisplayable());
		// (-1, -1) is the stored location once the note is back in.
		assertEquals(new Point(-1, -1), n.getDashboardLocation());
		assertEquals("row back", TableLayout.PREFERRED, rowHeight(view, n), 0);
	}

	/** With its row hidden while out, the dashboard settles: the event thread goes idle. */
	@Test
	public void noteOutLeavesTheEventThreadIdle() throws Exception {
		edt(() -> frame = new QFrame());
		final NoteObject n = note("out", store.kb.getDashboardNotebook());
		edt(() -> find(QFrame.getView().getViewForNoteObject(n), DashboardView.PopoutButton.class).doClick());
		// Half a second lets the pop-out settle before measuring.
		Thread.sleep(500);
		java.lang.management.ThreadMXBean mx = java.lang.management.ManagementFactory.getThreadMXBean();
		// The event thread's id is read on that thread, then its CPU time is taken.
		final long id = edt(() -> Thread.currentThread().getId()), before = mx.getThreadCpuTime(id);
		Thread.sleep(1000);
		long busy = (mx.getThreadCpuTime(id) - before) / 1000000;
		// Less than 300 ms of CPU time during the 1000 ms wait counts as idle.
		assertTrue(busy + " ms of 1000 busy", busy < 300);
	}

	/** A note that grew while out comes back at its new height, and the window grows with it. */
	@Test
	public void noteGrownWhileOutComesBackTaller() throws Exception {
		edt(() -> frame = new QFrame());
		final NoteObject n = note("grows", store.kb.getDashboardNotebook());
		final DashboardView view = QFrame.getView();
		final NoteView row = view.getViewForNoteObject(n);
		// Five empty rounds let the first layout finish before the heights are taken.
		for (int i = 0; i < 5; i++) edt(() -> {});
		final int rowHeight = row.getHeight(), frameHeight = frame.getHeight();
		edt(() -> find(row, DashboardView.PopoutButton.class).doClick());
		final QNoteFrame out = view.getFrames().get(n);
		// Three lines are added while the note is out, at offset 5, which is the end of its
		// five-character text.
		edt(() -> n.getDocument().insertString(5, "\ntwo\nthree\nfour", null));
		edt(() -> find(out, AbstractButton.class, b -> "Return to Dashboard".equals(b.getToolTipText())).doClick());
		for (int i = 0; i < 5; i++) edt(() -> {});
		// The row must come back at least 30 pixels taller, and the frame likewise.
		assertTrue(row.getHeight() + " after " + rowHeight, row.getHeight() >= rowHeight + 30);
		assertTrue(frame.getHeight() + " after " + frameHeight, frame.getHeight() >= frameHeight + 30);
	}

	/** A note that was out when the program ended opens in its window; deleting it closes that. */
	@Test
	public void noteOutAtLastEndReopensAndClosesWhenDeleted() throws Exception {
		final NoteObject n = note("still out", store.kb.getDashboardNotebook());
		// A stored location other than (-1, -1), set before the QFrame exists, makes the view open
		// the note outside when it starts.
		n.setDashboardLocation(new Point(30, 40));
		edt(() -> frame = new QFrame());
		QNoteFrame out = QFrame.getView().getFrames().get(n);
		assertEquals(new Point(30, 40), out.getLocation());
		assertTrue(out.isShowing());

		edt(() -> store.kb.getDashboardNotebook().deleteNote(n));
		assertTrue(QFrame.getView().getFrames().isEmpty());
		assertFalse(out.isDisplayable());
	}
}
