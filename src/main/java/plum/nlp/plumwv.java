/*
 * Keeps a sparse bag of word counts keyed by dictionary index, with every string lookup lowercased
 * and trimmed first so that differently cased or padded forms share one count. Text becomes counts
 * by tokenizing into punctuation-free words and then incrementing one per token through the
 * dictionary. Counts can be read per word, per index, as a dense array, or as totals, and can be
 * merged from another vector or moved onto a new dictionary.
 */
package plum.nlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class plumwv {

	static boolean KILL_PUNCTUATION=true;
	
	String name="";
	
	/**
	 * Both increment and getCount(String) pass words through here, so "The " and "the" resolve to
	 * the same index.
	 */
	public static String mungeword(String w){
		boolean ALL_LOWERCASE=true;
		boolean TRIM=true;
		
		if (ALL_LOWERCASE) w=w.toLowerCase();
		if (TRIM) w=w.trim();
		return w;
	}
	
	public void setName(String s){
		name=s;
	}
	public String getName(){
		return name;
	}
	
	/**
	 * An index with no entry reads as zero in getCount, and the key set is what getWordIndexes
	 * hands out.
	 */
	HashMap<Integer,Double> counts = new HashMap();
	public Dictionary dictionary=new Dictionary();
		
	public plumwv(){
		
	}	
	public plumwv(Dictionary dictionary){
		this();
		this.dictionary=dictionary;
	}
	
	Set<Integer> getWordIndexes(){
		return counts.keySet();
	}
	
	public Dictionary getDictionary(){
		return dictionary;
	}
	
	/**
	 * Dense view sized to the dictionary, so every index with no entry appears as 0.
	 */
	public double [] getCounts(){
		double [] d=new double[dictionary.size()];
		for (int i=0; i<dictionary.size(); i++){
			d[i]=getCount(i);
		}
		return d;
	}

	//merge the word counts from other into ourselves
	public void merge(plumwv other){
		
		// Counts move by word string rather than by index, so the other vector's words are
		// re-mapped through this dictionary; any word that maps to a negative index here is
		// dropped by increment.
		for (String word:Arrays.asList(other.dictionary.getWords())){
			double othercount = other.getCount(word);
			if (othercount>0) increment(word,othercount);
		}
	}
	
	public void incrementidx(int idx, double amount){
		counts.put(idx,getCount(idx)+amount);
	}
	
	public void increment(String word,double amount){
		word=mungeword(word);
		//words not in the dictionary are skipped
		int idx=dictionary.word2idx(word);
		if (idx>=0) incrementidx(idx,amount);
	}
	
	public void increment(String word){
		increment(word,1.0f);
	}
	
	public double getTotal(){
		double total=0;
		for (double d:counts.values()){
			total+=d;
		}
		return total;
	}
	
	public double getCount(String word){
		word=mungeword(word);
		return getCount(dictionary.word2idx(word));
	}
		
	public double getCount(int index){
		if (counts.containsKey(index)){
			return counts.get(index);
		}
		else return 0.0f;
	}
	

	interface wordfilter {
		public boolean accept(String word);
	}

	public static wordfilter ALLPASS= new wordfilter(){
		public boolean accept(String word) { return true; }
	};
	
	//this function accepts a filter that is used to determine whether to pass the total of a word on to the total or not
	public double accumulate(wordfilter filter){
		double total=0.0f;
		for (String word: dictionary.getWords()){
			if (!filter.accept(word)) continue;
			total+=getCount(word);
		}
		
		return total;
	}

	public static List<String> tokenize(String s){
		
		// Strips the listed punctuation anywhere in the string, so "(and" becomes "and" and
		// "oswin)." becomes "oswin", while hyphens and apostrophes stay.
		if (KILL_PUNCTUATION) s=s.replaceAll("[.,;\\\":!\\[\\]\\(\\)]*","");
		// Leading whitespace yields an empty first piece, which the length check below discards.
		String [] ssplit=s.split("[\\s]+");
		ArrayList<String> lst=new ArrayList();
		for (String word:Arrays.asList(ssplit)){
			word=word.trim();
			if (word.length()>0)
			lst.add(word);
		}
		
		return lst;
	}
	
	
	public static plumwv count_unigram(List<String> tokenized,Dictionary dictionary){
		plumwv wv=null;
		if (dictionary==null){
			wv=new plumwv();
		}
		else {
			wv=new plumwv(dictionary);
		}
		for (String word:tokenized){
			wv.increment(word);
		}
		
		return wv;
	}
	public static plumwv count_unigram(String s,Dictionary dictionary){
		return count_unigram(tokenize(s),dictionary);
	}
	
		
	public static void main(String [] args){
		plumwv wv=plumwv.count_unigram("a man a plan a tobias a panama and a fenwick (and possibly a oswin).",null);
		System.out.println("dictionary: "+wv.dictionary.w2idx);
		System.out.println("counts : "+wv.counts);
		System.out.println("total: "+wv.accumulate(ALLPASS));
	}

	//when done with a dictionary, xfer all WV's to a new one
	//if you want this in a model you'll have to go retrain.
	public void xferdictionary(Dictionary d){
		// The old dictionary must stay in place while getCount(w) runs, so counts and dictionary
		// are swapped only after the copy; words absent from d are lost.
		plumwv organ_donor=new plumwv(d);
		for (String w:d.getWordSet()){
			double count = this.getCount(w);
			if (count>0) {
				organ_donor.increment(w,this.getCount(w));
			}
		}
		
		counts=organ_donor.counts;
		this.dictionary=d;
	}
	
	public String toStringNicely(){
		StringBuffer sb=new StringBuffer();
		for (Integer word : counts.keySet()){
			double count = counts.get(word);
			sb.append(dictionary.idx2word(word)+": "+count+",  ");
		}
		return sb.toString();
	}
	
	}
