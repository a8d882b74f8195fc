package calnolio.desktop.dock;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import calnolio.Calnolio;

/**
 * Each icon is loaded once, when the class initializes, from an absolute classpath path, so the
 * files must sit under /calnolio/lib. The fields are shared instances; the _SM variants are sized
 * for the 13 px note-frame buttons.
 */
public class QIcons {
	public static Icon UNOPENED = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/unopened2.gif"));
	public static Icon OPENED = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/opened2.gif"));
	
	public static Icon UNPINNED = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/unpinned.gif"));
	public static Icon PINNED = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/pinned.gif"));
	
	public static Icon POPOUT = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/popout.gif"));
	public static Icon POPIN = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/popin.gif"));
	
	public static Icon POPOUT_SM = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/popout_small.gif"));
	public static Icon POPIN_SM = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/popin_small.gif"));
	
	public static Icon UNPINNED_SM = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/unpinned_small.gif"));
	public static Icon PINNED_SM = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/pinned_small.gif"));
	
	public static Icon TRAY = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/jourknowicon.png"));
	
	public static Icon MINIMIZE = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/minimize.gif"));
	public static Icon CLOSE = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/close.gif"));

	public static Icon CLOSE_SM = new ImageIcon(Calnolio.class.getResource("/calnolio/lib/close_small.gif"));
}
