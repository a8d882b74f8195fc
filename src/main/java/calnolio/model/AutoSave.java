/*
 * Construction starts a thread that calls autosave every five seconds; stop ends the loop and
 * saves once more.
 */
package calnolio.model;

/**
 * AutoSave runs a thread that calls the Calnolio
 * autosave method every five seconds.
 */

public class AutoSave {
	boolean go;
	Thread saveThread;

	public AutoSave() {
		go = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				save();
			}
		});
		
		t.setName("autosave");
		t.start();
		saveThread = t;
	}

	public void save() {
		while(go) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				System.out.println("Autosave sleep interrupted; may be closing?");
			}

			CalnolioFactory.getInstance().autosave();
		}
	}
	
	public void stop() {
		go = false;
		
		try {
			// Interrupt cuts the sleep short; join waits until the loop's last autosave has
			// finished.
			saveThread.interrupt();
			saveThread.join();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		CalnolioFactory.getInstance().autosave();
	}
}
