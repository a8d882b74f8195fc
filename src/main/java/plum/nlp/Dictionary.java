package plum.nlp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Maps words to dense indexes 0..size()-1 and back. The dictionary is open: a word not yet in it
 * gets the next index.
 */
public class Dictionary {

	public HashMap<String,Integer> w2idx = new HashMap<String,Integer>();
	List<String> idx2w = new ArrayList<String>();

	public Dictionary() {
	}

	public int size() {
		return idx2w.size();
	}

	/**
	 * Index of word, adding it when new; -1 for null, which cannot be added.
	 */
	public int word2idx(String word) {
		if (word == null) return -1;
		Integer idx = w2idx.get(word);
		if (idx == null) {
			idx = idx2w.size();
			w2idx.put(word, idx);
			idx2w.add(word);
		}
		return idx;
	}

	/**
	 * The word at idx, or null when idx is outside 0..size()-1.
	 */
	public String idx2word(int idx) {
		if (idx < 0 || idx >= idx2w.size()) return null;
		return idx2w.get(idx);
	}

	/**
	 * The words in index order; a copy.
	 */
	public String[] getWords() {
		return idx2w.toArray(new String[0]);
	}

	public Set<String> getWordSet() {
		return w2idx.keySet();
	}
}
