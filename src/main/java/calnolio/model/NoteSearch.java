package calnolio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calnolio.model.RDF.NoteObject;
import calnolio.view.CalnolioView;

public class NoteSearch {
	

	
	/**
	 * Case-insensitive substring match over all notes. An empty string matches every note.
	 */
	public static ArrayList<NoteObject> searchByKeyword(String s) {
		ArrayList<NoteObject> results = new ArrayList<NoteObject>();
		List<NoteObject> notes = CalnolioFactory.getInstance().getAllNotes();
		
		for(NoteObject n : notes) {
			if(n.getText().toLowerCase().indexOf(s.toLowerCase()) != -1)
				results.add(n);
		}
		
		return results;
	}
	
	/**
	 * Same match as searchByKeyword, limited to the notebook currently shown.
	 */
	public static ArrayList<NoteObject> searchNotebookByKeyword(String s) {
		ArrayList<NoteObject> results = new ArrayList<NoteObject>();
		List<NoteObject> notes = CalnolioView.getNotebookView().getNotebook().getNotes();
		
		for(NoteObject n : notes) {
			if(n.getText().toLowerCase().indexOf(s.toLowerCase()) != -1)
				results.add(n);
		}
		
		return results;
	}
	
	
	
	/**
	 * Modifies list1 in place and returns it. list1's order and duplicates are kept.
	 */
	public static ArrayList<NoteObject> andSearch(ArrayList<NoteObject> list1, ArrayList<NoteObject> list2) {
		list1.retainAll(list2);
		return list1;
	}
	
	/**
	 * Each criterion must have the form type=value. Without '=', the substring call throws. Only
	 * "keyword" criteria affect the result: a note matching any of them is returned once, as in
	 * noteMeetsCriteria, and none gives an empty list. Other types have their values split on commas, so "tag=a,b" stores
	 * ["a","b"] under "tag".
	 */
	public static ArrayList<NoteObject> searchWithCriteria(List<String> criteria) {
		//the results of the keyword search
		ArrayList<NoteObject> keywordResults = new ArrayList<NoteObject>();
		
		//maps each facet type to its lists of values
		HashMap<String, List<String[]>> facetMap = new HashMap<String, List<String[]>>();
		
		//each criterion has the form type=value
		for(String t : criteria) {
			
			//find the =
			int equal = t.indexOf("=");
			//get the type
			String type = t.substring(0, equal);
			//if it is a keyword search, let it be
			if(type.equals("keyword")) {
				//get the value
				String value = t.substring(equal+1);

				for(NoteObject n : searchByKeyword(value))
					if(!keywordResults.contains(n))
						keywordResults.add(n);

			}
			else{
				//if it is other type, collect its values
				String[] value = t.substring(equal+1).split(",");
				List<String[]> vals;
				if(facetMap.containsKey(type))
					vals = facetMap.get(type);
				else
					vals = new ArrayList<String[]>();
				
				vals.add(value);
				
				facetMap.put(type, vals);
			}
		}
		
		
		
		return keywordResults;
	}
	//true if the note's text contains a keyword from the criteria
	public static boolean noteMeetsCriteria(NoteObject note, List<String> criteria) {
		
		
			//maps each facet type to its lists of values
			HashMap<String, List<String[]>> facetMap = new HashMap<String, List<String[]>>();
			boolean keyword = false;
			boolean facet = false;
			//each criterion has the form type=value
			for(String t : criteria) {
				
				//find the =
				int equal = t.indexOf("=");
				//get the type
				String type = t.substring(0, equal);
				//if it is a keyword search
				if(type.equals("keyword")) {
					//get the value
					String value = t.substring(equal+1);
					
					if(note.getText().toLowerCase().indexOf(value.toLowerCase()) != -1) {
						keyword = true;
						
					}
					
				}
				//if it is another type
				else{
					//parse
					String[] value = t.substring(equal+1).split(",");
					List<String[]> vals;
					//if the vals exist
					if(facetMap.containsKey(type))
						vals = facetMap.get(type);
					else
						vals = new ArrayList<String[]>();
					//add the vals
					vals.add(value);
					//push it back into the hash
					facetMap.put(type, vals);
				}
			}

		return keyword;
	}
}
