/*
 * Stand-in for JDIC's org.jdesktop.jdic.tray.SystemTray (the desktop's notification area), which
 * no registry here serves. Each added TrayIcon shows as a small undecorated window of its own,
 * stacked upward from the bottom-right corner of the screen.
 */
package org.jdesktop.jdic.tray;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class SystemTray {
	private static SystemTray defaultTray;

	private List<TrayIcon> icons = new ArrayList<TrayIcon>();

	private SystemTray() {}

	public static synchronized SystemTray getDefaultSystemTray() {
		if(defaultTray == null)
			defaultTray = new SystemTray();
		return defaultTray;
	}

	public void addTrayIcon(final TrayIcon icon) {
		if(icon == null)
			return;
		synchronized(this) {
			if(icons.contains(icon))
				return;
			icons.add(icon);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				layoutIcons();
				icon.getWindow().setVisible(true);
			}
		});
	}

	public void removeTrayIcon(final TrayIcon icon) {
		synchronized(this) {
			if(!icons.remove(icon))
				return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				icon.getWindow().dispose();
				layoutIcons();
			}
		});
	}

	/** Places the icon windows in a column at the bottom-right of the usable screen area. */
	private synchronized void layoutIcons() {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int y = screen.y + screen.height;
		for(TrayIcon icon : icons) {
			Dimension d = icon.getWindow().getSize();
			y -= d.height;
			icon.getWindow().setLocation(screen.x + screen.width - d.width, y);
		}
	}
}
