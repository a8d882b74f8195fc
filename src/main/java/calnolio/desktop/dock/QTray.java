package calnolio.desktop.dock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import calnolio.Calnolio;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class QTray {
	/**
	 * Static, so a second QTray replaces both fields and dispose() removes only the latest icon.
	 */
	private static QFrame quickView;
	private static TrayIcon tray;
	
	public QTray() {
		/* create the quick view */
		quickView = new QFrame();
		
		Icon icon = QIcons.TRAY;
		
 		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem show = new JMenuItem("Show All Desktop Notes");
		menu.add(show);
		show.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quickView.requestFocus();
				quickView.repaint();
				quickView.setVisible(true);
				quickView.displayAllFrames();
			}
		});
		
		final JMenuItem exit = new JMenuItem("Exit");
		menu.add(exit);
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Calnolio.exit();
			}
		});

		tray = new TrayIcon(icon,"Dashboard",menu);
		// Clicking the tray icon does what the menu item does and also brings the main Calnolio
		// view forward.
		tray.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quickView.requestFocus();
				quickView.repaint();
				quickView.setVisible(true);
				quickView.displayAllFrames();
				//bring forward Calnolio as well, when its window runs
				if (Calnolio.getCalnolioView() == null)
					return;
				Calnolio.getCalnolioView().setVisible(true);
				Calnolio.getCalnolioView().requestFocus();
			}
		});
			
		//set up the system tray
		SystemTray.getDefaultSystemTray().addTrayIcon(tray);
	}
	
	public static void dispose() {
		SystemTray.getDefaultSystemTray().removeTrayIcon(tray);
	}

	public static void main(String[] args) {
		Calnolio.startModel();
		new QTray();
	}
	
	public static QFrame getQuickView() { return quickView; }
}
