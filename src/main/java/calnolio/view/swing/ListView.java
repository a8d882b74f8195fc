package calnolio.view.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

import calnolio.CalnolioUtils;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.view.CalnolioView;
import calnolio.view.swing.columnentries.PopupChooser;
import calnolio.view.swing.notebuttons.DashboardButton;
import calnolio.view.swing.notebuttons.ImportantButton;
import calnolio.view.swing.notebuttons.MinimizeButton;
import calnolio.view.swing.notebuttons.MoveBar;
import calnolio.view.swing.notebuttons.NoteRemoveButton;
import calnolio.view.swing.notebuttons.ReminderButton;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

/**
 * ListView shows the notes of a notebook as rows of a table, with optional
 * column headers. Notes can be dragged by their move bar to switch them around
 * in the list.
 */
public class ListView extends JPanel { 

	protected Map<NoteObject, NoteView> noteHash;
	protected NotebookObject notebook;
	/** Layer on top to draw the dragging shadow on */
	protected JPanel shadowpanel;
	/** Layer holding the NoteViews in a table */
	protected JPanel notepanel;
	
	protected TableLayout layout;
	
	public static String NOTE_COLUMN = "Note";
	public static String EDITED_COLUMN = "Edited";
	public static String LOCATION_COLUMN = "Location";
	public static String PROGRAM_COLUMN = "Programs";
	public static String DOCUMENT_COLUMN = "Files";
	public static String PEOPLE_COLUMN = "People";
	public static String AUDIO_COLUMN = "Music";
	public static String DESKTOP_COLUMN = "Desktop";
	public static String USER_COLUMN = "Picture";
	public static String ADD_COLUMN = "Add...";
	
	public static String[] COLUMNS = {NOTE_COLUMN, ADD_COLUMN};

	private PopupChooser chooser;

	// ArrayList of headers for columns shown
	protected ArrayList<String> columns;
	
	protected boolean showHeaders;

	public ListView(NotebookObject notebook, boolean showHeaders, String[] columnHeaders) {
		// Without an explicit width, notes start 500 pixels wide.
		this(notebook, 500, showHeaders, columnHeaders);
	}
	
	public ListView(NotebookObject notebook, int width, boolean showHeaders, String[] columnHeaders) {
		this.notebook = notebook;
		noteWidth = width;
		this.columns = new ArrayList<String>();
		this.showHeaders = showHeaders;
		initialize();
		
		// The note column goes to index 0 before the notes are loaded, so addLine finds it and
		// places each note there.
		addColumn(NOTE_COLUMN, 0);
		
		for (NoteObject note : notebook.getNotes()) {
			this.retrieveNote(note);
		}
		
		// Other columns are added after the notes so that addColumnEntries fills them for every
		// existing row. They start at i+1 because index 0 is the note column.
		for (int i=0; i<columnHeaders.length; i++) {
			addColumn(columnHeaders[i], i+1);
		}
		resizeTextOnLoad();
		listener = new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateListSize();
			}
		};
		this.addComponentListener(listener);
		chooser=new PopupChooser(this); 
	}

	/**
	 * This creates the structure of the panels and layout, and initializes noteHash.
	 */
	public void initialize() {				
		this.setBackground(Color.white);
		
		notepanel = new JPanel();
		shadowpanel = new JPanel();
		noteHash = new HashMap<NoteObject, NoteView>();
		
		double[][] size = { { }, { } };
		notepanel.setLayout(layout = new TableLayout(size));
		
		shadowpanel.setLayout(null);
		
		this.setLayout(new OverlayLayout(this));
		// With headers shown, this makes row 0 the header row before any note row exists, and
		// notes follow from row 1.
		this.addSortBar();
		// In Swing the child at the lowest index is painted last. Adding shadowpanel first
		// therefore keeps the dragged note above the table, and neither layer is opaque.
		this.add(shadowpanel);
		shadowpanel.setOpaque(false);
		this.add(notepanel);
		notepanel.setOpaque(false);
	}

	protected Component space = Box.createRigidArea(new Dimension(0,5));	
	
	/**
	 * Inserts the header row at the top of the list view if headers are shown.
	 */
	protected void addSortBar() {
		if (showHeaders) {
		layout.insertRow(0, TableLayout.PREFERRED);
		layout.layoutContainer(this);}
	}

	/**
	 * Shows a column in the listview, and retrieves all components of that column.
	 * @param columnTitle The name of the column which to show all components for
	 * @param destination The column to place the new column at (starting from 0)
	 */
	public void addColumn(String columnTitle, int destination) {
		// The note column stretches to fill the remaining width; every other column takes its
		// preferred width.
		if(columnTitle.equals(NOTE_COLUMN)) {
			layout.insertColumn(destination, TableLayout.FILL);
		} else {
			layout.insertColumn(destination, TableLayout.PREFERRED);
		}
		if (showHeaders){
		final TableHeader lh=new TableHeader(columnTitle);
        lh.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						chooser.show(ListView.this, e.getX()+lh.getX(), e.getY()+lh.getY()); 
					} 
				    }
				);
        // Headers go in row 0, the row inserted by addSortBar.
        notepanel.add(lh, Integer.toString(destination)+", 0");}
        // The columns list mirrors the layout's column order, so indexOf on it gives the layout
        // column index.
        columns.add(destination, columnTitle);
        addColumnEntries(columnTitle, destination);
        layout.layoutContainer(notepanel);
        notepanel.invalidate();
        notepanel.validate();
        // updateListSize is deferred so it runs after this layout pass has been handled.
        SwingUtilities.invokeLater(
    			new Runnable() {
    				public void run() {
        updateListSize();}
    				});
        
	}

	/**
	 * Removes a column from the listview, and all its components.
	 * 
	 * @param columnTitle	The name of the column to close.
	 */
	public void removeColumn(String columnTitle) {
		int column = columns.indexOf(columnTitle);

		List<Component> l = getComponentsAtColumn(column);

		for (Component c : l) {
			// Clear the cell constraints before removal so the layout no longer maps these
			// components to the column being deleted.
			layout.setConstraints(c, new TableLayoutConstraints(-1, -1, -1, -1, 1, 1));
			notepanel.remove(c);
		}
		layout.deleteColumn(column);
		columns.remove(column);

		layout.layoutContainer(notepanel);
		notepanel.invalidate();
		notepanel.validate();
		repaint();
        SwingUtilities.invokeLater(
    			new Runnable() {
    				public void run() {
        updateListSize();}
    				});
		Runtime.getRuntime().gc();      
		
	}

	/**
	 * Returns true if the column is displayed, false otherwise.
	 * @param columnTitle	The column to check for display on the screen.
	 * @return	True iff the column requested is being displayed on the screen.
	 */
	public boolean getColumn(String columnTitle) {
		return columns.contains(columnTitle);
	}

	/**
	 * Set whether or not a column is displayed. Prints an error if it's already there
	 * or not there. If it's not already there, it will place it at the end of the list.
	 * In order to specify where a new column should go, use addColumn(String, int) instead.
	 * 
	 * @param columnTitle The column to add or remove
	 * @param on True if the column should be added, false if it should be removed
	 */
	public void setColumn(String columnTitle, boolean on) {
		if (on && !columns.contains(columnTitle)) {
			addColumn(columnTitle, columns.size());
		} else if (!on && columns.contains(columnTitle)) {
			removeColumn(columnTitle);
		} else {
			System.err.println("Something is wrong with arguments to " + this.getClass().getName() + ".setColumn()");
		}
	}
	
	/** 
	 * Put in the values for a column (it already is there)
	 * 
	 * @param key Column title to add entries to
	 */
	private void addColumnEntries(String key, int column) {
		// Each note's row is read from the layout, so entries line up with notes wherever they
		// have been dragged.
		Iterator<NoteView> notes = noteHash.values().iterator();
		while (notes.hasNext()) {
			NoteView cur = notes.next();
			TableLayoutConstraints cell = layout.getConstraints(cur);
			// A note out of the table (its column was hidden) goes back to its own row: its place
			// in the notebook, below the header row.
			int row = cell != null ? cell.row1 : notebook.getListPosition(cur.getNote()) - (showHeaders ? 0 : 1);
			
			JComponent component = getColumnEntry(cur, key);
			if (component != null) {
				notepanel.add(component, Integer.toString(column) + ", " + Integer.toString(row) + ", c, t");
			}
		}
	}
	
	/** Returns a component for a certain column and note, or null for the add column
	 * 
	 * @param note NoteView of Note to get the display for
	 * @param columnKey column title to get 
	 */
	private JComponent getColumnEntry(NoteView note, String columnKey) {
		// The note column's entry is the note itself and the add column has none. Every other
		// title gets a placeholder label.
		if (columnKey.equals(NOTE_COLUMN)) {
			return note;
		} else if (columnKey.equals(ListView.ADD_COLUMN)) {
			
		} else {
			return new JLabel("Unknown column type");
		}
		return null;
	}

	/** Updates list view so that it shows the given note */
	public void addNote(NoteObject note) {
		final NoteView n = initializeNoteView(note);
		addLine(n);
		
		layout.layoutContainer(notepanel);
		repaint();
        // Scrolling to the bottom and focusing the new note's text are deferred until the new row
        // has been laid out.
        SwingUtilities.invokeLater(
    			new Runnable() {
    				public void run() {
        n.setUserWidth(noteWidth);
        n.setResizable(false);
        n.setTextContraction(true);
        n.setAlignmentY(TOP_ALIGNMENT);
    	
        JScrollPane jsp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, ListView.this);
        if (jsp != null)
        	jsp.getVerticalScrollBar().setValue(jsp.getVerticalScrollBar().getMaximum());
        n.getTextPane().requestFocus();
        notepanel.invalidate();
        notepanel.validate();
    	        }
    				});
        updateListSize();
	}

	public void deleteNote(NoteObject o) {
		NoteView n = noteHash.get(o);		
		// The row is read while the view is still in noteHash and the layout; the hash entry is
		// dropped after.
		int row = layout.getConstraints(n).row1;
		
		removeLine(row);
		noteHash.remove(o);
		updateListSize();
	}
	
	/** Adds a line to the table for NoteView */
	public void retrieveNote(NoteObject note) {
		final NoteView n = initializeNoteView(note);
		
		addLine(n);
		n.setMinimized(notebook.getNoteMinimized(note));
        SwingUtilities.invokeLater(
    			new Runnable() {
    				public void run() {
        // Width, resizing and text contraction are set later on the event thread, after the note
        // has been placed in the table.
        n.setUserWidth(noteWidth);
        n.setResizable(false);
        n.setTextContraction(true);
        n.setAlignmentY(TOP_ALIGNMENT);
    				}
        });
	}
	
	/**
	 * Gets the list of NoteViews in this list view.
	 * @return All the NoteViews drawn for this notebook
	 */
	public Collection<NoteView> getNotes() {
		return noteHash.values();
	}

	
	protected NoteView initializeNoteView(NoteObject noteObject) {
		NoteView note = new NoteView(noteObject);
		
		noteHash.put(noteObject, note);
		
		ArrayList<JComponent> left = createLeftButtons(noteObject);
		ArrayList<JComponent> center = createCenterButtons();
		ArrayList<JComponent> right = createRightButtons(noteObject);
		
		note.setTitleBarComponents(left, center, right);
		
		ListDragListener l = new ListDragListener(note);
		center.get(0).addMouseListener(l);
		center.get(0).addMouseMotionListener(l);
		
		return note;
	}
	
	protected ArrayList<JComponent> createLeftButtons(NoteObject n) {
		ArrayList<JComponent> buttons = new ArrayList<JComponent>();
		buttons.add(new MinimizeButton(n, notebook));
		return buttons;
	}
	
	protected ArrayList<JComponent> createCenterButtons() {
		ArrayList<JComponent> buttons = new ArrayList<JComponent>();
		buttons.add(new MoveBar());
		return buttons;
	}
	
	protected ArrayList<JComponent> createRightButtons(NoteObject n) {
		ArrayList<JComponent> buttons = new ArrayList<JComponent>();
		buttons.add(new ImportantButton(n));
		buttons.add(new ReminderButton(n));
		buttons.add(new DashboardButton(n));
		buttons.add(new NoteRemoveButton(n, notebook));
		return buttons;
	}
	
	/**
	 * This implements the dragging of notes, to switch them around the listview.
	 */
	protected class ListDragListener implements MouseListener, MouseMotionListener {
			
		int x;
		int y;
		NoteView note;
		JPanel noteshadow;
		
		public ListDragListener(NoteView note) {
			this.note = note;
			noteshadow = new JPanel();
		}
		
		public void mouseClicked(MouseEvent e) {}
	
		public void mouseEntered(MouseEvent e) {
			ListView.this.setCursor(new Cursor(Cursor.MOVE_CURSOR));
		}
		
		public void mouseExited(MouseEvent e) {
			ListView.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		public void mousePressed(MouseEvent e) {
			x = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), note).x;
			y = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), note).y;
		
			noteshadow.setMinimumSize(note.getSize());
			noteshadow.setPreferredSize(note.getSize());
			noteshadow.setMaximumSize(note.getSize());
			noteshadow.setSize(note.getSize());
			noteshadow.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.WHITE, 2), BorderFactory.createLineBorder(Color.BLUE, 2)));
			noteshadow.setLocation(note.getLocation());
			
			// The shadow takes over the note's cell before the note leaves the table, so the row
			// keeps its place and height while dragging.
			TableLayoutConstraints t = layout.getConstraints(note);
			notepanel.add(noteshadow, t);
			layout.setConstraints(noteshadow, t);
			layout.layoutContainer(notepanel);
			notepanel.setComponentZOrder(note, 0);
			
			// The note moves to the overlay layer so it can be placed anywhere by setLocation,
			// free of the table layout.
			shadowpanel.add(note);
			notepanel.remove(note);
			notepanel.validate();
		}
		
		public void mouseReleased(MouseEvent e) {
			// The shadow's row at release is where the note was dragged to, and the note takes
			// that cell back.
			TableLayoutConstraints t = layout.getConstraints(noteshadow);
			System.out.println("Moved to row: " + t.row1);
			notepanel.remove(noteshadow);	
			// Reset the shadow's constraints so the layout no longer ties it to a cell once it is
			// removed.
			layout.setConstraints(noteshadow, 
					new TableLayoutConstraints(-1, -1, -1, -1, 1, 1));
			
			shadowpanel.remove(note);
			notepanel.add(note, t);
			layout.setConstraints(note, t);
			layout.layoutContainer(notepanel);
			repaint();
			notepanel.invalidate();
			notepanel.validate();
			System.out.println(layout.getConstraints(note).row1);
		}
		
		public void mouseDragged(MouseEvent e) {
			// The grab offset from mousePressed is subtracted so the point grabbed stays under the
			// cursor. getMousePosition is null while the pointer is outside the parent, and then
			// the note is not moved.
			Rectangle r = new Rectangle( SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), ListView.this ).x, SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), ListView.this ).y, 1, 1 );
			ListView.this.scrollRectToVisible(r);
			if (note.getParent().getMousePosition() != null) {
				note.setLocation(note.getParent().getMousePosition().x - x, note.getParent().getMousePosition().y - y);
		        Component dest = getPreviousRowComponent(noteshadow);
		        // Swap upward once the dragged note's top passes the middle of the row above. For
		        // example, a row at y=100 with height 40 has its middle at 120, so a note top at
		        // 119 triggers the swap.
		        if ((dest != null) && note.getY() < dest.getY() + dest.getHeight()/2) {
		        	System.out.println("switch with previous");
		        	layout.setConstraints(note, layout.getConstraints(dest));
			        // The shadow, not the note, holds the table cell during a drag, so the
			        // shadow's row is the one swapped. notebook.switchNotes then keeps the model
			        // order matching the rows.
			        switchLines(layout.getConstraints(noteshadow).row1, layout.getConstraints(dest).row1);
					notebook.switchNotes(note.getNote(), ((NoteView) dest).getNote()); //Updates position of Notes in underlying list
		        	// Only one swap happens per drag event; the next event checks again from the
		        	// new row.
		        	return;
		        }
		        dest = getNextRowComponent(noteshadow);
		        // Swap downward once the note's bottom passes the middle of the row below.
		        if ((dest != null) && note.getY() + note.getHeight() > dest.getY() + dest.getHeight()/2) {
		        	System.out.println("switch with next");
		        	layout.setConstraints(note, layout.getConstraints(dest));
			        switchLines(layout.getConstraints(noteshadow).row1, layout.getConstraints(dest).row1);
					notebook.switchNotes(note.getNote(), ((NoteView) dest).getNote()); //Updates position of Notes in underlying list
		        	return;
		        }
		        
		        
			} 
		}
		
		public void mouseMoved(MouseEvent e) {}
		
		public void snapToLocation(int x, int y) {
		}

		public Component getPreviousRowComponent(Component c) {
			int row = layout.getConstraints(c).row1;
			for(Component component : notepanel.getComponents()) {
				// Only NoteView components count, which makes the cast to NoteView in mouseDragged
				// hold. Returns null when no note sits in the row above.
				if(component instanceof NoteView && layout.getConstraints(component).row1 == row-1) {
					return component;
				}
			}
			return null;
		}

		public Component getNextRowComponent(Component c) {
			int row = layout.getConstraints(c).row1;
			for(Component component : notepanel.getComponents()) {
				if(component instanceof NoteView && layout.getConstraints(component).row1 == row+1) {
					return component;
				}
			}
			return null;
		}
	}
		
	/** Inserts a new row at position "row", and puts the given note in it.
	 * 
	 * @param note
	 * @param row
	 */
	public void addLine(NoteView note, int row) {
		JComponent component;
		// Inserting shifts every row at or below this index down by one.
		layout.insertRow(row, TableLayout.PREFERRED);
		for (String columnTitle : columns) {
			if (columnTitle.equals(NOTE_COLUMN)) {
				component = note;
			} else if (columnTitle.equals(ADD_COLUMN)) {
				continue;
			} else {
				component = getColumnEntry(note, columnTitle);
			}
			// indexOf gives the first match, so a title listed twice maps to its first column.
			int column = columns.indexOf(columnTitle);
			notepanel.add(component, Integer.toString(column) + ", " + Integer.toString(row) + ", l, t");
			layout.setConstraints(component, 
					new TableLayoutConstraints(column, row, column, row, 1, 1));
		}		
	}

	/**
	 * Insert the note as the last row. Convenience for addLine(note, layout.getNumRow());
	 */
	public void addLine(NoteView note) {
		// getNumRow counts the header row too, so this appends below every existing row.
		addLine(note, layout.getNumRow());
	}

	public void removeLine(int line) {		
		List<Component> l = getComponentsAtLine(line);

		for (Component c : l) {
			layout.setConstraints(c, new TableLayoutConstraints(-1, -1, -1, -1, 1, 1));
			notepanel.remove(c);
		}
		// Deleting the row moves every row below it up by one.
		layout.deleteRow(line);
		
		layout.layoutContainer(notepanel);
		repaint();
		invalidate();
		validate();
	}
	
	/**
	 * @param column The column to return components for
	 * @return A list of all the components in this table in the specified column
	 */
	public List<Component> getComponentsAtColumn(int column) {
		List<Component> l = new ArrayList<Component>();
		
		for (Component c : notepanel.getComponents()) {
			if (layout.getConstraints(c).col1 == column) {
				l.add(c);
			}
		}
		
	
		return l;
	}
	
	/**
	 * @param line The row to return components for
	 * @return A list of all the components in this table in the specified row
	 */
	public List<Component> getComponentsAtLine(int line) {
		List<Component> l = new ArrayList<Component>();
	
		for (Component c : notepanel.getComponents()) {
			if (layout.getConstraints(c).row1 == line) {
				l.add(c);
			}
		}
		
		return l;
	}

	/**
	 * @param row The row of the cell
	 * @param column The column of the cell
	 * @return The first component in the given cell, or null if there is none
	 */
	public Component getComponentsAtCell(int row, int column) {
		List<Component> l = getComponentsAtLine(row);
		
		for (Component c : l) {
			// Returns the first component found in the cell, in notepanel order.
			if (layout.getConstraints(c).col1 == column) {
				return c;
			}
		}
			
		return null;
	}
	
	/**
	 * Switches the position of two horizontal lines.
	 * 
	 * @param line1		First line of components
	 * @param line2		Second line of components
	 */
	public void switchLines(int line1, int line2) {
		// Both rows are gathered before any constraint changes. Otherwise the second lookup would
		// also catch the components just moved into line2.
		List<Component> l1 = getComponentsAtLine(line1);
		List<Component> l2 = getComponentsAtLine(line2);
		
		for (Component c : l1) {
			int col = layout.getConstraints(c).col1;
			layout.setConstraints(c, new TableLayoutConstraints(col, line2, col, line2, 1, 1));
		}
		for (Component c : l2) {
			int col = layout.getConstraints(c).col1;
			layout.setConstraints(c, new TableLayoutConstraints(col, line1, col, line1, 1, 1));
		}
		System.out.println("Lines " + line1 + " and " + line2 + "switched");
		
		layout.layoutContainer(notepanel);
		repaint();
		invalidate();
		validate();
	}
	
	public void showAndHideLine(int row, boolean show) {
		// A height of 0 hides the row but keeps its components in the table.
		layout.setRow(row, show ? TableLayout.PREFERRED : 0.0);
		layout.layoutContainer(notepanel);
		repaint();
	}

	public NoteView getViewForNoteObject(NoteObject o) {
		return noteHash.get(o);
	}
	
	private void resizeTextOnLoad() {
        // Text heights are recomputed through CalnolioUtils.runOnValidatedAndAppeared, after all
        // notes are in noteHash.
        CalnolioUtils.runOnValidatedAndAppeared(new Runnable() {
			public void run() {
				Iterator<NoteView> notes = noteHash.values().iterator();
				while (notes.hasNext()) {
					NoteView n = notes.next();
					n.getTextPane().updateHeight();
				}
   			}
        });
	}
	
	protected int noteWidth;
	
	public int getListWidth() {
		return noteWidth;
	}
	
	/** Returns preferred drawing height for the list of notes, for use in filling
	 * its scroller.
	 */
	public int getPreferredHeight() {
		int height = 0;
		for (int i=0; i<layout.getNumRow(); i++) {
			height += getPreferredRowHeight(i);
		}
		return height;
	}
	
	private int getPreferredRowHeight(int line) {
		int maxHeight=0;
		for(Component component : notepanel.getComponents()) {
			// A row's height is the tallest preferred height among its components; a row with none
			// counts as 0.
			if (layout.getConstraints(component).row1 == line 
					&& component.getPreferredSize().height >= maxHeight) {
				maxHeight = component.getPreferredSize().height;
				System.out.println(line + ": " + maxHeight);
			}
		}
		return maxHeight;
	}
	
	/**
	 * Updates the size of the list after a note has been deleted or added.
	 */
	public void updateListSize() {
			revalidate();
			// The header is expected in row 0 of the note column. Its laid-out width becomes the
			// width given to every note.
			Component header = getComponentsAtCell(0, columns.indexOf(NOTE_COLUMN));
			if(showHeaders && (header != null)) {
				noteWidth = header.getWidth();
			}
			for ( NoteView note : noteHash.values()) {
				note.setUserWidth(noteWidth);
			}
			invalidate();
			layout.layoutContainer(this);
			validate();
		setPreferredSize(layout.preferredLayoutSize(this));
		// The list's own scroll pane, if any: the main window's, the dashboard's.
		JScrollPane jsp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		if (jsp != null) {
		JScrollBar listscrollbar = jsp.getVerticalScrollBar();
		// leave room for the visible vertical scroll bar
		if (listscrollbar.isVisible()) {
			// Preferred width shrinks by the scroll bar's width so the notes fit beside it.
			this.setPreferredSize(new Dimension(getPreferredSize().width - listscrollbar.getWidth(), getPreferredSize().height));
		}}
		}
	
	private ComponentListener listener;
	
	/**
	 * @return Whether or not this is the view displayed on the dashboard.<br>
	 * Unless overridden, returns false.
	 */
	public boolean isDashboardView() {
		return false;
	}
}
