/*
 * Builds the tray with new QTray and hides the dashboard, then looks among all windows for the
 * tray's icon frame. It right-clicks that frame's label to open the tray menu and clicks Show All
 * Desktop Notes, after which the dashboard must be visible again. Disposing the tray must leave
 * the icon frame undisplayable. One-element arrays carry the frame out of the lambdas passed to
 * edt.
 */
package calnolio.desktop.dock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static calnolio.TestStore.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.ClassRule;
import org.junit.Test;

import calnolio.TestStore;

/**
 * Jobs 11 and 26 (runs under Xvfb): the dashboard's tray icon window and its menu, on a fresh
 * Derby store in a temp folder.
 */
public class QTrayTest {

	@ClassRule
	public static TestStore store = new TestStore("tray");

	@Test
	public void trayMenuBringsBackTheHiddenDashboard() throws Exception {
		edt(() -> {
			new QTray();
			// the dashboard's "Minimize to Tray"
			QTray.getQuickView().setVisible(false);
		});
		final JFrame[] icon = new JFrame[1];
		edt(() -> {
			// The icon frame is the showing JFrame whose first content component is a JLabel; if
			// several match, the last one listed is kept.
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane().getComponent(0) instanceof JLabel)
					icon[0] = (JFrame) w;
		});
		assertTrue(icon[0].isUndecorated());

		edt(() -> {
			Component label = icon[0].getContentPane().getComponent(0);
			label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows()) {
				JMenuItem show = find(w, JMenuItem.class, i -> "Show All Desktop Notes".equals(i.getText()) && i.isShowing());
				if (show != null)
					show.doClick();
			}
		});
		assertTrue(QTray.getQuickView().isVisible());

		QTray.dispose();
		edt(() -> QTray.getQuickView().dispose());
		assertFalse(icon[0].isDisplayable());
	}
}
