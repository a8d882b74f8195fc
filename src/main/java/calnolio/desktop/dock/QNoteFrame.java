/*
 * Shows one note, popped out of the dashboard, in a borderless dialog owned by its own hidden
 * JFrame. The dialog is placed at the given point, and that point is written to the note when the
 * dialog is created and after each drag. Typing in the note grows the dialog to fit the text. The
 * title-bar buttons toggle always-on-top, or return the note to the dashboard by resetting its
 * location, clearing the dashboard's popout button, removing this frame from the dashboard view,
 * and disposing the owner together with this dialog.
 */
package calnolio.desktop.dock;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.DashboardView;
import calnolio.view.swing.NoteView;

/**
 * Popped-out dashboard note window. Contains a NoteView and can be returned to the dashboard.
 *
 */
public class QNoteFrame extends JDialog {
	//size stuff
	public static Dimension DEFAULT_SIZE = new Dimension(200,100);
	public static Dimension TITLE_SIZE = new Dimension(200, 23);

	private NoteView content;
	private NoteObject note;
	
	/**
	 * Field initializers run before the constructor body, so these buttons exist before note and
	 * popoutbutton are set; their actions read those fields only when clicked.
	 */
	private PinButton pin = new PinButton();
	private PopinButton popin = new PopinButton();
	private DashboardView.PopoutButton popoutbutton;
	
	public QNoteFrame(Point p, NoteObject n, DashboardView.PopoutButton pb) {
		// Each dialog gets a private owner frame that is never shown; disposing that owner also
		// disposes the dialog it owns.
		super(new JFrame());
		
		((JFrame)getParent()).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		
		//set the location
		setLocation(p);
		
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		/******************
		 * Content stuff
		 ******************/
		note = n;
		popoutbutton = pb;
		content = new NoteView(n);
		// Fixes the note view at DEFAULT_SIZE's width, with no context menu and no resizing.
		content.enableContext(false);
		content.setTextContraction(true);
		content.setResizable(false);
		content.setUserWidth(QNoteFrame.DEFAULT_SIZE.width);
		content.getTextPane().addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			// The deferred step sizes the content to the text pane's height plus 14 px, so a text
			// pane 86 px tall makes the content 100 px, and then re-packs the dialog.
			public void keyTyped(KeyEvent e) {
				content.getTextPane().updateHeight();
				// The key goes into the text after its listeners, and updateHeight measures later:
				// the window follows once both are done.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
				content.setPreferredSize(new Dimension(content.getWidth(),content.getTextPane().getPreferredSize().height+14));
				pack();
					}
				});
			}
		});
		
		/* make it draggable */
		MouseInputAdapter m = new MouseInputAdapter() {
			// Same drag logic as the dashboard frame; on release, the final position is also saved
			// to the note.
			int x;
			int y;
			
			public void mousePressed(MouseEvent me) {
				x = me.getX();
				y = me.getY();
			}
			
			public void mouseDragged(MouseEvent e) {
				setLocation(getX()+e.getX()-x,getY()+e.getY()-y);
			}
			public void mouseReleased(MouseEvent e) {
				note.setDashboardLocation(new Point(getX(),getY()));
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
		
		 /* add components */
		ArrayList<JComponent> left = new ArrayList<JComponent>();
		ArrayList<JComponent> center = new ArrayList<JComponent>();
		ArrayList<JComponent> right = new ArrayList<JComponent>();
		right.add(pin);
		right.add(popin);
		
		c.add(content);
		content.setTitleBarComponents(left,center,right);
		
		/* update the note's locationData */
		note.setDashboardLocation(new Point(getX(),getY()));
		
		pack();
		setVisible(true);
	}
	
	/**
	 * Inside this JButton subclass, isAlwaysOnTop and setAlwaysOnTop resolve to the enclosing
	 * dialog, while setIcon and setToolTipText act on the button.
	 */
	private class PinButton extends JButton implements ActionListener {
		private Dimension size = new Dimension(13,13);

		public PinButton() {
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setIcon(QIcons.UNPINNED_SM);
			setToolTipText("Keep Always On Top");
			setContentAreaFilled(false);
			// Not focusable, so a click leaves keyboard focus in the note's text pane.
			setFocusable(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			if(isAlwaysOnTop()) {
				setIcon(QIcons.UNPINNED_SM);
				setToolTipText("Keep Always On Top");
				setAlwaysOnTop(false);
			} else {
				setIcon(QIcons.PINNED_SM);
				setToolTipText("Remove Always On Top");
				setAlwaysOnTop(true);
			}
		}
	}
	
	private class PopinButton extends JButton implements ActionListener {
		private Dimension size = new Dimension(13,13);
		
		public PopinButton() {
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setIcon(QIcons.POPIN_SM);
			setToolTipText("Return to Dashboard");
			setContentAreaFilled(false);
			setFocusable(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Replaces the saved point with (-1,-1), then clears the dashboard button's popped-out
			// state and drops this frame from the dashboard view's map. Only then is the owner
			// disposed.
			note.setDashboardLocation(new Point(-1,-1));
			popoutbutton.setPoppedOut(false);
			QFrame.getView().removeFrame(note);
			((JFrame)QNoteFrame.this.getParent()).dispose();
		}
	}
}
