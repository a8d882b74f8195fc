package calnolio.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static calnolio.TestStore.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.swing.JTextPane;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;

import calnolio.TestStore;
import calnolio.model.CalnolioFactory;
import calnolio.model.RDF.NoteObject;
import machotkey.CalnolioHotkeyAlex;

/**
 * Job 12, quick entry: the helper app's call to HotkeyListener.newNote on 127.0.0.1:20001 opens
 * the sticky note; Shift+Enter saves it into the Master Notebook, Esc closes it unsaved.
 */
public class QuickEntryTest {

	@ClassRule
	public static TestStore store = new TestStore("quick");
	static NoteInput input;
	static Robot robot;

	@BeforeClass
	public static void start() throws Exception {
		// the hotkey port must be free: another notes program here would take the calls
		new ServerSocket(20001, 1, InetAddress.getLoopbackAddress()).close();
		input = edt(() -> new NoteInput());
		robot = new Robot();
		robot.setAutoDelay(30);
	}

	@AfterClass
	public static void stop() {
		if (input != null)
			input.close();
	}

	/** Presses the hotkey through the helper app and returns the note that opened. */
	static NoteGUI press() throws Exception {
		for (int i = 0; ; i++) {
			try {
				CalnolioHotkeyAlex.press(20001);
				break;
			} catch (Exception e) { // the server thread may not listen yet
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
		for (int i = 0; i < 100 && NoteInput.getNotes().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, NoteInput.getNotes().size());
		return NoteInput.getNotes().get(0);
	}

	/** Writes text into the note, clicks into it and types the key (with modifier, or 0). */
	static void typeInto(final NoteGUI note, final String text, int modifier, int key) throws Exception {
		final Point[] at = new Point[1];
		edt(() -> {
			note.addText(text);
			JTextPane pane = find(note.getContentPane(), JTextPane.class);
			at[0] = pane.getLocationOnScreen();
			at[0].translate(pane.getWidth() / 2, pane.getHeight() / 2);
		});
		robot.waitForIdle();
		robot.mouseMove(at[0].x, at[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		if (modifier != 0) robot.keyPress(modifier);
		robot.keyPress(key);
		robot.keyRelease(key);
		if (modifier != 0) robot.keyRelease(modifier);
		robot.waitForIdle();
		for (int i = 0; i < 100 && !NoteInput.getNotes().isEmpty(); i++)
			Thread.sleep(50);
		assertTrue(NoteInput.getNotes().isEmpty());
	}

	static int inMaster(String text) {
		int n = 0;
		for (NoteObject note : CalnolioFactory.getInstance().getMasterNotebook().getNotes())
			if (note.getText().contains(text)) n++;
		return n;
	}

	@Test
	public void shiftEnterSavesIntoMasterAndEscDiscards() throws Exception {
		String keep = "Quick " + System.nanoTime();
		typeInto(press(), keep, KeyEvent.VK_SHIFT, KeyEvent.VK_ENTER);
		assertEquals(1, inMaster(keep));

		String drop = "Drop " + System.nanoTime();
		typeInto(press(), drop, 0, KeyEvent.VK_ESCAPE);
		assertEquals(0, inMaster(drop));

		// the hotkey port reads no serialized Java object
		try {
			plum.ChronTest.serializingClient(new URL("http://127.0.0.1:20001/")).execute("HotkeyListener.newNote", new Object[] { "x" });
			fail("a serialized Java object was read");
		} catch (XmlRpcException refused) {
			assertTrue(refused.getMessage(), refused.getMessage().contains("serializable"));
		}
	}

	/** Off Windows the hook may or may not be had; either way nothing throws or waits. */
	@Test
	public void windowsHotkeyIsHarmlessHere() {
		long t = System.currentTimeMillis();
		WinHotkeyHandler wh = new WinHotkeyHandler(input);
		wh.init();
		wh.cleanUp();
		assertTrue(System.currentTimeMillis() - t < 1000);
	}

	@Test
	public void hotkeyIsCtrlAltN() {
		int ctrlAlt = NativeKeyEvent.CTRL_L_MASK | NativeKeyEvent.ALT_R_MASK;
		assertTrue(WinHotkeyHandler.isHotkey(key(ctrlAlt, NativeKeyEvent.VC_N)));
		assertTrue(!WinHotkeyHandler.isHotkey(key(ctrlAlt | NativeKeyEvent.SHIFT_L_MASK, NativeKeyEvent.VC_N)));
		assertTrue(!WinHotkeyHandler.isHotkey(key(NativeKeyEvent.CTRL_L_MASK, NativeKeyEvent.VC_N)));
		assertTrue(!WinHotkeyHandler.isHotkey(key(ctrlAlt, NativeKeyEvent.VC_M)));
	}

	static NativeKeyEvent key(int modifiers, int code) {
		return new NativeKeyEvent(NativeKeyEvent.NATIVE_KEY_PRESSED, modifiers, 0, code, NativeKeyEvent.CHAR_UNDEFINED);
	}
}
