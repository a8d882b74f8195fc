package calnolio.view.swing;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import calnolio.model.RDF.NoteObject;

/**
 * Table model of TabularView: row i holds the cell values data[i] of the note notes[i]. Rows are
 * added and removed together with their note, and each change fires its own row event.
 */
public class CalnolioTableModel extends AbstractTableModel {
	private List<Object[]> data;
	private List<String> columnNames;
	private List<NoteObject> notes;

	public CalnolioTableModel(List<Object[]> data, List<String> columnNames, List<NoteObject> notes) {
		this.data = data;
		this.columnNames = columnNames;
		this.notes = notes;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	public Object getValueAt(int row, int column) {
		return data.get(row)[column];
	}

	/**
	 * TabularView has editors for the text and tags columns (0 and 1) only.
	 */
	public boolean isCellEditable(int row, int column) {
		return column < 2;
	}

	public void setValueAt(Object value, int row, int column) {
		data.get(row)[column] = value;
		fireTableCellUpdated(row, column);
	}

	public void addData(Object[] values, NoteObject note) {
		data.add(values);
		notes.add(note);
		fireTableRowsInserted(data.size() - 1, data.size() - 1);
	}

	/**
	 * A note that is not in the table changes nothing.
	 */
	public void removeData(NoteObject note) {
		int row = notes.indexOf(note);
		if (row < 0)
			return;
		data.remove(row);
		notes.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public List<NoteObject> getNotes() {
		return notes;
	}

	public NoteObject getNoteAt(int row) {
		return notes.get(row);
	}
}
