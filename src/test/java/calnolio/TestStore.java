package calnolio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;

import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

import plum.Chron;

/**
 * What the tests share. As a rule: a fresh notes store in a temp folder, the settings put back
 * afterwards. Also the engine, the event thread, finding components, answering dialogs, new notes.
 */
public class TestStore extends ExternalResource {

	static final Properties props = Calnolio.getCalnolioProperties();
	final String name;
	Properties saved;
	public CalnolioKB kb;

	public TestStore(String name) {
		this.name = name;
	}

	protected void before() throws IOException {
		saved = (Properties) props.clone();
		File dir = Files.createTempDirectory(name).toFile();
		System.setProperty("derby.system.home", dir.getPath());
		props.setProperty("databasename", new File(dir, "notes").getPath());
		props.setProperty("backup_file", dir.getPath());
		kb = restart();
	}

	protected void after() {
		props.clear();
		props.putAll(saved);
	}

	/** A new start of the notes model on the same store. */
	public static CalnolioKB restart() {
		CalnolioFactory.setCalnolioKB(null);
		return Calnolio.startModel();
	}

	/** The engine of this process; a new one keeps its store in a temp folder unless one is set. */
	public static Chron chron(String name) throws IOException {
		if (System.getProperty("derby.system.home") == null)
			System.setProperty("derby.system.home", Files.createTempDirectory(name).toFile().getPath());
		Chron chron = Chron.getInstance();
		if (chron == null) {
			chron = new Chron();
			chron.start(true);
		}
		return chron;
	}

	/** Runs on the event thread; what it throws is thrown here. */
	public static <T> T edt(final Callable<T> c) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return c.call();
		final Object[] result = new Object[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = c.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause() instanceof RuntimeException && e.getCause().getCause() != null ? e.getCause().getCause() : e.getCause();
			if (t instanceof Exception) throw (Exception) t;
			throw (Error) t;
		}
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	public static void edt(Runnable r) throws Exception {
		edt(() -> { r.run(); return null; });
	}

	/** Every component of the type under c, depth first. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) l.add(type.cast(child));
			if (child instanceof Container) l.addAll(all((Container) child, type));
		}
		return l;
	}

	/** The first component of the type under c that passes the test, or null. */
	public static <T> T find(Container c, Class<T> type, Predicate<? super T> test) {
		for (T t : all(c, type))
			if (test.test(t)) return t;
		return null;
	}

	public static <T> T find(Container c, Class<T> type) {
		return find(c, type, t -> true);
	}

	/** In the background: the next dialog shown gets text typed in (if any) and its button pressed. */
	public static void answer(final String button, final String text) {
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					AbstractButton b = w instanceof JDialog && w.isShowing() ? find(w, AbstractButton.class, k -> button.equals(k.getText())) : null;
					if (b != null) {
						SwingUtilities.invokeLater(() -> {
							if (text != null) find(w, JTextField.class).setText(text);
							b.doClick();
						});
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** A new note (in Master) with the text, made on the event thread like the windows' notes, added to the notebooks given. */
	public static NoteObject note(String text, NotebookObject... into) throws Exception {
		return edt(() -> {
			NoteObject n = new NoteObject(true);
			n.insertText(0, text);
			for (NotebookObject nb : into)
				nb.addNote(n, false);
			return n;
		});
	}
}
