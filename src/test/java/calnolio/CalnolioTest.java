/*
 * Runs the whole program start through Calnolio.main on the rule's fresh store and checks that the
 * notebook window, dashboard, tray, note input and autosave all exist.
 */
package calnolio;

import static calnolio.TestStore.edt;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;

import calnolio.desktop.CalnolioTray;
import calnolio.desktop.dock.QTray;
import calnolio.model.CalnolioKB;
import calnolio.view.CalnolioView;

/**
 * Job 1: the program's start joins the engine, the store and the windows.
 */
public class CalnolioTest {

	/**
	 * As a JUnit rule it points the database at a new temp folder before each test and puts the
	 * settings back after.
	 */
	@Rule
	public TestStore store = new TestStore("start");

	@Test
	public void mainShowsTheMasterNotebookWithDashboardAndTray() throws Exception {
		Calnolio.main(new String[0]);
		final CalnolioView view = Calnolio.getCalnolioView();
		assertTrue(edt(() -> view.isShowing()));
		assertEquals(CalnolioKB.MASTER_NOTEBOOK, view.getTitle());
		assertNotNull(store.kb.getDashboardNotebookResource());
		assertNotNull(QTray.getQuickView());
		assertNotNull(CalnolioTray.tray);
		assertNotNull(Calnolio.getNoteInput());
		assertNotNull(Calnolio.getAutoSave());
	}
}
