package calnolio.view.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import info.clearthought.layout.TableLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import calnolio.Calnolio;
import calnolio.desktop.dock.QFrame;
import calnolio.desktop.dock.QNoteFrame;
import calnolio.model.CalnolioFactory;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

/**
 * Job 10 (runs under Xvfb): a dashboard note pops out into its own window and back in, on a
 * fresh Derby store in a temp folder for each test.
 */
public class DashboardViewTest {

	static Properties props = Calnolio.getCalnolioProperties();
	static Properties saved = (Properties) props.clone();

	NotebookObject dashboard;
	QFrame frame;

	@Before
	public void freshStore() throws Exception {
		File dir = Files.createTempDirectory("dashboard").toFile();
		System.setProperty("derby.system.home", dir.getPath());
		props.setProperty("databasename", new File(dir, "notes").getPath());
		props.setProperty("backup_file", dir.getPath());
		CalnolioFactory.setCalnolioKB(null);
		dashboard = Calnolio.startModel().getDashboardNotebook();
	}

	@After
	public void closeFrames() throws Exception {
		onEDT(new Runnable() {
			public void run() {
				for (QNoteFrame f : QFrame.getView().getFrames().values())
					f.getOwner().dispose();
				frame.dispose();
			}
		});
	}

	@AfterClass
	public static void restore() {
		props.clear();
		props.putAll(saved);
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static AbstractButton button(Container c, Class<?> type, String tip) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (tip == null || tip.equals(((AbstractButton) child).getToolTipText())))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, type, tip);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	NoteObject dashboardNote(String text) throws Exception {
		final NoteObject n = new NoteObject(true);
		n.getDocument().insertString(0, text, null);
		onEDT(new Runnable() {
			public void run() {
				dashboard.addNote(n, false);
			}
		});
		return n;
	}

	static double rowHeight(DashboardView view, NoteObject n) {
		return view.layout.getRow(view.layout.getConstraints(view.getViewForNoteObject(n)).row1);
	}

	@Test
	public void noteGoesOutAndBackIn() throws Exception {
		onEDT(new Runnable() {
			public void run() {
				frame = new QFrame();
			}
		});
		final NoteObject n = dashboardNote("out and back");
		final DashboardView view = QFrame.getView();
		onEDT(new Runnable() {
			public void run() {
				button(view.getViewForNoteObject(n), DashboardView.PopoutButton.class, null).doClick();
			}
		});
		final QNoteFrame out = view.getFrames().get(n);
		assertTrue(out.isShowing());
		assertEquals(out.getLocation(), n.getDashboardLocation());
		assertEquals("row hidden while out", 0.0, rowHeight(view, n), 0);

		onEDT(new Runnable() {
			public void run() {
				button(out, AbstractButton.class, "Return to Dashboard").doClick();
			}
		});
		assertTrue(view.getFrames().isEmpty());
		assertFalse(out.isDisplayable());
		assertEquals(new Point(-1, -1), n.getDashboardLocation());
		assertEquals("row back", TableLayout.PREFERRED, rowHeight(view, n), 0);
	}

	/** A note that was out when the program ended opens in its window; deleting it closes that. */
	@Test
	public void noteOutAtLastEndReopensAndClosesWhenDeleted() throws Exception {
		final NoteObject n = dashboardNote("still out");
		n.setDashboardLocation(new Point(30, 40));
		onEDT(new Runnable() {
			public void run() {
				frame = new QFrame();
			}
		});
		QNoteFrame out = QFrame.getView().getFrames().get(n);
		assertEquals(new Point(30, 40), out.getLocation());
		assertTrue(out.isShowing());

		onEDT(new Runnable() {
			public void run() {
				dashboard.deleteNote(n);
			}
		});
		assertTrue(QFrame.getView().getFrames().isEmpty());
		assertFalse(out.isDisplayable());
	}
}
