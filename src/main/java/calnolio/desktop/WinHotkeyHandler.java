package calnolio.desktop;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;
import com.github.kwhat.jnativehook.NativeInputEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

/**
 * The Windows sibling of MacHotkeyHandler: a global hotkey, Ctrl+Alt+N, opens a quick entry note.
 * The system-wide keyboard hook is registered on its own thread, so init returns at once; where
 * the hook cannot be had, the failure is printed and quick entry stays off. Off Windows, init
 * does nothing.
 */
public class WinHotkeyHandler implements NativeKeyListener {
	static final int HOTKEY = NativeKeyEvent.VC_N;

	private NoteInput ni;
	private boolean registered = false;
	/** set by cleanUp, so a registration that comes later does not happen */
	private boolean closed = false;
	/** set while the hotkey is held, so key repeat opens one note */
	private boolean down = false;

	public WinHotkeyHandler(NoteInput ni) {
		this.ni = ni;
	}

	public void init() {
		// the native hook of another system can end the JVM when it fails (no X display)
		if (!System.getProperty("os.name").contains("Windows")) {
			System.out.println("No Windows hotkey on " + System.getProperty("os.name") + ".");
			return;
		}
		Logger.getLogger(GlobalScreen.class.getPackage().getName()).setLevel(Level.WARNING);
		Thread t = new Thread(new Runnable() {
			public void run() {
				register();
			}
		}, "WinHotkey");
		t.setDaemon(true);
		t.start();
	}

	synchronized void register() {
		if (closed)
			return;
		try {
			GlobalScreen.registerNativeHook();
			GlobalScreen.addNativeKeyListener(this);
			registered = true;
			System.out.println("Windows hotkey Ctrl+Alt+N is on.");
		} catch (NativeHookException e) {
			System.out.println("No global hotkey: " + e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			System.out.println("No global hotkey: " + e.getMessage());
		}
	}

	/**
	 * Each of Ctrl and Alt on either side; Shift and the Windows key must be up.
	 */
	static boolean isHotkey(NativeKeyEvent e) {
		int mods = e.getModifiers();
		return e.getKeyCode() == HOTKEY
				&& (mods & NativeInputEvent.CTRL_MASK) != 0 && (mods & NativeInputEvent.ALT_MASK) != 0
				&& (mods & (NativeInputEvent.SHIFT_MASK | NativeInputEvent.META_MASK)) == 0;
	}

	public void nativeKeyPressed(NativeKeyEvent e) {
		if (isHotkey(e)) {
			if (!down)
				ni.newNote("");
			down = true;
		}
	}

	public void nativeKeyReleased(NativeKeyEvent e) {
		if (e.getKeyCode() == HOTKEY)
			down = false;
	}

	public synchronized void cleanUp() {
		closed = true;
		if (!registered)
			return;
		GlobalScreen.removeNativeKeyListener(this);
		try {
			GlobalScreen.unregisterNativeHook();
		} catch (NativeHookException e) {
			e.printStackTrace();
		}
		registered = false;
		System.out.println("Shutting down windows hotkey");
	}
}
