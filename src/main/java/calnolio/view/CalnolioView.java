/*
 * Builds and runs the main notebook window: a menu bar, a toolbar with sort and notebook choosers,
 * a search panel on the right, and a center panel that shows the current notebook as a list or a
 * table. Every kind of notebook switch (menu items, new notebook, smart notebook, delete) only
 * sets the selection of notebookChooser, and that chooser's listener rebuilds the view. The search
 * field uses a gray foreground to mark its placeholder text. The edited flag lets resetSearch and
 * focus changes rewrite the field's text without starting a search.
 */
package calnolio.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import calnolio.Calnolio;
import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;
import calnolio.model.NoteSearch;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;
import calnolio.model.SortComparators;
import calnolio.view.swing.NotebookView;
import calnolio.view.swing.TabularView;
import calnolio.view.util.ProgressFrame;

import plum.Chron;
import plum.ks.GoogleDesktopSearch;
import plum.ks.CalnolioLogger;
import plum.ks.win32.OutlookSubtextEncoder;
import plum.ks.win32.WinProxyKS;

/**
 * All UI state is held in static fields, so the static helpers below (deleteNotebook, resetSearch,
 * getSearch) act on whichever frame initialized them last. They must not be called before a
 * CalnolioView has been constructed.
 */
public class CalnolioView extends JFrame implements ActionListener{
	
	/**
	 * The NotebookView now shown, or the view whose notebook the table displays; the chooser
	 * listener replaces it on each switch.
	 */
	private static NotebookView view;
	/**
	 * False while the search text is being reset; each document event sets it true. The first
	 * event after a reset is therefore skipped and does not start a search.
	 */
	private static boolean edited;
	/**
	 * A gray foreground means the field holds the "Search" placeholder; black means the text is
	 * the user's.
	 */
	private static JTextField search;
	
	/**
	 * Notebooks that the chooser listener resolves by title; adding, deleting and rebuilding a
	 * smart notebook all update this list.
	 */
	private static List<NotebookObject> notebooks;
	
	/**
	 * Holds either the view itself or a JScrollPane that wraps the table.
	 */
	private static JPanel centerPanel;
	
	/**
	 * The save-search button sits here only while the master notebook is shown; the chooser
	 * listener adds or removes it.
	 */
	private static JPanel searchPanel;
	
	private static JMenuBar menuBar; 
	
	private static JMenu fileMenu;
	private static JMenu editMenu;
	private static JMenu viewMenu;
	private static JMenu notebooksMenu;
	/**
	 * Index 0 is the master notebook and index 1 a separator, so deleteNotebook starts its scan at
	 * index 2.
	 */
	private static JMenu changeNotebook;
	private static JMenu debugMenu;
	
	private static JMenuItem newNote;
	private static JMenuItem save;
	private static JMenuItem exit;
	private static JMenuItem deleteNotebook;
	private static JMenuItem undo;
	private static JMenuItem redo;
	
	/**
	 * Holds notebook titles, with the master first; its selection decides which notebook is shown.
	 */
	private static JComboBox notebookChooser;
	
	/** The table shown in place of the list, or null while the list is shown. */
	private static TabularView table;
	
	private static boolean manualScroll;
	
	/**
	 * An instance field, but it is placed into the static searchPanel and moved in and out of it
	 * by the chooser listener.
	 */
	private final JButton saveSearch = new JButton("Create Smart Notebook");
		
	/**
	 * Create the frame.
	 */
	public CalnolioView(NotebookObject notebook) {
		// Kept hidden until initialize has built everything; initialize shows the frame at its
		// end.
		setVisible(false);
		// Closing is handled by the window listener below, not by Swing's default action.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		initialize(notebook);

		addWindowListener(new WindowListener()
		{

			@Override
			public void windowActivated( WindowEvent event )
			{
			}

			@Override
			public void windowClosed( WindowEvent e )
			{
			}

			@Override
			public void windowClosing( WindowEvent e )
			{

				// On Windows, closing the window only hides it. On other systems the user chooses
				// between exit, hide and cancel.
				if(System.getProperty("os.name").contains("Windows")){
					setVisible(false);
				}else{
					closePrompt();
				}

			}

			@Override
			public void windowDeactivated( WindowEvent e )
			{
			}

			@Override
			public void windowDeiconified( WindowEvent e )
			{
			}

			@Override
			public void windowIconified( WindowEvent e )
			{
			}

			@Override
			public void windowOpened( WindowEvent e )
			{
			}

		});

	}

	/**
	 * notebooks must be loaded before the "Go To Notebook" menu and the toolbar are built, because
	 * both iterate over it. view is created before createToolbar, and the search listeners use
	 * view once events start firing.
	 */
	private void initialize(NotebookObject notebook)
	{
		this.setIconImage(Calnolio.ICON);

		this.setLayout(new BorderLayout());
		
		this.setTitle("Calnolio");
		this.setTitle(notebook.getTitle());
		
		this.manualScroll = true;
		
		notebooks = CalnolioFactory.getInstance().getNotebooks();
		
		// A global Swing setting: every popup created after this point, including the menus and
		// combo box drop-downs here, uses a heavyweight window.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		
		//Add menu bar
		this.menuBar = new JMenuBar();
		
		this.fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		
		this.editMenu = new JMenu("Edit");
		menuBar.add(editMenu);
		
		this.viewMenu = new JMenu("View");
		menuBar.add(viewMenu);
		
		// The shown notebook as its list or as a table; the choice holds when another notebook is
		// shown.
		final JRadioButtonMenuItem asList = new JRadioButtonMenuItem("List", true);
		final JRadioButtonMenuItem asTable = new JRadioButtonMenuItem("Table");
		// Both radio items share this listener. It shows a table when "Table" is selected and the
		// list otherwise, then logs whether the list is now active.
		ActionListener viewChanger = new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						showView(asTable.isSelected());
						CalnolioLogger.logViewChange(asList.isSelected(), false);
					}
			};
		// The group keeps exactly one of List or Table selected.
		ButtonGroup shownAs = new ButtonGroup();
		for(JRadioButtonMenuItem item : new JRadioButtonMenuItem[]{asList, asTable}){
			item.addActionListener(viewChanger);
			shownAs.add(item);
			viewMenu.add(item);
		}
		
		this.notebooksMenu = new JMenu("Notebooks");
		menuBar.add(notebooksMenu);
		
		this.debugMenu = new JMenu("Debug");
		menuBar.add(debugMenu);
		
		this.newNote = new JMenuItem("New Note");
		newNote.addActionListener( 
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						// While the master notebook is shown, the note is constructed but not
						// added to any notebook here.
						NoteObject note = new NoteObject(true);
						if(!view.getNotebook().getTitle().equals(CalnolioKB.MASTER_NOTEBOOK))
							view.getNotebook().addNote(note,false);
						
					}
			}
		);
		newNote.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,InputEvent.CTRL_MASK));
		this.fileMenu.add( newNote );
		
		//Add a save option...
		this.save = new JMenuItem("Save");
		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
		save.addActionListener(
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						//run a thread to write out new computed changes to rdf
						Chron.getInstance().run_Later_Once( new Runnable(){ public void run(){ Chron.commit_chron_cache_to_base(); } });
						//run a thread to write out all cached model changes
						CalnolioFactory.commitCache();
					}	
			}
		);
		this.fileMenu.add(save);
		
		this.fileMenu.addSeparator();
		//Add an exit option
		this.exit = new JMenuItem("Exit");
		exit.addActionListener(
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						closePrompt();
					}	
			}	
		);
		this.fileMenu.add(exit);
		
		this.undo = new JMenuItem("Undo");
		undo.addActionListener( 
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						// undo runs only when canUndo reports true, so Ctrl+Z does nothing here
						// when there is nothing to undo.
						if(Calnolio.getUndoManager().canUndo())Calnolio.getUndoManager().undo();
						
					}
			}
		);
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK));
		editMenu.add( undo );
		
		this.redo = new JMenuItem("Redo");
		redo.addActionListener( 
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						if(Calnolio.getUndoManager().canRedo())Calnolio.getUndoManager().redo();
						
					}
			}
		);
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK));
		this.editMenu.add( redo );
		
		this.changeNotebook = new JMenu("Go To Notebook");
		notebooksMenu.add(changeNotebook);
		
		//Add master notebook first
		NotebookObject master = CalnolioFactory.getInstance().getMasterNotebook();
		JMenuItem m = new JMenuItem(master.getTitle());
		m.addActionListener(new NotebookChanger(master));
		changeNotebook.add(m);
		changeNotebook.addSeparator();
		
		//Add all other notebooks
		for(NotebookObject n: notebooks){
			// Dashboard and master are skipped, so the master appears exactly once, at the top.
			if(!n.getTitle().equals(CalnolioKB.DASHBOARD_NOTEBOOK) && !n.getTitle().equals(CalnolioKB.MASTER_NOTEBOOK)){
				m = new JMenuItem(n.getTitle());
				m.addActionListener(new NotebookChanger(n));
				changeNotebook.add(m);
			}
		}

		this.deleteNotebook = new JMenuItem("Delete Notebook");
		deleteNotebook.addActionListener(
				new ActionListener(){
					public void actionPerformed( ActionEvent e )
					{
						// deleteNotebook first selects the master notebook, so by this point view
						// shows the master and the title becomes the master's. This item has no
						// master check of its own and depends on being disabled while the master
						// is shown.
						deleteNotebook(view.getNotebook());
						
						setTitle(view.getNotebook().getTitle());
						invalidate();
						validate();
					}
			}
		);

		this.notebooksMenu.add(deleteNotebook);
		// Disabled at startup; the chooser listener enables it whenever a notebook other than the
		// master is shown.
		this.deleteNotebook.setEnabled(false);
		
		JMenuItem google = new JMenuItem("Import from Google Desktop Search");
		google.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent event )
					{
						Chron.getInstance().run_Later_Once( new Runnable(){
							@Override
							public void run()
							{
								Chron.debug(this, "Requesting subtext update");
								
								// Nothing happens unless a GoogleDesktopSearch source is active.
								// The indefinite progress frame is disposed in the completion
								// callback, after the message dialog is closed.
								GoogleDesktopSearch gds = (GoogleDesktopSearch) Chron.getInstance().get_active_ks(GoogleDesktopSearch.class);
								if (gds != null)
								{
									final ProgressFrame prog = new ProgressFrame("Querying google desktop search...",ProgressFrame.INDEFINITE);
									gds.import_from_GDS_on_Chron_Thread(prog, new Runnable()
									{

										@Override
										public void run()
										{
											JOptionPane.showMessageDialog(CalnolioView.this, "Google Desktop queryng complete");
											prog.dispose();
										}});
								}
							}});
					}
		});
		
		debugMenu.add(google);
		// Disabled only when Chron exists and reports no active GoogleDesktopSearch. If Chron is
		// null, the item stays enabled.
		if(Chron.getInstance() != null && Chron.getInstance().get_active_ks(GoogleDesktopSearch.class) == null)
			google.setEnabled(false);
		
		JMenuItem outlook = new JMenuItem("Import from Outlook");
		outlook.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent event )
					{
						Chron.getInstance().run_Later_Once( new Runnable(){
							@Override
							public void run()
							{
								Chron.debug(this, "Requesting subtext update");
								// The update is requested only when a WinProxyKS source is active.
								WinProxyKS wpks = (WinProxyKS) Chron.getInstance().get_active_ks(WinProxyKS.class);
								if (wpks != null)
									wpks.requestAllUpdateforKS(OutlookSubtextEncoder.KS_NAME);
							}});
					}
		});
		
		debugMenu.add(outlook);
		
		JMenuItem backup = new JMenuItem("Backup Files");
		backup.addActionListener(
				new ActionListener(){
					@Override
					public void actionPerformed( ActionEvent arg0 )
					{
						// Runs directly on the event thread, unlike the Chron commit in Save.
						CalnolioFactory.commitBackup();
					}
		});
		
		debugMenu.add(backup);
		
		// Assigns the static field, so the static helpers act on this frame's view from here on.
		this.view = new NotebookView(notebook);
		
		JPanel top = new JPanel(new BorderLayout());
		top.add(menuBar);
		top.add(createToolbar(),BorderLayout.SOUTH);
		
		// Starts in placeholder mode (gray "Search"); focusGained clears it, and focusLost
		// restores it when the field is empty.
		this.search = new JTextField("Search");
		search.setForeground(Color.GRAY);
		search.addFocusListener(
				new FocusListener(){
					@Override
					public void focusGained( FocusEvent event )
					{
						// Clearing the text fires removeUpdate. If the field was just reset,
						// edited is false, so that event is skipped and only sets edited to true.
						if(search.getForeground().equals(Color.GRAY)){
							search.setForeground(Color.BLACK);
							search.setText("");
							view.setSearchText("");
						}	
					}
					@Override
					public void focusLost( FocusEvent event )
					{
						// Leaving the field empty restores the placeholder and clears the view's
						// search.
						if(search.getText().equals("")){
							resetSearch();
						}
					}
			}
		);
		search.getDocument().addDocumentListener(
				new DocumentListener() {
					// Attribute-only changes cannot alter the search text, so they are ignored.
					public void changedUpdate(DocumentEvent event){};

					public void insertUpdate(DocumentEvent event)
					{
						// For example, after a reset: focusing the field fires a skipped
						// removeUpdate that sets edited to true, then typing "a" gives black text
						// with edited true, so view.search("a") runs.
						if(edited && ! search.getForeground().equals(Color.GRAY)){
							String searchText = search.getText();
							view.search(searchText);
						}
						edited = true;
					}

					public void removeUpdate(DocumentEvent event)
					{
						if(edited && ! search.getForeground().equals(Color.GRAY)){
							String searchText = search.getText();
							view.search(searchText);
						}
						edited = true;
					}
				}
		);
		
		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side,BoxLayout.X_AXIS));
		
		searchPanel = new JPanel(new BorderLayout());
		JPanel keywordPanel = new JPanel();
		keywordPanel.setLayout(new BoxLayout(keywordPanel, BoxLayout.Y_AXIS));
		keywordPanel.add(search);
		keywordPanel.add(Box.createVerticalStrut(3));
		searchPanel.add(keywordPanel, BorderLayout.NORTH);
		saveSearch.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// A search is required: a gray placeholder or an empty field counts as no search.
				if(search.getForeground().equals(Color.GRAY) || search.getText().equals("")){
					JOptionPane.showMessageDialog(CalnolioView.this,"Please perform a search first.","Save Search To Notebook",JOptionPane.ERROR_MESSAGE);
				}else{
					String title = JOptionPane.showInputDialog(CalnolioView.this,"A new smart notebook will be created from your current search.\nWhat would you like to name it?","Save Search To Notebook",JOptionPane.QUESTION_MESSAGE);
					// null means the dialog was canceled. An empty title is still accepted.
					if(title != null){
						// The new notebook starts from the results of the current search.
						NotebookView newView = NotebookView.createNotebook(title,view.getSearchResults());
						NotebookObject n = newView.getNotebook();
						System.out.println("searchtext: " + search.getText());
						if(!search.getForeground().equals(Color.GRAY) && !search.getText().equals("")){
							System.out.println("adding keyword");
							// Stored as key "keyword". The chooser listener later reads each
							// criterion back as a string split at its first '='.
							n.addSearchCriteria("keyword",search.getText());
						}
						// Must be in the list before the chooser selection below, because the
						// listener looks the title up here.
						notebooks.add(n);
						JMenuItem mi = new JMenuItem(title);
						mi.addActionListener(new NotebookChanger(n));
						changeNotebook.add(mi);
						
						notebookChooser.addItem(title);
						notebookChooser.setSelectedItem(title);
						// The chooser listener has rebuilt the smart notebook and disposed n.
						n = view.getNotebook();
						setTitle(n.getTitle());
						resetSearch();
						invalidate();
						validate();
						CalnolioLogger.logAddNotebook(n);
					}
				}
			}
		});
		// Present at startup whatever the first notebook is, until the first notebook switch.
		searchPanel.add(saveSearch,BorderLayout.SOUTH);
		
		side.add(searchPanel);
		side.setPreferredSize(new Dimension(150,view.getHeight()));
		
		centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(view,BorderLayout.CENTER);
		
		// With no constraint, BorderLayout places the panel in the center.
		getContentPane().add(centerPanel);
		getContentPane().add(side, BorderLayout.EAST);
		getContentPane().add( top, BorderLayout.NORTH );
		
		
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		pack();
		// A null argument centers the frame on the screen.
		setLocationRelativeTo(null);
		setVisible(true);
		
	}
	
	/**
	 * Each button's action command is dispatched by this frame's actionPerformed; the sort and
	 * notebook choosers have their own listeners.
	 */
	private JToolBar createToolbar(){
		JToolBar toolbar = new JToolBar("Options");
		toolbar.setFloatable(false);
		
		//Add toolbar buttons
		JButton button = null;
		
		// The command strings "AddNote", "Save", "AddNotebook" and "Delete" must match the
		// branches in actionPerformed.
		button = makeNavigationButton("newnote_24", "AddNote", "Add Note To Current Notebook", "Add Note");
		toolbar.add(button);
		        
        button = makeNavigationButton("save_24", "Save", 
                                      "Save All Notebooks", "Save Notebooks");
        toolbar.add(button);
        
        toolbar.addSeparator();
        
        toolbar.addSeparator();
        
        button = makeNavigationButton("newnotebook_24", "AddNotebook", 
                                      "New Notebook", "Add Notebook");
        
        toolbar.add(button);
        
        button = makeNavigationButton("deletenotebook_24", "Delete",
                                      "Delete Current Notebook", "Delete Notebook");
        toolbar.add(button);
        
        
        
        toolbar.addSeparator();

		//Add sort dropdown menu
		String[] options = {"List Order","Creation Time","Text"};
		final JComboBox sort = new JComboBox(options);
		sort.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				String criteria = (String) sort.getSelectedItem();
				if(criteria.equals("List Order")){
					// Each label maps to one comparator for the current view; the chosen label is
					// logged afterwards.
					view.setComparator(new SortComparators.ListOrderComparator(view.getNotebook(), true),false);
				}else if(criteria.equals("Creation Time")){
					view.setComparator(new SortComparators.CreationTimeComparator(false),true);
				}else if(criteria.equals("Text")){
					view.setComparator(new SortComparators.NoteContentsAlphabeticalComparator(true),false);
				}
				CalnolioLogger.logSort(criteria);
			}
		});
		
		JPanel innerSortPanel = new JPanel();
		innerSortPanel.setLayout(new BoxLayout(innerSortPanel,BoxLayout.Y_AXIS));
		innerSortPanel.add(Box.createHorizontalStrut(20));
		innerSortPanel.add(sort);
		innerSortPanel.add(Box.createHorizontalStrut(20));
		
		JPanel sortPanel = new JPanel();
		sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.X_AXIS));
		sortPanel.add(new JLabel("Sort by: "));
		sortPanel.add(innerSortPanel);
		
		toolbar.add(sortPanel);
		toolbar.addSeparator();
        
        
        
        // Index 0 holds the master title. Dashboard and master are filtered out of the rest, so
        // the master appears only once.
        String [] nbs = {CalnolioKB.MASTER_NOTEBOOK};
		notebookChooser = new JComboBox(nbs);
		for(NotebookObject n: notebooks){
			if(!n.getTitle().equals("Dashboard") && !n.getTitle().equals(CalnolioKB.MASTER_NOTEBOOK))
				notebookChooser.addItem(n.getTitle());
		}
		
		notebookChooser.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// When more than one notebook has this title, the loop keeps the last match.
				String title = (String) notebookChooser.getSelectedItem();
				
				NotebookObject notebook = null;
				for(NotebookObject n: notebooks)
					if(n.getTitle().equals(title)) notebook = n;
				
				// Selecting the notebook that is already shown leaves the view untouched.
				if(!view.getNotebook().equals(notebook)){
					centerPanel.remove(view);
					// A notebook with search criteria is a smart notebook. It is rebuilt from a
					// fresh search, then its included and excluded notes are applied again, and
					// the new NotebookObject replaces the old one in notebooks.
					if(!notebook.getSearchCriteria().isEmpty()){
						//Create new search notebook
						view = NotebookView.createNotebook(notebook.getTitle(),new HashSet<NoteObject>(NoteSearch.searchWithCriteria(notebook.getSearchCriteria())));
						for(String t : notebook.getSearchCriteria()){
							// Each criterion must contain '='. The split happens at the first '=',
							// so "keyword=a=b" gives key "keyword" and value "a=b".
							int equal = t.indexOf("=");
							view.getNotebook().addSearchCriteria(t.substring(0,equal),t.substring(equal+1));
							System.out.println(t);
						}
						
						//Add included notes
						for(NoteObject n: notebook.getIncluded()){
							// addNote marks only a note it lists, not one the search found again
							if(view.getNotebook().hasNote(n)) view.getNotebook().includeNote(n);
							view.getNotebook().addNote(n, false);
							System.out.println("included: " + n.getText());
						}
						
						//Delete excluded notes
						for(NoteObject n: notebook.getExcluded()){
							// deleteNote marks only a note that is listed, not one the search no longer finds
							if(!view.getNotebook().hasNote(n)) view.getNotebook().excludeNote(n);
							view.getNotebook().deleteNote(n);
							System.out.println("excluded: " + n.getText());
						}
						
						System.out.println(notebook.getSearchCriteria().size());
						
						// log the switch
						CalnolioLogger.logSwitchNotebook(notebook, view.getNotebook());
						
						// The old object is disposed and swapped out. NotebookChanger stores only
						// a title, so menu items stay valid after the swap.
						notebook.dispose();
						notebooks.remove(notebook);
						notebooks.add(view.getNotebook());
						
					}else{
						view = new NotebookView(notebook);
					}
					// Keeps the current list or table mode for the newly shown notebook.
					showView(table != null);
					// Only the master notebook can be saved as a smart search, and only non-master
					// notebooks can be deleted.
					if(view.getNotebook().getTitle().equals(CalnolioKB.MASTER_NOTEBOOK)){
						deleteNotebook.setEnabled(false);
						searchPanel.add(saveSearch,BorderLayout.SOUTH);
					}else{
						deleteNotebook.setEnabled(true);
						searchPanel.remove(saveSearch);
					}
					setTitle(view.getNotebook().getTitle());
					// Each switch clears the search field and the view's search text.
					resetSearch();
					invalidate();
					validate();
				}
			}
		});
		JPanel innerNBPanel = new JPanel();
		innerNBPanel.setLayout(new BoxLayout(innerNBPanel,BoxLayout.Y_AXIS));
		innerNBPanel.add(Box.createHorizontalStrut(20));
		innerNBPanel.add(notebookChooser);
		innerNBPanel.add(Box.createHorizontalStrut(20));
		
		JPanel nbPanel = new JPanel();
		nbPanel.setLayout(new BoxLayout(nbPanel,BoxLayout.X_AXIS));
		nbPanel.add(new JLabel("Go To Notebook: "));
		nbPanel.add(innerNBPanel);
		toolbar.add(nbPanel);
		toolbar.addSeparator();
		return toolbar;
	}
	
	public static NotebookView getNotebookView(){
		return view;
	}
	
	/**
	 * Shows the current notebook in the center: its list, or a table of it. A table shown before
	 * stops listening to its notebook.
	 */
	private static void showView(boolean asTable){
		// A table is built new on every call, so switching notebooks in table mode always shows a
		// table of the current notebook.
		if(table != null)
			table.getNotebook().removeNotebookListener(table);
		table = asTable ? new TabularView(view.getNotebook()) : null;
		// The center panel is already on screen, so it must be revalidated and repainted after its
		// children change.
		centerPanel.removeAll();
		centerPanel.add(asTable ? new JScrollPane(table) : view);
		centerPanel.revalidate();
		centerPanel.repaint();
	}
	
	/**
	 * Icons are loaded relative to the Calnolio class. When an icon is missing, the button shows
	 * altText instead and a message goes to stderr. All buttons made here report to this frame's
	 * actionPerformed.
	 */
	protected JButton makeNavigationButton(String imageName,
            									String actionCommand,
            									String toolTipText,
            									String altText) 
	{
		//Look for the image
		String imgLocation = "lib/toolbaricons/" + imageName + ".png";
		// A relative name resolves against Calnolio's package. For example, "save_24" looks up
		// calnolio/lib/toolbaricons/save_24.png.
		URL imageURL = Calnolio.class.getResource(imgLocation);

		//Create and initialize the button.
		JButton button = new JButton();
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTipText);
		button.addActionListener(this);

		if (imageURL != null) { //image found
			button.setIcon(new ImageIcon(imageURL, altText));
		} else { //no image found
			button.setText(altText);
			System.err.println("Resource not found: " + imgLocation);
		}
	
		return button;
	}
	
	/**
	 * Dispatches on the command strings set in createToolbar; any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		
		if(cmd.equals("AddNotebook")){
			String title = JOptionPane.showInputDialog(this,"What would you like to name your new notebook?","New Notebook",JOptionPane.QUESTION_MESSAGE);
			// null means the dialog was canceled.
			if(title != null){
				NotebookObject n = new NotebookObject(title);
				notebooks.add(n);
				JMenuItem m = new JMenuItem(title);
				m.addActionListener(new NotebookChanger(n));
				changeNotebook.add(m);
				notebookChooser.addItem(title);
				// Selecting it runs the chooser listener, which builds and shows its view.
				notebookChooser.setSelectedItem(title);
				deleteNotebook.setEnabled(true);
				
				setTitle(n.getTitle());
				invalidate();
				validate();
				CalnolioLogger.logAddNotebook(n);
			}
		}else if(cmd.equals("AddNote")){
			// As with the menu item, the note is added only when the current notebook is not the
			// master.
			NoteObject note = new NoteObject(true);
			if(!view.getNotebook().getTitle().equals(CalnolioKB.MASTER_NOTEBOOK))
				view.getNotebook().addNote(note,false);
			
		}else if(cmd.equals("Save")){
			//run a thread to write out new computed changes to rdf
			Chron.getInstance().run_Later_Once( new Runnable(){ public void run(){ Chron.commit_chron_cache_to_base(); } });
			//run a thread to write out all cached model changes
			CalnolioFactory.commitCache();
			
		}else if(cmd.equals("Delete")){
			// The toolbar button is always enabled, so this check blocks deleting the master.
			if(view.getNotebook().getTitle().equals(CalnolioKB.MASTER_NOTEBOOK)){
				JOptionPane.showMessageDialog(this, "You cannot delete the Master Notebook.", "Calnolio", JOptionPane.ERROR_MESSAGE);
			}else{
				deleteNotebook(view.getNotebook());
			}
		}
	}
	/**
	 * Switches to the master first so the deleted notebook is no longer shown, then removes it
	 * from the menu, the chooser and the list, and disposes it.
	 */
	public static void deleteNotebook(NotebookObject n){
		notebookChooser.setSelectedItem(CalnolioKB.MASTER_NOTEBOOK);
		// i-- re-checks the index after a removal. For example, with [Master, sep, A, B, B],
		// deleting B removes index 3, and the second B then moves into index 3 and is removed too.
		for(int i = 2; i < changeNotebook.getItemCount(); i++){
			if(changeNotebook.getItem(i).getText().equals(n.getTitle())){
				changeNotebook.remove(i--);
			}
		}
		
		notebookChooser.removeItem(n.getTitle());
		// Logged before dispose, while the notebook is still intact.
		CalnolioLogger.logDeleteNotebook(n);
		n.dispose();
		notebooks.remove(n);
	}
	
	/**
	 * Stores only the title and switches by selecting it in the chooser, so the chooser listener
	 * does the actual switch.
	 */
	private class NotebookChanger implements ActionListener{
		private String title;
		
		public NotebookChanger(NotebookObject notebook){
			title = notebook.getTitle();
		}
		public void actionPerformed(ActionEvent e){
			notebookChooser.setSelectedItem(title);
		}
	}
	public static JTextField getSearch(){
		return search;
	}
	public static void resetSearch(){
		// Cleared first and again at the end. setText fires document events that set edited to
		// true, and the second reset makes the next user-driven event skip its search.
		edited = false;
		// Gray is set before the text changes, so the events fired by setText already see
		// placeholder mode.
		search.setForeground(Color.GRAY);
		search.setText("Search");
		view.setSearchText("");
		edited = false;
	}
	
	private void closePrompt()
	{
		// Index 0 is Exit, 1 is Hide Window and 2 is Cancel. Closing the dialog returns -1, which
		// matches none of the branches and leaves the window open.
		Object[] options = { "Exit", "Hide Window", "Cancel" };
		int n = JOptionPane.showOptionDialog( this, "Exit Calnolio?",
				"Calnolio", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[ 0 ] );

		if ( n == 2 )
			return;
		else if ( n == 1 )
			setVisible( false );
		else if ( n == 0 )
			Calnolio.exit();
	}
	public static JPanel getCenterPanel(){
		return centerPanel;
	}
}
