/*
 * Opens quick-entry note dialogs from a global hotkey: the constructor sets the system look and
 * feel and starts the Windows or Mac hotkey handler, which calls newNote. Each NoteGUI is built on
 * the Swing event thread and placed along the bottom of the screen; the static notes list and
 * noteOffset are shared with NoteGUI.close, which removes entries and steps the offset back.
 */
package calnolio.desktop;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import calnolio.Calnolio;

import plum.ks.CalnolioLogger;

public class NoteInput {
	private static ArrayList<NoteGUI> notes = new ArrayList<NoteGUI>();
	private final JPopupMenu popup = new JPopupMenu();
	private static int noteOffset;
	
	private WinHotkeyHandler wh; 
	private MacHotkeyHandler mh; 

	public NoteInput() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error setting native LAF: " + e);
		}
		
		noteOffset = 0;

		if (System.getProperty("os.name").contains("Windows"))
				wh = new WinHotkeyHandler(this);
		else // the Mac path: its helper app calls in over XML-RPC (a stand-in off macOS)
				mh = new MacHotkeyHandler(this);
		
		if (System.getProperty("os.name").contains("Windows"))
				wh.init();
		else
				mh.init();
	}
	
	public void newNote(final String startText) {
		CalnolioLogger.logQuickEntry();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
				Rectangle size = graphicsEnvironment.getMaximumWindowBounds();
				// Each open note shifts the next 220 pixels left: on a 1440 by 900 usable area,
				// offset 0 gives (1220, 840) and offset 1 gives (1000, 840).
				NoteGUI n = new NoteGUI(size.width - 220 - noteOffset*220, size.height - 50 - NoteGUI.TOP_HEIGHT);
				n.addText(startText);
				notes.add(n);
				noteOffset++;
			}
		});
	}
	
	public void close() {
		closeWindows();
		if (wh != null)
			wh.cleanUp();
		if (mh != null)
			mh.cleanUp();
	}

	public void closeWindows() {
		// Disposes the dialogs directly rather than through NoteGUI.close, so the list and offset
		// are reset here instead.
		for (int i = 0; i < notes.size(); i++) {
			notes.get(i).dispose();
		}
		notes.clear();
		noteOffset = 0;
	}

	public void setEnabled(boolean enabled) {
		for (int i = 0; i < notes.size(); i++) {
			notes.get(i).setEnabled(enabled);
		}
	}

	public static int getNoteOffset() {
		return noteOffset;
	}
	
	public static void setNoteOffset(int offset) {
		noteOffset = offset;
	}

	public static ArrayList<NoteGUI> getNotes() {
		return notes;
	}
	
	/**
	 * Starts the model, then the hotkey-driven note input, so quick entry can run by itself.
	 */
	public static void main(String [] args) {
		Calnolio.startModel();
		new NoteInput();
	}
}
