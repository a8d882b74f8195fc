package calnolio.view.swing;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;

import calnolio.model.NoteSearch;
import calnolio.model.NotebookListener;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.model.SortComparators;

import plum.ks.CalnolioLogger;

/**
 * View component for showing a list of notes,
 * along with numerous associated methods for displaying notes and related information of various kinds
 */
public class NotebookView extends JLayeredPane implements NotebookListener {

    public static final int DEFAULT_WIDTH = 800;
    public static final int DEFAULT_HEIGHT = 600;

    //Component that contains and displays all of the note views
    private ListView list;

    private JScrollPane listscroll;

    //Object containing the notes in the notebook
    private NotebookObject notebook;

    //Text entered in the search bar
    private String searchText;

    //The current search results
    private Set<NoteObject> searchResults;

    /**
     * Hash that maps from facet names to the values selected in the facet menu
     */
    private HashMap<String, List<String[]>> facetSearch;

    //Comparator used to choose in which order to display notes
    private SortComparators.NoteComparator comparator;

    //Boolean for whether the notes in the notebook should be grouped with dividers
    private boolean group;

    //Time in milliseconds to use as the length of scrolling animations
    public static final int ANIMATION_TIME = 500;

    /**
     * Creates a new view for the given notebook, with a scrollable list of its notes.
     * @param notebook
     */

    public NotebookView(NotebookObject notebook) {
        setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        this.notebook = notebook;
        initialize();
    }

    public void initialize() {
        notebook.addNotebookListener(this);
        
        list = new ListView(notebook, true, new String[0]);
        listscroll = new JScrollPane(list,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.add(listscroll);
        this.setLayer(listscroll, MODAL_LAYER);
        listscroll.setVisible(true);

        //A comparator for showing notes
        comparator = new SortComparators.ListOrderComparator(notebook, true);
        group = false;

        listscroll.setSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
        listscroll.setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));

        // One unit scrolls 60 pixels, and one block scrolls 180 pixels, three units.
        listscroll.getVerticalScrollBar().setUnitIncrement(60);
        listscroll.getVerticalScrollBar().setBlockIncrement(180);

        //Initialize search text variable and the facet search hash
        searchText = "";
        facetSearch = new HashMap<String, List<String[]>>();

        searchResults = new HashSet<NoteObject>();

        addComponentListener(new ComponentAdapter() {
            @Override
			public void componentResized(ComponentEvent e) {
                // Example: an 800 by 600 pane with 2-pixel insets on every side gives the scroll
                // pane 796 by 596.
                Dimension newSize = new Dimension(getWidth() - getInsets().right - getInsets().left, getHeight() - getInsets().top - getInsets().bottom);
                listscroll.setSize(newSize);
                listscroll.setPreferredSize(newSize);
                // The list takes the new width but keeps its current height, so vertical scrolling
                // still covers all notes.
                list.setPreferredSize(new Dimension(newSize.width, list.getHeight()));
                setPreferredSize(newSize);
            }
        });
    }

    /**
     * Returns whether the specified note view is shown in this notebook.
     * @param noteView Note view being checked
     * @return True if the notebook's list contains the specified note view. Otherwise, false.
     */
    public boolean isNoteViewShowing(NoteView noteView) {
        return list.isAncestorOf(noteView);
    }

    /**
     * Adds this note to the notebook's list.
     * @param note the note to add
     */
    public void addNote(NoteObject note) {
        list.addNote(note);
    }

    /**
     * Deletes this note
     * @param note
     */
    public void deleteNote(NoteObject note){
        list.deleteNote(note);
    }

    public NotebookObject getNotebook() {
        return notebook;
    }

    public ListView getListView() {
        return list;
    }

    /**
     * Searches the notes by keyword and shows only the lines of the notes that match.
     * @param terms The search terms, separated by spaces.
     */
    public void search(String terms, HashMap<String, List<String[]>> facetTerms){
        setSearchText(terms);
        facetSearch = facetTerms;
        
        List<NoteObject> results = NoteSearch.searchNotebookByKeyword(terms);
        searchResults = new HashSet<NoteObject>(results);
        
        // Every note in the notebook needs a view in the list, because the view's layout row is
        // what gets shown or hidden.
        for (NoteObject note : notebook.getNotes()){            
        	NoteView view = list.getViewForNoteObject(note);
        	int row = list.layout.getConstraints(view).row1;
        	
        	// A row is shown only when its note is among the keyword results. The facet terms are
        	// stored and logged.
        	boolean show = results.contains(note);
			list.showAndHideLine(row, show);
        }

        CalnolioLogger.logSearch(terms, facetTerms);
    }
    
    public void search(String facetName, List<String[]> facetValues) {
        // Replaces the selected values for this one facet, then reruns the search with the current
        // search text.
        facetSearch.put(facetName, facetValues);
        this.search(searchText, facetSearch);   }
    
    public void search(String terms) {
    	// Reruns the search with the new text and keeps the facet selections.
    	setSearchText(terms);
    	search(searchText, facetSearch); 
    }

    public Set<NoteObject> getSearchResults() {
        return searchResults;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public static NotebookView createNotebook(String title, Set<NoteObject> notes) {
        NotebookObject n = new NotebookObject(title);
        // The view is built before any note is added, so it is already registered as a notebook
        // listener.
        NotebookView view = new NotebookView(n);
        for (NoteObject note : notes) {
            n.addNote(note, false);
        }
        return view;
    }

    @Override
    public void noteAdded(NoteObject n) {
        addNote(n);

        list.getViewForNoteObject(n);
        
        //Scroll to last note
        listscroll.getVerticalScrollBar().setValue(listscroll.getVerticalScrollBar().getMaximum());
    }

    @Override
    public void noteDeleted(NoteObject n) {
        deleteNote(n);
    }

    @Override
    public void noteMoved(NoteObject n) {
    }

    @Override
    public void noteMinimized(NoteObject n) {

    	for (NoteView view : list.getNotes()) {
			if (view.getNote().equals(n)){
				// Uses the minimized state stored in the notebook for the note, applied to every
				// view whose note equals n.
				view.setMinimized(notebook.getNoteMinimized(n));
			}
		}

    }

    @Override
    public void noteResized(NoteObject n) {
    }

    @Override
    public void titleChanged(String title) { 

    }

    @Override
    public void notebookChanged() {
        
    }

	public JScrollPane getListscroll() {
		return listscroll;
	}

	public boolean getGroup() {
		return group;
	}

	public SortComparators.NoteComparator getComparator() {
		return comparator;
	}

	public void setComparator(SortComparators.NoteComparator newComparator, boolean newGroup) {
		comparator = newComparator;
		group = newGroup;
		// Each note's row is switched with the row at the note's place in the sorted order, below
		// the header row; the rows before it already hold their notes.
		List<NoteObject> sorted = NotebookObject.sortNotes(notebook, comparator);
		int first = list.layout.getNumRow() - sorted.size();
		for (int i = 0; i < sorted.size(); i++) {
			int row = list.layout.getConstraints(list.getViewForNoteObject(sorted.get(i))).row1;
			if (row != first + i)
				list.switchLines(row, first + i);
		}
		// Rows hidden by the search are hidden again at their notes' new places.
		if (!searchText.equals(""))
			search(searchText);
	}

}
