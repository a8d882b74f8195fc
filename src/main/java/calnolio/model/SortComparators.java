package calnolio.model;

import java.util.Comparator;
import java.util.Date;

import calnolio.model.RDF.NoteObject;
import calnolio.model.RDF.NotebookObject;

import org.jdesktop.swingx.calendar.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Contains a NoteComparator base class which allows us to easily define sorting
 * strategies, and concrete implementations of sort strategies.
 */
public class SortComparators {
	
	/**
	 * Subclasses define the sort order and a grouping key. Two notes with equal keys count as one
	 * group.
	 */
	public static abstract class NoteComparator implements Comparator<NoteObject> {
		int ascending;
		
		public static final int ASCENDING = 1, DESCENDING = -1;

		/**
		 * @param isAscending True iff notes should be sorted in ascending order.
		 */
		public NoteComparator(boolean isAscending){
			// Stored as 1 or -1 so it can be used as a multiplier.
			ascending = isAscending ? ASCENDING : DESCENDING;
		}
		
		public abstract Comparable primarySortGrouping(NoteObject obj);

		public String primarySortString(NoteObject obj) {
			return primarySortGrouping(obj).toString();
		}
		
		public boolean primarySortGroupable(NoteObject obj1, NoteObject obj2) {
			if(primarySortGrouping(obj1).compareTo(primarySortGrouping(obj2)) == 0)
				return true;
			else
				return false;
		}
	}
	
	public static class NoteContentsAlphabeticalComparator extends NoteComparator {
		
		/**
		 * @param isAscending True iff notes should be sorted in ascending order.
		 */
		public NoteContentsAlphabeticalComparator(boolean isAscending) {
			super(isAscending);
		}
		
		@Override
		public int compare(NoteObject first, NoteObject second) {
			return ascending * first.getText().compareTo(second.getText());
		}
		
		@Override
		public Comparable primarySortGrouping(NoteObject obj) {
			// Groups by first character, case-sensitive. Null or empty text is grouped under ' '.
			String text = obj.getText();
			if (text == null || text.length() == 0)
				return ' ';
			else
				return text.charAt(0);
		}
	}
	
	public static class CreationTimeComparator extends NoteComparator {

		/**
		 * @param isAscending True iff notes should be sorted in ascending order.
		 */
		public CreationTimeComparator(boolean isAscending) {
			super(isAscending);
		}
		
		@Override
		public int compare(NoteObject first, NoteObject second) {
			// When ascending is 1, an earlier note returns -1 and the oldest comes first. When
			// ascending is -1 the signs flip.
			if (first.getCreationTime().before(second.getCreationTime()))
				return ascending * DESCENDING;
			else if (
					first.getCreationTime().after(second.getCreationTime())) 
				return ascending * ASCENDING;
			else
				return 0;
		}
		
		@Override
		public Date primarySortGrouping(NoteObject obj) {
			// Notes created on the same day share the same start-of-day key.
			return DateUtils.startOfDay(obj.getCreationTime().getTime());
		}
		
		@Override
		public String  primarySortString(NoteObject obj) {
			// The label has no year, for example "3/5". Days in different years share a label but
			// stay in separate groups.
			return 
			new DateTime(
					primarySortGrouping(obj)).toString(
							DateTimeFormat.forPattern("M/d"));
		}
	}
	
	public static class ListOrderComparator extends NoteComparator {

		NotebookObject notebook;
		
		/**
		 * @param isAscending True iff notes should be sorted in ascending order.
		 */
		public ListOrderComparator(NotebookObject notebook, boolean isAscending) {
			super(isAscending);
			this.notebook = notebook;
		}
		
		@Override
		public int compare(NoteObject first, NoteObject second) {
			// Orders by the notes' positions in this notebook's list.
			return ascending * (notebook.getListPosition(first) - notebook.getListPosition(second));
		}

		@Override
		public Comparable primarySortGrouping(NoteObject obj) {
			// The key is the position itself, so each listed note normally forms its own group.
			return notebook.getListPosition(obj);
		}
	}
}
