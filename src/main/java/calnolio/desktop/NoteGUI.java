/*
 * An undecorated, always-on-top sticky-note dialog for typing one quick note around a NoteView
 * that cannot be resized, dragged or titled itself. The dialog is moved by dragging, offers a
 * right-click menu to save, cancel or recolour, saves on Shift-Enter and closes on Escape.
 * Whenever the note or its text grows, the dialog repacks and moves up by the added height, so its
 * bottom edge stays put. Saving may file the note into the open notebook, closes the dialog and
 * slides a short confirmation up from below where it stood; closing also updates the note list and
 * offset kept by NoteInput.
 */
package calnolio.desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

import calnolio.model.NoteListener;
import calnolio.model.NoteSearch;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.view.CalnolioView;
import calnolio.view.swing.NoteView;

public class NoteGUI extends JDialog implements NoteListener {

	/**
	 * Pale yellow shared by all five panels; setColor replaces it and importanceChanged can
	 * restore it.
	 */
	private static final Color DEFAULT_COLOR = new Color(255,255,150);
	
	private final JPopupMenu popup = new JPopupMenu();

	private JLabel editLabel = new JLabel("Enter New Note: ");
	private JLabel explanation = new JLabel("Shift-Enter to save note; Esc to close.");
	private NoteView note = new NoteView(new NoteObject(false));

	private JPanel top = new JPanel();
	private JPanel middle = new JPanel();
	private JPanel left = new JPanel();
	private JPanel right = new JPanel();
	private JPanel bottom = new JPanel();

	
	/**
	 * The no-argument constructor already shows the dialog, so it appears first at the default
	 * spot and is then moved here.
	 */
	public NoteGUI(int x, int y) {
		this();
		setLocation(x,y);
	}
	
	/**
	 * Height of the strip above the note; NoteInput also subtracts it when placing a new dialog
	 * near the screen bottom.
	 */
	public static int TOP_HEIGHT = 10;
	
	public NoteGUI() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		JLabel popupTitle = new JLabel("  Notes");
		JMenuItem saveNote = new JMenuItem("Save");
		JMenuItem cancelNote = new JMenuItem("Cancel");
		JMenu colors = new JMenu("Color");
		JMenuItem colorRed = new JMenuItem("Red");
		JMenuItem colorYellow = new JMenuItem("Yellow");
		JMenuItem colorOrange = new JMenuItem("Orange");

		popup.add(popupTitle);
		popup.add(saveNote);
		popup.add(cancelNote);
		popup.add(colors);
		colors.add(colorRed);
		colors.add(colorYellow);
		colors.add(colorOrange);

		// Top and bottom panels have no layout manager, so any child needs explicit bounds, as the
		// explanation label gets below.
		top.setPreferredSize(new Dimension(220, TOP_HEIGHT));
		top.setBackground(DEFAULT_COLOR);
		top.setLayout(null);


		middle.setBackground(DEFAULT_COLOR);
		middle.setLayout(new BoxLayout(middle, BoxLayout.Y_AXIS));

		left.setBackground(DEFAULT_COLOR);
		// The side panels only pad the note with the background colour.
		left.setMinimumSize(new Dimension(10, 20));
		
		right.setBackground(DEFAULT_COLOR);
		right.setMinimumSize(new Dimension(10, 20));

		bottom.setPreferredSize(new Dimension(220, 30));
		bottom.setBackground(DEFAULT_COLOR);
		bottom.setLayout(null);

		explanation.setForeground(Color.darkGray);
		explanation.setBounds(10, 6, 200, 20);
		bottom.add(explanation);

		// Note init
		note.setResizable(false);
		note.setDraggable(false);
		note.enableContext(false);
		note.enableTitleBar(false);
		note.setUserWidth(200);
		middle.add(note);

		c.add(top, BorderLayout.NORTH);
		c.add(middle, BorderLayout.CENTER);
		c.add(left, BorderLayout.WEST);
		c.add(right, BorderLayout.EAST);
		c.add(bottom, BorderLayout.SOUTH);

		colorRed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(new Color(255, 80, 80));
				repaint();
			}
		});
		colorOrange.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(new Color(255, 128, 0));
				repaint();
			}
		});
		colorYellow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(new Color(255, 255, 80));
				repaint();
			}
		});
		saveNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		cancelNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// One adapter serves clicks and drags; x and y keep the press point inside the dialog, so
		// a drag moves the window by the pointer's travel. Example: pressed at (15, 8), dragged to
		// (40, 8), the dialog moves 25 pixels right.
		MouseInputAdapter m = new MouseInputAdapter() {
			int x;
			int y;

			public void mouseClicked(MouseEvent event) {
				// Showing the menu on both click and release of button 3 makes it appear whichever
				// of the two events the platform treats as the popup gesture.
				if (event.getButton() == MouseEvent.BUTTON3)
					popup.show(getContentPane(), event.getX(), event.getY());
			}

			public void mouseReleased(MouseEvent event) {
				if (event.getButton() == MouseEvent.BUTTON3)
					popup.show(getContentPane(), event.getX(), event.getY());
			}

			public void mousePressed(MouseEvent me) {
				x = me.getX();
				y = me.getY();
			}

			public void mouseDragged(MouseEvent e) {
				NoteGUI.this.setLocation(getX() + e.getX() - x, getY() + e.getY() - y);
			}

		};
		addMouseListener(m); // for floater
		addMouseMotionListener(m);

		// Added to both the dialog and the note's text pane, since key events go to whichever
		// component has focus.
		KeyListener k = new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Modifiers must equal Shift alone, so Enter with Ctrl, Alt or no modifier does
				// not save.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == KeyEvent.SHIFT_MASK)
					save();
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					close();
			}

			public void keyTyped(KeyEvent e) {}
		};
		addKeyListener(k);
		note.getTextPane().addKeyListener(k);
		note.setTextContraction(true);
		
		// Keeps the bottom edge fixed as the note view resizes: growing from 100 to 130 pixels
		// moves the dialog up 30.
		note.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent event) {}

			public void componentMoved(ComponentEvent event) {}

			public void componentResized(ComponentEvent event) {
				int oldHeight = NoteGUI.this.getSize().height;
				NoteGUI.this.pack();
				int newHeight = NoteGUI.this.getSize().height;
				NoteGUI.this.setLocation(NoteGUI.this.getX(), NoteGUI.this.getY() - (newHeight - oldHeight));
			}

			public void componentShown(ComponentEvent event) {}
		});
		
		// Listening to the note lets marking it important recolour the dialog.
		note.getNote().addNoteListener(this);

		// Must come before pack, which makes the dialog displayable; AWT rejects changing
		// decoration after that.
		setUndecorated(true);
		pack();
		setVisible(true);
		setAlwaysOnTop(true);
		toFront();
	}

	public void save() {
		// n is built from the edited note before close below disposes that note.
		NoteObject n = new NoteObject(note.getNote());
		if (CalnolioView.getNotebookView() != null) {
			NotebookObject notebook = CalnolioView.getNotebookView().getNotebook();
			// The note goes into the open notebook only if that notebook has search criteria and
			// the note meets them; addNote records it among the notebook's included notes.
			if (!notebook.getSearchCriteria().isEmpty() && NoteSearch.noteMeetsCriteria(n, notebook.getSearchCriteria())) {
				notebook.addNote(n, true);
			}
		}

		// Position is read before close disposes the dialog, so the confirmation can be placed
		// relative to it.
		int x = getX();
		int y = getY();

		close();
		new NoteSavedDialog(x, y, this);
	}

	/**
	 * The shared offset drops by one, never below zero, so the next new note lands one 220-pixel
	 * slot further right.
	 */
	public void close() {
		note.getNote().dispose();
		dispose();
		NoteInput.getNotes().remove(this);
		if (NoteInput.getNoteOffset() > 0)
			NoteInput.setNoteOffset(NoteInput.getNoteOffset()-1);
	}

	/**
	 * Replaces empty text or appends on a new line: with "a" present, adding "b" gives "a",
	 * newline, "b".
	 */
	public void addText(String text) {
		if (note.getTextPane().getText().equals(""))
			note.getTextPane().setText(text);
		else
			note.getTextPane().setText(note.getTextPane().getText() + "\n" + text);

		// Height before repacking, used to move the dialog up by exactly the growth.
		int oldHeight = getSize().height;
		// Allow the textpane to shrink and expand to contain the text, then reset it
		// to a better fixed width.
		note.getTextPane().setSize(new Dimension(200, 32767));
		// Sizing the pane 200 wide with height 32767 first lets it wrap at 200, so its preferred
		// height becomes the wrapped text height, which is then fixed with width 200.
		note.getTextPane().setPreferredSize(new Dimension(200, note.getTextPane().getPreferredSize().height));
		pack(); // resize the dialog to fit the new text
		int newHeight = getSize().height;
		setLocation(getX(), getY() - (newHeight - oldHeight));
	}

	/**
	 * Recolours only the five panels around the note, not the note view.
	 */
	private void setColor(Color c) {
		top.setBackground(c);
		middle.setBackground(c);
		left.setBackground(c);
		right.setBackground(c);
		bottom.setBackground(c);
	}

	public void noteChanged(NoteObject changedNote, int start, int length) {}

	public void reminderChanged(NoteObject changedNote) {}

	public void subtextChanged(NoteObject changedNote) {}

	/**
	 * Important notes get the same red as the Red menu item; otherwise the default yellow returns,
	 * replacing any colour chosen from the menu.
	 */
	public void importanceChanged(NoteObject note, boolean important) {
		if (important) {
			setColor(new Color(255, 80, 80));
			repaint();
		} else {
			setColor(DEFAULT_COLOR);
			repaint();
		}
	}

	public void swapNoteObject(NoteObject newNote) {
		
	}
	
	
	/**
	 * Borderless "Note Saved" banner that starts 30 pixels below the note's old bottom, slides up
	 * to the note's old top, waits two seconds, slides back and disposes itself.
	 */
	private class NoteSavedDialog extends JDialog {
		private final Color MESSAGE_COLOR = new Color(255,150,150);
		Thread t;

		public NoteSavedDialog(final int x, final int y, final NoteGUI n) {
			setLocation(x, y + n.getHeight() + 30);
			setPreferredSize(new Dimension(220, 70));
			setBackground(new Color(255, 0, 0));
			setUndecorated(true);
			pack();
			setVisible(true);

			// Moves 3 pixels every 10 ms: for a note 100 pixels high it starts at y+130, takes 44
			// steps up to y-2 because the loop stops only once at or above y, then 44 steps back
			// to y+130.
			t = new Thread(new Runnable() {
				public void run() {
					while (NoteSavedDialog.this.getY() > y) {
						NoteSavedDialog.this.setLocation(NoteSavedDialog.this.getX(), NoteSavedDialog.this.getY() - 3);
						NoteSavedDialog.this.repaint();
						pause(10);
					}
					pause(2000);
					while (NoteSavedDialog.this.getY() < y + n.getHeight() + 30) {
						NoteSavedDialog.this.setLocation(NoteSavedDialog.this.getX(), NoteSavedDialog.this.getY() + 3);
						NoteSavedDialog.this.repaint();
						pause(10);
					}
					dispose();
				}
			});
			t.start();
		}

		/**
		 * An interruption is printed and ignored, so the animation carries on.
		 */
		public void pause(long time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Covers the default painting with the light-red fill, adds a black outline and draws the
		 * text about 40 pixels left of the centre.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(MESSAGE_COLOR);
			g.fillRect(0, 0, getWidth()-1, getHeight()-1);
			g.setColor(Color.BLACK);
			g.drawRect(0, 0, getWidth()-1, getHeight()-1);
			g.setFont(new Font("Tahoma", Font.BOLD, 14));
			g.drawString("Note Saved", getWidth()/2 - 40, getHeight()/2);
		}
	}
	
	/**
	 * Draws a one-pixel black border around the dialog after normal painting.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.BLACK);
		g.drawRect(0,0,getWidth()-1,getHeight()-1);
	}

	/**
	 * paintComponents and update both go through the full dialog paint plus border, so each
	 * repaint path shows the outline.
	 */
	public void paintComponents(Graphics g) {
		super.paint(g);
		g.setColor(Color.BLACK);
		g.drawRect(0,0,getWidth()-1,getHeight()-1);
	}

	public void update(Graphics g) {
		super.paint(g);
		g.setColor(Color.BLACK);
		g.drawRect(0,0,getWidth()-1,getHeight()-1);
	}
}
