/*
 * Puts a Calnolio icon in the desktop system tray through JDIC; activating the icon shows and
 * focuses the main Calnolio view. The icon is held in the static tray field, so removeTrayIcon
 * acts on whatever an earlier addTrayIcon call placed there.
 */
package calnolio.desktop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import calnolio.Calnolio;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

public class CalnolioTray {
	public static TrayIcon tray = null;

	public static void addTrayIcon() {
		Icon icon = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/jourknowicon.png"));
		tray = new TrayIcon(icon, "Calnolio");
		tray.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Calnolio.getCalnolioView().setVisible(true);
				Calnolio.getCalnolioView().requestFocus();
			}
		});
		SystemTray.getDefaultSystemTray().addTrayIcon(tray);
	}
	
	public static void removeTrayIcon() {
		SystemTray.getDefaultSystemTray().removeTrayIcon(tray);		
	}
}
