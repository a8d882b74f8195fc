/*
 * Builds a borderless dashboard window at the top right of the screen, with a yellow rounded title
 * bar stacked above a scroll pane that wraps the shared DashboardView. Each construction replaces
 * the static view, and the frame registers itself as a listener on the dashboard notebook. Added
 * or deleted notes go into the view, and the overridden pack then resizes the view and scroll pane
 * before the real pack runs later on the event queue. The title bar's buttons collapse or expand
 * the list, hide the window, or toggle always-on-top, and dragging the frame moves it.
 */
package calnolio.desktop.dock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import calnolio.Calnolio;
import calnolio.model.CalnolioFactory;
import calnolio.model.NotebookListener;
import calnolio.model.RDF.NoteObject;
import calnolio.view.swing.DashboardView;

/**
 * Dashboard frame. Contains the DashboardView.
 *
 */
public class QFrame extends JFrame implements NotebookListener {

	/**
	 * Cap on the scroll pane's height in pixels; pack reads it on each call, and taller content
	 * gets a fixed-height pane with a vertical scrollbar.
	 */
	public static int MAX_WINDOW_HEIGHT = 500;
	
	/**
	 * Static so getView can hand it to note frames; every new QFrame overwrites it.
	 */
	private static DashboardView view;

	/**
	 * Mirrors whether the scroll pane is shown; only the expand button flips it.
	 */
	private boolean expanded = true;
	private int moveBarLocation = -1;
	private int moveBarWidth;
	private JPanel title;
	private JButton pin;
	private JButton expand;
	JScrollPane scroll;

	
	public QFrame() {
		super("Dashboard");
		
		//set the location
		int x = Toolkit.getDefaultToolkit().getScreenSize().width - DashboardView.DASHBOARD_WIDTH;
		int y = 0;
		setLocation(x,y);
		
		// Must come before pack and setVisible: Swing refuses to change decoration once the frame
		// is displayable.
		setUndecorated(true);
		setIconImage(Calnolio.ICON);
		
		Container c = getContentPane();
		// Stacks the title above the list; BoxLayout honours each child's maximum size, which is
		// why title and scroll get fixed maxima.
		c.setLayout(new BoxLayout(c,BoxLayout.Y_AXIS));
		
		//set up the view
		view = new DashboardView();
		view.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		// Creates title, so it must run before title is added.
		initializeTitle();
		c.add(title);
		
		scroll = new JScrollPane(view,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		// Placeholder sizes only; the pack call below replaces them from the view's measured size.
		scroll.setPreferredSize(view.getPreferredSize());
		scroll.setMaximumSize(view.getPreferredSize());
		scroll.setBorder(null);
		// One arrow or wheel step scrolls 60 px and a block step scrolls 180 px, three steps.
		scroll.getVerticalScrollBar().setUnitIncrement(60);
		scroll.getVerticalScrollBar().setBlockIncrement(180);
		c.add(scroll);

		//add it as a listener
		CalnolioFactory.getInstance().getDashboardNotebook().addNotebookListener(this);
		
		// mousePressed stores the pointer's offset inside the frame. Each drag moves the frame by
		// how far the pointer strayed from that offset: pressing at (10,5) and dragging to (25,8)
		// moves the frame by (15,3).
		MouseInputAdapter m = new MouseInputAdapter() {
			int x;
			int y;
			
			public void mousePressed(MouseEvent me) {
				x = me.getX();
				y = me.getY();
			}
			
			public void mouseDragged(MouseEvent e) {
				setLocation(getX()+e.getX()-x,getY()+e.getY()-y);
			}
			
		};
		addMouseListener(m);
		addMouseMotionListener(m);
		//pack it all up and - most importantly - display it
		pack();
		setVisible(true);
	}
	
	public void initializeTitle() {
		 // Fills a rounded rectangle with a black outline. The width-1 and height-1 sizes keep the
		 // outline inside the panel, and because the panel is non-opaque, its corners are left
		 // unpainted.
		 title = new JPanel() {
			public void paintComponent(Graphics g) {
				int width = getWidth();
				int height = getHeight();
				g.setColor(Color.YELLOW);
				g.fillRoundRect(0,0,width-1,height-1,15,15);
				g.setColor(Color.BLACK);
				g.drawRoundRect(0,0,width-1,height-1,15,15);
			}
		};
		title.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		title.setOpaque(false);
		title.setVisible(true);
		// A null layout means every child is placed by its own bounds; equal minimum, preferred
		// and maximum sizes keep BoxLayout from stretching the 30 px bar.
		title.setLayout(null);
		title.setMinimumSize(new Dimension(DashboardView.DASHBOARD_WIDTH,30));
		title.setPreferredSize(new Dimension(DashboardView.DASHBOARD_WIDTH,30));
		title.setMaximumSize(new Dimension(DashboardView.DASHBOARD_WIDTH,30));
		
		/******************
		 * Expand button
		 ******************/
		expand = new JButton(QIcons.OPENED);
		expand.setMargin(new Insets(0,0,0,0));
		expand.setBounds(5,10,10,10);
		expand.setToolTipText("Collapse");
		// Collapsing hides the scroll pane and re-packs, so the window shrinks to the title bar;
		// expanding reverses this. Both branches flip expanded so it stays in step with the pane.
		expand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(expanded) {
					expand.setIcon(QIcons.UNOPENED);
					scroll.setVisible(false);
					expanded = !expanded;
					expand.setToolTipText("Expand");
					pack();
				} else {
					expand.setIcon(QIcons.OPENED);
					scroll.setVisible(true);
					expanded = !expanded;
					expand.setToolTipText("Collapse");
					pack();
				}
			}
		});
		/******************
		 * Minimize button
		 ******************/
		JButton minimize = new JButton(QIcons.CLOSE);
		minimize.setMargin(new Insets(1,1,1,1));
		// Absolute coordinates: the close button spans x 177 to 197 and the pin button spans 156
		// to 176, just to its left.
		minimize.setBounds(177,5,20,20);
		minimize.setToolTipText("Minimize to Tray");
		minimize.setBackground(title.getBackground());
		minimize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the window; it stays registered as a listener and reappears with
				// setVisible(true).
				setVisible(false);
			}
		});
		
		/***************
		 * PIN BUTTON
		 ***************/
		pin = new JButton(QIcons.UNPINNED);
		pin.setMargin(new Insets(0,0,0,0));
		pin.setBounds(156,5,20,20);
		pin.setToolTipText("Keep Always On Top");
		pin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the window's own always-on-top state, not a field, to choose the branch.
				if(isAlwaysOnTop()) {
					pin.setIcon(QIcons.UNPINNED);
					pin.setToolTipText("Keep Always On Top");
					setAlwaysOnTop(false);
				} else {
					pin.setIcon(QIcons.PINNED);
					pin.setToolTipText("Remove Always On Top");
					setAlwaysOnTop(true);
				}
			}
		});
		
		JLabel titleText = new JLabel("Dashboard");
		// Starts at x 30, clear of the expand button at x 5 to 15.
		titleText.setLocation(30,0);
		titleText.setSize(new Dimension(100,30));
		titleText.setFont(new Font("Tahoma",Font.BOLD,14));
		titleText.setForeground(Color.BLACK);
		
		title.add(expand);
		title.add(minimize);
		title.add(pin);
		title.add(titleText);
	}

	/**
	 * Fixes the view's width at DASHBOARD_WIDTH, keeping its height, then sizes the scroll pane. A
	 * view 620 px tall exceeds the 500 px cap, so the pane is held at 500 and the list narrows by
	 * the scrollbar's width. A 300 px view gets a 300 px pane at full width.
	 */
	public void pack() {
		view.updateListSize();
		view.setPreferredSize(new Dimension(DashboardView.DASHBOARD_WIDTH,view.getPreferredSize().height));
		//resize the scrollpane
		Dimension size = view.getPreferredSize();
		if(size.height > MAX_WINDOW_HEIGHT) {
			scroll.setPreferredSize(new Dimension(DashboardView.DASHBOARD_WIDTH,MAX_WINDOW_HEIGHT));
			scroll.setMaximumSize(new Dimension(DashboardView.DASHBOARD_WIDTH,MAX_WINDOW_HEIGHT));
			scroll.revalidate();
			view.updateListSize(DashboardView.DASHBOARD_WIDTH-scroll.getVerticalScrollBar().getPreferredSize().width);

			System.out.println(view.getPreferredSize());
		} else {
			scroll.setPreferredSize(size);
			scroll.setMaximumSize(size);
			scroll.revalidate();
			view.updateListSize(DashboardView.DASHBOARD_WIDTH);
			
			System.out.println(view.getPreferredSize());
		}
		// Calls JFrame.pack directly so the override is not re-entered; it is queued after the
		// revalidations requested above.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				QFrame.super.pack();
				view.repaint();
			}
		});
	}
	
	/**
	 * Brings every popped-out note frame held in the view's map to the front.
	 */
	public void displayAllFrames() {
		for(NoteObject n : view.getFrames().keySet())
			view.getFrames().get(n).toFront();
	}
	
	/**
	 * Re-packs so the window height follows the longer list; noteDeleted does the same after a
	 * removal.
	 */
	public void noteAdded(NoteObject n) {
		view.addNote(n);
		pack();
	}
	
	public void noteDeleted(NoteObject n) {
		view.deleteNote(n);
		pack();
	}
	
	/**
	 * These events don't change the dashboard list, so they are ignored.
	 */
	public void noteMinimized(NoteObject n) {}
	public void noteMoved(NoteObject n) {}
	public void noteResized(NoteObject n) {}
	
	public void titleChanged(String title) {}
	public void notebookChanged() {}
	/**
	 * Returns the most recently built view, or null before any QFrame exists.
	 */
	public static DashboardView getView() { return view; }
	public JScrollPane getScroll() { return scroll; }
}
