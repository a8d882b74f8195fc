package calnolio.view.swing;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import calnolio.desktop.dock.QIcons;
import calnolio.desktop.dock.QNoteFrame;
import calnolio.model.CalnolioFactory;
import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.notebuttons.BasicButton;

import plum.ks.CalnolioLogger;

/**
 * The list of the Dashboard notebook's notes, shown in the dashboard frame (QFrame, which is the
 * notebook's listener and passes added and deleted notes on). Each note can be popped out into
 * a window of its own (QNoteFrame); its row is hidden while it is out.
 */
public class DashboardView extends ListView {

	public static int DASHBOARD_WIDTH = 200;

	/** The windows of the notes now popped out. */
	private Map<NoteObject, QNoteFrame> frames = new HashMap<NoteObject, QNoteFrame>();
	/**
	 * Filled while ListView's constructor builds the note views, before this class's field
	 * initializers run, so it has none.
	 */
	private Map<NoteObject, PopoutButton> popouts;

	/**
	 * A note whose stored dashboard location is set was out when the program last ended, and
	 * opens in its window there again.
	 */
	public DashboardView() {
		super(CalnolioFactory.getInstance().getDashboardNotebook(), DASHBOARD_WIDTH, false, new String[0]);
		for (NoteObject n : notebook.getNotes()) {
			Point p = n.getDashboardLocation();
			if (p.x != -1 || p.y != -1)
				popouts.get(n).popOut(p);
		}
	}

	@Override
	protected ArrayList<JComponent> createRightButtons(NoteObject n) {
		ArrayList<JComponent> buttons = super.createRightButtons(n);
		PopoutButton pb = new PopoutButton(n);
		if (popouts == null)
			popouts = new HashMap<NoteObject, PopoutButton>();
		popouts.put(n, pb);
		// before the remove button, which stays last
		buttons.add(buttons.size() - 1, pb);
		return buttons;
	}

	/**
	 * A note that is out loses its window too.
	 */
	@Override
	public void deleteNote(NoteObject note) {
		QNoteFrame f = frames.remove(note);
		if (f != null)
			((JFrame) f.getParent()).dispose();
		popouts.remove(note);
		super.deleteNote(note);
	}

	/**
	 * A note height found only now (text measured after the start, a note back in) resizes the
	 * window too.
	 */
	@Override
	public void updateListSize() {
		int height = getPreferredSize().height;
		updateListSize(noteWidth);
		if (getPreferredSize().height != height)
			repackWindow();
	}

	/**
	 * Gives every note the width and sets the preferred size the list needs.
	 */
	public void updateListSize(int width) {
		noteWidth = width;
		for (NoteView note : noteHash.values()) {
			note.setUserWidth(noteWidth);
		}
		invalidate();
		layout.layoutContainer(this);
		validate();
		setPreferredSize(layout.preferredLayoutSize(this));
	}

	public Map<NoteObject, QNoteFrame> getFrames() {
		return frames;
	}

	/**
	 * Called when the note's window returns it to the dashboard.
	 */
	public void removeFrame(NoteObject note) {
		frames.remove(note);
	}

	@Override
	public boolean isDashboardView() {
		return true;
	}

	/**
	 * Packs the dashboard frame around the list again, once it holds it.
	 */
	private void repackWindow() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null)
			w.pack();
	}

	/**
	 * Opens the note in its own window (QNoteFrame.PopinButton brings it back). While the note is
	 * out, a click brings its window to the front.
	 */
	public class PopoutButton extends BasicButton implements ActionListener {
		private NoteObject note;
		private boolean poppedOut = false;

		public PopoutButton(NoteObject note) {
			super("Pop Out");
			this.note = note;
			setIcon(QIcons.POPOUT_SM);
		}

		/**
		 * The window opens left of the dashboard, level with the note's row.
		 */
		public void actionPerformed(ActionEvent e) {
			if (poppedOut) {
				frames.get(note).toFront();
				return;
			}
			NoteView view = getViewForNoteObject(note);
			Point p = view.isShowing() ? view.getLocationOnScreen() : new Point(0, 0);
			p.x = Math.max(0, p.x - QNoteFrame.DEFAULT_SIZE.width - 10);
			popOut(p);
		}

		private void popOut(Point p) {
			frames.put(note, new QNoteFrame(p, note, this));
			setPoppedOut(true);
		}

		/**
		 * Hides the note's dashboard row while it is out and shows it again when it is back.
		 */
		public void setPoppedOut(boolean out) {
			poppedOut = out;
			NoteView view = getViewForNoteObject(note);
			if (view != null) {
				showAndHideLine(layout.getConstraints(view).row1, !out);
				// the text may have changed while the note was out
				view.getTextPane().updateHeight();
				repackWindow();
			}
			CalnolioLogger.logPopout(note, out);
		}
	}
}
