package calnolio.view.swing;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import calnolio.model.NotebookListener;
import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;

/**
 * This class shows the notebook notes in a table.
 */
public class TabularView extends JXTable implements NotebookListener{
	private CalnolioTableModel model;
	private NotebookObject notebook;
	private List<NoteCellEditor> noteEditors;
	private List<TagCellEditor> tagEditors;
	private FilterPipeline filters;
	/**
	 * A one-element array so setNoteFilter can reach the NoteFilter after it is placed in the
	 * pipeline.
	 */
	private Filter[] filterArray;

	// =================================================================
	// ===============================[ Constructor ]===================
	// =================================================================

	public TabularView(NotebookObject notebook){
		this.notebook = notebook;
		noteEditors = new ArrayList<NoteCellEditor>();
		tagEditors = new ArrayList<TagCellEditor>();

		filterArray = new Filter[1];
		initialize();
	}

	/**
	 * Initialize and make sure this tabular view has created all the
	 *  column headers and is otherwise properly set up for use.
	 */
	public void initialize() {
		// Each call registers this view again and appends more editors to the lists.
		notebook.addNotebookListener(this);
		List<String> columnNames = new ArrayList<String>();
		columnNames.add("Text");
		columnNames.add("Tags");
		columnNames.add("Creation Time");
		columnNames.add("Reminder Time");
		List<Object[]> data = new ArrayList<Object[]>();
		// Index i in data, notes, noteEditors and tagEditors refers to the same note, in getNotes
		// order.
		List<NoteObject> notes = new ArrayList<NoteObject>();
		for (NoteObject n : notebook.getNotes()){
			// One cell per column: the tags cell starts empty, and so does the reminder cell of a
			// note without a reminder.
			if (n.getReminderTime() == null)
				data.add(new Object[]{n.getText(),"",
						DateFormat.getDateTimeInstance().format(n.getCreationTime().getTime()),""});
			else
				data.add(new Object[]{n.getText(),"",
						DateFormat.getDateTimeInstance().format(n.getCreationTime().getTime()),
						DateFormat.getDateTimeInstance().format(n.getReminderTime().getTime())});
			notes.add(n);
			noteEditors.add(new NoteCellEditor(n));
			tagEditors.add(new TagCellEditor(n));
		}
		model = new CalnolioTableModel(data, columnNames, notes);
		setModel(model);

		filterArray[0] = new NoteFilter();
		filters = new FilterPipeline(filterArray);
		this.setFilters(filters);
	}

	public NotebookObject getNotebook() {
		return notebook;
	}

	/**
	 * Returns the row's text field editor for the text and tags columns.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		// The view row and column are turned into the model's: the row's place in the editor lists
		// is that of its note, and a hidden or moved column keeps its model index.
		if (convertColumnIndexToModel(column) == 0)
			return noteEditors.get(convertRowIndexToModel(row));
		else if (convertColumnIndexToModel(column) == 1)
			return tagEditors.get(convertRowIndexToModel(row));
		else
			return super.getCellEditor(row, column);
	}

	// =================================================================
	// ==================================[ Notebook listener ]==========
	// =================================================================

	@Override
	public void noteAdded(NoteObject n) {
		if (n.getReminderTime() == null)
			model.addData(new Object[]{n.getText(),"",
					DateFormat.getDateTimeInstance().format(n.getCreationTime().getTime()),""}, n);
		else
			model.addData(new Object[]{n.getText(),"",
				DateFormat.getDateTimeInstance().format(n.getCreationTime().getTime()),
				DateFormat.getDateTimeInstance().format(n.getReminderTime().getTime())}, n);
		noteEditors.add(new NoteCellEditor(n));
		tagEditors.add(new TagCellEditor(n));
	}

	@Override
	public void noteDeleted(NoteObject n) {
		// Both indexOf calls run before removeData, so both give the position the note had in the
		// editor lists.
		noteEditors.remove(model.getNotes().indexOf(n));
		tagEditors.remove(model.getNotes().indexOf(n));
		model.removeData(n);
	}

	@Override
	public void noteMinimized(NoteObject n) {}

	@Override
	public void noteMoved(NoteObject n) {}

	@Override
	public void noteResized(NoteObject n) {}

	@Override
	public void titleChanged(String title) {}

	@Override
	public void notebookChanged() {}

	// =================================================================
	// ================================[ Tabular Cell Editors ]=========
	// =================================================================

	private class NoteCellEditor extends DefaultCellEditor {
		public NoteCellEditor(NoteObject n) {
			// The editor shares the note's Document, so typing changes the note text directly.
			super(new JTextField());
			((JTextField)editorComponent).setDocument(n.getDocument());
		}
	}

	private class TagCellEditor extends DefaultCellEditor {
		private NoteObject note;
		public TagCellEditor(NoteObject n) {
			super(new JTextField());
			note = n;
			this.addCellEditorListener(new CellEditorListener() {
				@Override
				public void editingStopped(ChangeEvent e) {
					String text = ((JTextField)editorComponent).getText();
					
					if (!text.equals("")) {
						text.split(" ");
					}
				}

				@Override
				public void editingCanceled(ChangeEvent e) {}

			});
		}
	}

	// =================================================================
	// ====================================[ Filtering ]================
	// =================================================================

	/**
	 * Change the Set of notes that are being filtered on for displaying
	 *  appropriate content to a topic.
	 * @param notes Set of NoteObject to filter on
	 */
	public void setNoteFilter(Set<NoteObject> notes) {
		((NoteFilter)filterArray[0]).setFilterNotes(notes);
	}

	/**
	 * Class to filter on in this tabular view.
	 */
	private class NoteFilter extends Filter {
		private ArrayList<Integer> toPrevious;
		private Set<NoteObject> notes;

		public NoteFilter() {}

		public NoteFilter(Set<NoteObject> notes) {
			this.notes = notes;
		}

		/**
		 * refresh re-runs the filter; a null set shows every row.
		 */
		protected void setFilterNotes(Set<NoteObject> notes) {
			this.notes = notes;
			refresh();
		}

		/**
		 * Runs after reset. Each passing input row is appended to toPrevious and given its view
		 * position in fromPrevious; failing rows keep -1. For example, with rows 0 to 3 where only
		 * 1 and 3 pass, the result is toPrevious [1,3] and fromPrevious [-1,0,-1,1].
		 */
		@Override
		protected void filter() {
			int inputSize = getInputSize();
			int current = 0;
			for (int i = 0; i < inputSize; i++) {
				if (test(i)) {
					toPrevious.add(new Integer(i));
					fromPrevious[i] = current++;
				}
			}
		}

		/**
		 * Implements the filtering. A row is shown if its note is contained
		 *  in the Set, or if no Set has been given.
		 */
		protected boolean test(int row) {
			if (notes == null)
				return true;
			else
				return notes.contains(model.getNoteAt(row));
		}

		public int getSize() {
			return toPrevious.size();
		}

		/**
		 * Creates the list before the first reset or filter uses it.
		 */
		protected void init() {
			toPrevious = new ArrayList<Integer>();
		}

		/**
		 * View rows past the kept count map to -1.
		 */
		protected int mapTowardModel(int row) {
			if (row >= toPrevious.size())
				return -1;
			else
				return toPrevious.get(row).intValue();
		}

		protected void reset() {
			toPrevious.clear();
			int inputSize = getInputSize();
			fromPrevious = new int[inputSize];
			for (int i = 0; i < inputSize; i++)
				fromPrevious[i] = -1;
		}
	}
}
