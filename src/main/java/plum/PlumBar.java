/*
 * Shows a borderless Swing window as wide as the screen and BAR_HEIGHT pixels tall, docked at the
 * bottom edge and filled with three titled groups: to-dos, state and history. The constructor
 * builds the frame, fills it, shows it and sends it behind other windows. The widgets hold fixed
 * sample entries and have no listeners attached, so clicking or choosing changes nothing else.
 * TimelinePanel paints the history area itself.
 */
package plum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PlumBar {

	JFrame frame=null;
	/**
	 * Height of the window and preferred height of the state combo boxes; the window sits at
	 * screen height minus this, so a 1080-pixel screen puts it at y=1022.
	 */
	public static int BAR_HEIGHT = 58;
	
	Font huge = new Font("Century Gothic", Font.PLAIN, 32);
	Font medfont = new Font("Helvetica", Font.PLAIN, 12);
	Font medbold = new Font("Helvetica", Font.BOLD | Font.ITALIC, 12);
	Font smallfont = new Font("Helvetica", Font.BOLD, 9);
	
	/**
	 * Order matters: populateFrame uses frame, so buildFrame must create it first; toBack after
	 * showing keeps the bar behind other windows.
	 */
	public PlumBar() {
		buildFrame();
		populateFrame();
		frame.show();
		frame.toBack();
	}
	
	public void buildFrame() {
		this.frame = new JFrame();
		// Must happen before the frame is displayable, or Swing throws
		// IllegalComponentStateException; without decorations the set size is the whole window.
		frame.setUndecorated(true);
		frame.setSize(new Dimension(PlumBar.getScreenSize().width, BAR_HEIGHT));
		frame.setLocation(new Point(0, PlumBar.getScreenSize().height-BAR_HEIGHT));
	}

	
	public void populateFrame() {
		
		JPanel contentPane = new JPanel();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(contentPane);
		// Leaves 4 pixels above and below and 10 at each side inside the bar.
		contentPane.setBorder(BorderFactory.createEmptyBorder(4,10,4,10));		
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		
		// The four glue fillers share the spare width evenly; none follows the history group, so
		// it sits against the right border.
		contentPane.add(Box.createHorizontalGlue());
		
		JLabel plum = new JLabel("plum");
		plum.setFont(huge);
		contentPane.add(plum);
		
		contentPane.add(Box.createHorizontalGlue());

		addToDoWidget(contentPane);

		contentPane.add(Box.createHorizontalGlue());

		addStateWidgets(contentPane);

		contentPane.add(Box.createHorizontalGlue());
		
		addHistoryWidgets(contentPane);
		

	}

	
	
	/**
	 * The combo box is not editable, so only the listed entries can be chosen.
	 */
	public void addToDoWidget(Container c) {
		JPanel todopanel = new JPanel();
		todopanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), "to-dos"));
		todopanel.setLayout(new BoxLayout(todopanel, BoxLayout.X_AXIS));
		
		JButton newtodo = new JButton("new task");
		newtodo.setFont(medfont);
		// Fixes the button size at 80 by 30 so both to-do buttons match.
		newtodo.setPreferredSize(new Dimension(80,30));
		todopanel.add(newtodo);
				
		JComboBox entry = new JComboBox();
		entry.setFont(medbold);
		entry.setEditable(false);
		entry.addItem("Talk slides (due:9/25)");
		entry.addItem("OPF slides (due:8/10).");
		entry.addItem("9.660 homework (due:9/28)");
		entry.addItem("UROP job posting (for:pat)");
		entry.addItem("DarkBOT playlist");
		entry.addItem("Call home");
		todopanel.add(entry);

		JButton done = new JButton("task done");
		done.setFont(medfont);
		done.setPreferredSize(new Dimension(80,30));
		todopanel.add(done);

		c.add(todopanel);

	}
	
	/**
	 * Both combo boxes here are editable, so the user can type a value not in the list.
	 */
	public void addStateWidgets(Container c) {
		JPanel statepanel = new JPanel();
		statepanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), "my state"));
		statepanel.setLayout(new BoxLayout(statepanel, BoxLayout.X_AXIS));

		statepanel.add(Box.createRigidArea(new Dimension(10,0)));

		JLabel location = new JLabel("location: ");
		location.setFont(medfont);
		statepanel.add(location);
		
		JComboBox locations = new JComboBox();
		locations.setEditable(true);
		locations.setFont(medbold);
		locations.setPreferredSize(new Dimension(100,BAR_HEIGHT));
		locations.addItem("CSAIL");
		locations.addItem("Class.");
		locations.addItem("Nokia");
		locations.addItem("Diesel");
		locations.addItem("Home");
		statepanel.add(locations);

		

		
		// Pushes the activity controls away from the location controls when spare width exists.
		statepanel.add(Box.createHorizontalGlue());
		JLabel activity = new JLabel("activity: ");
		activity.setFont(medfont);
		statepanel.add(activity);
	
		JComboBox entry = new JComboBox();
		entry.setEditable(true);
		entry.setFont(medbold);
		entry.setPreferredSize(new Dimension(100,BAR_HEIGHT));
		entry.addItem("<What am I up to?>");
		entry.addItem("I'm having lunch.");
		entry.addItem("I'm having dinner.");
		entry.addItem("I'm asleep.");
		entry.addItem("I'm sad.");
		entry.addItem("I'm happy.");
		entry.addItem("I'm working.");
		statepanel.add(entry);

		// Each entry becomes a label with a checked box, followed by a 2-pixel gap.
		String[] states = {"I'm with friends.", "I'm working on <9.660 homework>", "I'm happy"};

		for(String state : Arrays.asList(states) ) {
			statepanel.add(createStatePanel(state));
			statepanel.add(Box.createRigidArea(new Dimension(2,0)));
		}

		
        c.add(statepanel);
	}
	
	
	/**
	 * Label and checkbox sit side by side with 10 pixels of empty space on the left and right; the
	 * box starts checked.
	 */
	public JPanel createStatePanel(String state) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.setBorder(BorderFactory.createEmptyBorder(0,10,0,10));

		JLabel statelabel = new JLabel(state);
		statelabel.setFont(smallfont);
		p.add(statelabel);
		
		JCheckBox jc = new JCheckBox();
		jc.setSelected(true);
		p.add(jc);

		return p;		
	}
	
	/**
	 * Takes a JPanel rather than a Container; the history group uses JPanel's default flow layout,
	 * timeline first and then the inspect button.
	 */
	public void addHistoryWidgets(JPanel container) {
		JPanel history = new JPanel();
		history.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), "History"));
		history.add(new TimelinePanel());
		JButton inspect = new JButton("inspect");
		inspect.setFont(medfont);
		history.add(inspect);
		container.add(history);
	}
	
	
	/**
	 * Passing true makes the panel double-buffered, so repaints draw off-screen first.
	 */
	class TimelinePanel extends JPanel {
		/**
		 * Number of bar rows; at 0 the paint loop draws only the background.
		 */
		int NBARS=0;
		double[][] bar_data;
		
		public TimelinePanel() {
			super(true);
		}
		
		public void drawBar(int bar, int width, int y, int height) {
			double total = 0;
		}
		
		public void paintComponent(Graphics g) {
			Dimension size = this.getSize();
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0,0,size.width,size.height);

			for (int i=0; i < NBARS; i++) {
				// Row height is the integer size.height/(NBARS+2), computed before the double
				// conversion; with height 50 and NBARS 3 each row is 10 and bar i starts at
				// (i+1)*10, leaving one empty row above and below.
				this.drawBar(i, size.width, (int)Math.round((i+1.0)*(double)(size.height/(NBARS+2))),size.height/(NBARS+2));
			}
		}
	}
	
	
	
	/**
	 * Opens the bar on its own; the frame stays up after main returns.
	 */
	public static void main(String[] args) {
		new PlumBar();
	}
	
	/**
	 * Size of the default screen from the AWT toolkit, read for both the width and the bottom
	 * position.
	 */
	public static java.awt.Dimension getScreenSize() {
		return java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	}

}
