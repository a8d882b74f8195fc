package calnolio.desktop.dock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import calnolio.Calnolio;
import calnolio.model.CalnolioFactory;

/**
 * Jobs 11 and 26 (runs under Xvfb): the dashboard's tray icon window and its menu, on a fresh
 * Derby store in a temp folder.
 */
public class QTrayTest {

	static Properties props = Calnolio.getCalnolioProperties();
	static Properties saved = (Properties) props.clone();

	@AfterClass
	public static void restore() {
		props.clear();
		props.putAll(saved);
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static JMenuItem showingItem(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText()) && child.isShowing())
				return (JMenuItem) child;
			if (child instanceof Container) {
				JMenuItem found = showingItem((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void trayMenuBringsBackTheHiddenDashboard() throws Exception {
		File dir = Files.createTempDirectory("tray").toFile();
		System.setProperty("derby.system.home", dir.getPath());
		props.setProperty("databasename", new File(dir, "notes").getPath());
		props.setProperty("backup_file", dir.getPath());
		CalnolioFactory.setCalnolioKB(null);
		Calnolio.startModel();

		onEDT(new Runnable() {
			public void run() {
				new QTray();
				// the dashboard's "Minimize to Tray"
				QTray.getQuickView().setVisible(false);
			}
		});
		final JFrame[] icon = new JFrame[1];
		onEDT(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getContentPane().getComponent(0) instanceof JLabel)
						icon[0] = (JFrame) w;
			}
		});
		assertTrue(icon[0].isUndecorated());

		onEDT(new Runnable() {
			public void run() {
				Component label = icon[0].getContentPane().getComponent(0);
				label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
				for (Window w : Window.getWindows()) {
					JMenuItem show = showingItem(w, "Show All Desktop Notes");
					if (show != null)
						show.doClick();
				}
			}
		});
		assertTrue(QTray.getQuickView().isVisible());

		QTray.dispose();
		onEDT(new Runnable() {
			public void run() {
				QTray.getQuickView().dispose();
			}
		});
		assertFalse(icon[0].isDisplayable());
	}
}
