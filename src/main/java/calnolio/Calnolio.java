package calnolio;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.undo.UndoManager;

import com.hp.hpl.jena.rdf.model.Resource;

import calnolio.desktop.CalnolioTray;
import calnolio.desktop.NoteInput;
import calnolio.desktop.dock.QTray;
import calnolio.model.AutoSave;
import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.model.episode.EDTimebyHour;
import calnolio.model.episode.EpisodeDefinition;
import calnolio.view.CalnolioView;

import plum.Chron;
import plum.plumutil;
import plum.ks.CalnolioInteractionLogKS;
import plum.ks.CalnolioLogger;
import plum.ks.win32.WinProxyKS;

/**
 * The notes program: starts the Chron engine in this process, loads the notes store and opens the
 * main window, the dashboard and the tray icon. Resources are looked up relative to this class.
 */
public class Calnolio {

	public static Image ICON = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/jourknowicon.png")).getImage();

	private static Properties calnolioProperties = null;
	private static UndoManager undoManager = new UndoManager();
	private static NoteInput noteInput = null;
	private static AutoSave autoSave = null;
	private static CalnolioView view = null;
	private static EpisodeDefinition episodeDefinition = null;

	public static synchronized Properties getCalnolioProperties() {
		// Read once from calnolio.properties.
		if (calnolioProperties == null)
			calnolioProperties = plumutil.loadProperties("calnolio");
		return calnolioProperties;
	}

	public static UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * The engine of this process (started by startModel when none runs yet).
	 */
	public static Chron getChronInstance() {
		return Chron.getInstance();
	}

	public static NoteInput getNoteInput() {
		return noteInput;
	}

	public static AutoSave getAutoSave() {
		return autoSave;
	}

	public static CalnolioView getCalnolioView() {
		return view;
	}

	/**
	 * Episodes are the hours of the day, over the notes store.
	 */
	public static synchronized EpisodeDefinition getEpisodeDefinition() {
		if (episodeDefinition == null)
			episodeDefinition = new EDTimebyHour(CalnolioFactory.getInstance());
		return episodeDefinition;
	}

	/**
	 * Starts the engine and loads the notes store: every stored notebook and note gets its cached
	 * object, and the Master Notebook and the Dashboard are created when absent.
	 */
	public static CalnolioKB startModel() {
		getCalnolioProperties();
		if (Chron.getInstance() == null) {
			Chron chron = new Chron();
			chron.setRunKSes(true);
			chron.start(true);
		}
		CalnolioKB kb = CalnolioFactory.getInstance();
		for (Resource r : kb.getAllNoteResources())
			if (!kb.getCache().containsKey(r))
				new NoteObject(r, kb);
		for (Resource r : kb.getNotebookResources())
			new NotebookObject(r);
		if (kb.getMasterNotebookResource() == null)
			new NotebookObject(CalnolioKB.MASTER_NOTEBOOK);
		if (kb.getDashboardNotebookResource() == null)
			new NotebookObject(CalnolioKB.DASHBOARD_NOTEBOOK);
		return kb;
	}

	public static void main(String[] args) throws Exception {
		final CalnolioKB kb = startModel();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				noteInput = new NoteInput();
				autoSave = new AutoSave();
				view = new CalnolioView(kb.getMasterNotebook());
				view.setVisible(true);
				new QTray();
				CalnolioTray.addTrayIcon();
				// Due reminders are looked for every 10 s, on the event thread.
				new Timer(10000, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkReminders();
					}
				}).start();
			}
		});
		CalnolioLogger.setLogging(true);
		CalnolioLogger.logOpenProgram();
	}

	/**
	 * Fires each note whose reminder time has come (every note is in the Master Notebook);
	 * remind() clears the time, so a reminder fires once.
	 */
	public static void checkReminders() {
		Calendar now = Calendar.getInstance();
		for (NoteObject note : CalnolioFactory.getInstance().getMasterNotebook().getNotes())
			if (note.getReminderTime() != null && !note.getReminderTime().after(now))
				note.remind();
	}

	/**
	 * Ends the program: autosave stops after a final save, the WinProxyKS process ends if that
	 * source is active, the close is logged and, on the engine's thread, written with the other
	 * queued events and committed (waited for), the hotkeys are released, and the JVM exits.
	 */
	public static void exit() {
		if (autoSave != null)
			autoSave.stop();
		final Chron c = getChronInstance();
		if (c != null) {
			if (c.get_active_ks(WinProxyKS.class) != null)
				((WinProxyKS) c.get_active_ks(WinProxyKS.class)).endProcess();
			CalnolioLogger.logCloseProgram();
			final CountDownLatch done = new CountDownLatch(1);
			c.run_Later_Once(new Runnable() {
				public void run() {
					try {
						c.get_active_ks(CalnolioInteractionLogKS.class).run();
						Chron.commit_chron_cache_to_base();
					} finally {
						done.countDown();
					}
				}
			});
			try {
				done.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
		if (noteInput != null)
			noteInput.close();
		System.exit(0);
	}
}
