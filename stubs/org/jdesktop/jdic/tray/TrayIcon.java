/*
 * Stand-in for JDIC's org.jdesktop.jdic.tray.TrayIcon, which no registry here serves. The icon is
 * shown in a small undecorated window (placed by SystemTray): a left click fires the action
 * listeners, a right click shows the popup menu.
 */
package org.jdesktop.jdic.tray;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class TrayIcon {
	private Icon icon;
	private String caption;
	private JPopupMenu popup;
	private List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
	private JFrame window;

	public TrayIcon(Icon icon, String caption) {
		this(icon, caption, null);
	}

	public TrayIcon(Icon icon, String caption, JPopupMenu popup) {
		this.icon = icon;
		this.caption = caption;
		this.popup = popup;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	/** Built on first use, on the event thread, by SystemTray. */
	synchronized JFrame getWindow() {
		if(window == null) {
			window = new JFrame(caption);
			window.setUndecorated(true);
			window.setAlwaysOnTop(true);
			JLabel label = new JLabel(icon);
			label.setToolTipText(caption);
			label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			label.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(e.isPopupTrigger())
						showPopup(e);
				}

				public void mouseReleased(MouseEvent e) {
					if(e.isPopupTrigger()) {
						showPopup(e);
					} else if(SwingUtilities.isLeftMouseButton(e)) {
						ActionEvent ae = new ActionEvent(TrayIcon.this, ActionEvent.ACTION_PERFORMED, caption);
						for(ActionListener l : listeners)
							l.actionPerformed(ae);
					}
				}
			});
			window.getContentPane().add(label);
			window.pack();
		}
		return window;
	}

	private void showPopup(MouseEvent e) {
		if(popup != null)
			popup.show(e.getComponent(), e.getX(), e.getY());
	}
}
