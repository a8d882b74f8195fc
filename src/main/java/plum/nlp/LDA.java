/*
 * Fits a latent Dirichlet allocation topic model to an array of plumwv documents by Gibbs
 * sampling. The constructor keeps the documents and caches each document's total word count, which
 * the sampler uses in the document-topic term. A run starts from makeRandomZ; each iteration then
 * counts topic assignments from the previous sweep's z, draws a new topic for every word instance
 * into a makeCleanZ structure, and swaps that in. gibbs_sample turns counts summed over all
 * iterations into one plumwv per topic, while gibbs_sample_convergence returns each iteration's
 * topic-word count table instead.
 */
package plum.nlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LDA {

	/**
	 * Every word-index table is sized from docs[0].dictionary.size(), so each document's word
	 * indexes must fall below that size.
	 */
	plumwv[] docs = null;
	/**
	 * Alpha smooths the document-topic term and Beta the topic-word term; being static, they are
	 * shared by all instances and overwritten by each constructor call.
	 */
	public static double Alpha = 0.001;
	public static double Beta = 0.001;
	
	
	
	/**
	 * Gates only the print helpers below; the "Gibbs Iter" and start lines use System.out directly
	 * and always print.
	 */
	boolean DEBUG_OUT = false;
	public void print(String s) {
		if (DEBUG_OUT) System.out.print(s);
	}
	public void println(String s) {
		if (DEBUG_OUT) System.out.println(s);
	}
	public void println() {
		if (DEBUG_OUT) System.out.println("");
	}
	
	/**
	 * The array is stored as given rather than copied, and the per-document totals are cached
	 * right away, so the documents should not change size afterwards.
	 */
	public LDA(plumwv[] documents, double alpha, double beta) {
		this.docs = documents;
		compute_allword_totals();
		Alpha = alpha;
		Beta = beta;
	}
	
	void compute_allword_totals() {
		doc_allword_totals = new double[docs.length];
		for(int d = 0; d < docs.length;d++) {
			doc_allword_totals[d] = docs[d].getTotal();
			println("Document "+d+" ("+docs[d].getName()+") : "+doc_allword_totals[d]);
		}
	}
	
	/**
	 * Builds one map per document from word index to an array with one slot per occurrence; counts
	 * are rounded, so 2.6 gives 3 slots and 0.4 gives an empty array. Each slot gets
	 * floor(T*random()), which lies in 0..T-1 because random() is below 1.
	 */
	public ArrayList<HashMap<Integer, int[]>> makeRandomZ(int T) {
		ArrayList<HashMap<Integer, int[]>> z  = new ArrayList<HashMap<Integer, int[]>>();
		for(int d = 0; d < docs.length;d++) {
			z.add(new HashMap<Integer, int[]>());
			for(int word_idx : docs[d].getWordIndexes()) {
				int nWi = (int) Math.round(docs[d].getCount(word_idx));
				int[] zwi = new int[nWi];
				for(int i = 0; i < nWi; i++) {
					zwi[i] = (int) Math.floor(T*Math.random());
					assert(zwi[i] < T) : "Something went wrong here.";
				}
				z.get(d).put(word_idx, zwi);
			}
		}
		return z;
	}
	/**
	 * Same shape as makeRandomZ, but every slot holds -1, marking it as not yet sampled; a sweep
	 * overwrites every slot before the result is used.
	 */
	public ArrayList<HashMap<Integer, int[]>> makeCleanZ(int T) {
		ArrayList<HashMap<Integer, int[]>> z  = new ArrayList<HashMap<Integer, int[]>>();
		for(int d = 0; d < docs.length;d++) {
			z.add(new HashMap<Integer, int[]>());
			for(int word_idx : docs[d].getWordIndexes()) {
				int nWi = (int) Math.round(docs[d].getCount(word_idx));
				int[] zwi = new int[nWi];
				Arrays.fill(zwi, -1);
				z.get(d).put(word_idx, zwi);
			}
		}
		return z;
	}
	/**
	 * Copies every array element by element; it loops over docs.length, so src must hold at least
	 * that many documents.
	 */
	public ArrayList<HashMap<Integer, int[]>> zcopy(ArrayList<HashMap<Integer, int[]>> src) {
		ArrayList<HashMap<Integer, int[]>> z  = new ArrayList<HashMap<Integer, int[]>>();
		for(int d = 0; d < docs.length;d++) {
			z.add(new HashMap<Integer, int[]>());
			for(int word_idx : src.get(d).keySet()) {
				int nWi = src.get(d).get(word_idx).length;
				int[] zwi = new int[nWi];
				for(int i = 0; i < nWi; i++) {
					zwi[i] = src.get(d).get(word_idx)[i];
				}
				z.get(d).put(word_idx, zwi);
			}
		}
		return z;
	}
	// draws an index from the discrete distribution p
	public int sample(double[] p) {
		// Walks the cumulative sum until it passes the draw: for p={0.2,0.5,0.3} and draw 0.6,
		// cump goes 0.2 then 0.7, so index 1 is returned. If rounding leaves the sum just below
		// the draw, the last index is returned.
		double draw = Math.random();
		double cump = 0;
		for(int j = 0; j < p.length; j++) {
			cump += p[j];
			if (draw < cump) return j;
		}
		return p.length-1;
	}
	
	/**
	 * Entry d holds docs[d].getTotal(); the sampler uses it minus one as the document length
	 * without the current instance.
	 */
	double[] doc_allword_totals = null;
	/**
	 * With N_ITERS of 0 no counts are gathered, so every returned topic is empty.
	 */
	public plumwv[] gibbs_sample(int N_ITERS, int T) {
		System.out.println("Gibbs sample started with Alpha="+Alpha+" Beta="+Beta);
		
		// Create hashmap for z (topic assignments for each word instance of each document) - d j[wi]
		println("Making a random assignment...");
		ArrayList<HashMap<Integer, int[]>> z = makeRandomZ(T);
		
		// T_j
		int[][] T_j_wi = new int[T][docs[0].dictionary.size()];
		
		// n_j 
		int[] n_j = new int[T];
		// T_j_wi is never reset, so after the loop it holds counts summed over every sweep,
		// starting with the random one.
		for(int iter = 0; iter < N_ITERS; iter++) {
			println("=========================================================");
			println("=========================================================");
			System.out.println("Gibbs Iter "+iter);
			System.out.flush();
			
			// Draws go into znew while counts come only from z, so a draw made in this sweep does
			// not affect other draws in the same sweep.
			ArrayList<HashMap<Integer, int[]>> znew = makeCleanZ(T);
			
			// n_w,i
			int[][] n_wi_j = new int[docs[0].dictionary.size()][T];
			
			// n_j is reused across iterations and must be zeroed; the other two tables are
			// reallocated each sweep.
			Arrays.fill(n_j, 0);
			int[][] n_di_j = new int[docs.length][T];
			
			
			for(int d = 0; d <  docs.length; d++) { // document i
				// uses z from the previous iteration to count conditions
				for(int wordidx : docs[d].getWordIndexes()) { // unique word w_i of doc_i
					int[] instances = z.get(d).get(wordidx);
					int Ninstances = instances.length;
					for(int ii = 0; ii < Ninstances; ii++) {
						int topic_wi_j = instances[ii];
						assert(topic_wi_j >= 0 && topic_wi_j < T) : "Invalid topic "+topic_wi_j+" for instance "+ii+" of document "+d;
						// count updates
						n_wi_j[wordidx][topic_wi_j]++;
						n_j[topic_wi_j]++;
						n_di_j[d][topic_wi_j]++;
						T_j_wi[topic_wi_j][wordidx]++;
					}
				}
			}
			
			if (DEBUG_OUT) {
				print_counts(n_wi_j, n_j, n_di_j, T);
				printZs(iter, z);
			}
			
			int W =  docs[0].dictionary.size(); // number of words in dictionary
			for(int d = 0; d <  docs.length; d++) { // document i
				println("Z assignment document "+d);
				// redo each assignment for each word
				for(int wordidx : docs[d].getWordIndexes()) { // unique word w_i of doc_i
					int[] i2z = z.get(d).get(wordidx);
					int[] newi2z = znew.get(d).get(wordidx);
					int Ninstances = i2z.length;
					for(int ii = 0; ii < Ninstances; ii++) {
						// conditioning happens here
						double logp[] = new double[T];
						double lptotal = 0;
						for(int j = 0; j < T; j++) {
							// Removes the current instance from its own topic's counts: if it now
							// sits in topic 2 with n_wi_j[w][2]=5, topic 2 sees 4 and every other
							// topic sees its full count.
							int n_wi_j_ = (i2z[ii] == j)? n_wi_j[wordidx][j]-1 : n_wi_j[wordidx][j];
							int n_j_ = (i2z[ii] == j)? n_j[j]-1 : n_j[j];
							int n_di_j_ = (i2z[ii] == j)? n_di_j[d][j]-1 : n_di_j[d][j];
							double n_di_ = doc_allword_totals[d] - 1;
							
							// Weight = (word-in-topic + Beta)/(topic size + W*Beta) *
							// (doc-in-topic + Alpha)/(doc length + T*Alpha). With Beta=0.5, W=4,
							// counts 3 and 10, the first factor is 3.5/12, about 0.29. The second
							// denominator is the same for every j and cancels when normalized.
							logp[j] =   (	(n_wi_j_ + Beta) / (n_j_ + W*Beta)  )		*
										(	(n_di_j_ + Alpha) / (n_di_ + T*Alpha))
										;
							if (DEBUG_OUT) {
								String word_ = docs[d].getDictionary().idx2word(wordidx);
								String docn = docs[d].getName();
								println(	"logP = ((n_wi_j["+word_+"]["+j+"]= "+n_wi_j_+" + Beta="+Beta+")/(n_j["+j+"]="+n_j_+" + W="+W+"*Beta="+Beta+"))" +
											"* ((n_di_j_["+docn+"]["+j+"]="+n_di_j_+" + Alpha="+Alpha+")/(n_di["+docn+"]="+n_di_+" + (T="+T+")*(Alpha="+Alpha+")))" +
											" ="+logp[j]+"(d: "+d+" word "+word_+" + instance: "+ii+")"
										);
							}
							lptotal += logp[j];
						}
						// The array holds plain weights, not logarithms; dividing by their sum
						// makes them a distribution summing to 1 for sample.
						for(int j = 0; j < T; j++) { logp[j]/=lptotal; }
						// resample assignments (p^(i)_j) from our computed topic assignment probability distribution
						// store that
						int newtopic = sample(logp);
						if (DEBUG_OUT) {
							println("");
							print("p:  ");for(int jj = 0; jj < T; jj++) {
								print("["+jj+"]: "+logp[jj]+"; ");
							}
							println("");
							println("SAMPLED "+newtopic+" (was "+i2z[ii]+") "+
									"for d["+d+"] "+docs[d].getDictionary().idx2word(wordidx)
									+" i: "+ii);
						}
							
						// put our assignment in the new zs
						newi2z[ii] = newtopic;
					}
					znew.get(d).put(wordidx, newi2z);
				}
			}
			// The next sweep counts from these new draws.
			z = znew;
		}
		// Passing N_ITERS divides the summed counts, giving the mean count per sweep.
		return compileTsfromStationary(T_j_wi, N_ITERS, T);
	}
	
	/**
	 * Builds topic vectors from one assignment; every slot must be in 0..T-1, since a -1 left from
	 * makeCleanZ would index outside phis.
	 */
	public plumwv[] compileZs(ArrayList<HashMap<Integer, int[]>> z, int T) {
		int D = docs.length;
		plumwv[] phis = new plumwv[T];
		for(int j = 0; j < T; j++) {
			phis[j] = new plumwv(docs[0].dictionary);
		}
		
		for(int d = 0; d < D; d++) {
			for(int wordidx : z.get(d).keySet()) {
				int[] assignment = z.get(d).get(wordidx);
				for(int ii = 0; ii < assignment.length; ii++) {
					int zi = assignment[ii];
					phis[zi].incrementidx(wordidx, 1.0);
				}
			}
		}
		for(int j = 0; j < T; j++) {
			System.out.println("topic "+j+" has "+phis[j].getTotal()+" words");
		}
		return phis;
	}
	/**
	 * Averages summed counts: a word counted 3, 4 and 5 times in topic j over 3 iterations gets
	 * 12/3 = 4.0. Zero counts are skipped, so absent words are never incremented.
	 */
	public plumwv[] compileTsfromStationary(int[][] T_j_wi, int iters, int T) {
		plumwv[] phis = new plumwv[T];
		for(int j = 0; j < T; j++) {
			phis[j] = new plumwv(docs[0].dictionary);
		}
		for(int j = 0; j < T; j++) {
			for(int wi = 0; wi < T_j_wi[j].length; wi++) {
				if (T_j_wi[j][wi] > 0) {
					phis[j].incrementidx(wi, ((double) T_j_wi[j][wi])/iters);
				}
			}
		}
		return phis;
	}
	
	
	/**
	 * Goes through the debug helpers, so it prints nothing unless DEBUG_OUT is set; each
	 * assignment lands on its own line.
	 */
	public void printZs(int iter, ArrayList<HashMap<Integer, int[]>> z) {
		println("Assignments <"+iter+">:");
		for(int d = 0; d < docs.length;d++) {
			println("Doc "+docs[d].getName()+":");
			for(int wordidx : docs[d].getWordIndexes()) { // unique word w_i of doc_i
				print(docs[d].dictionary.idx2word(wordidx)+" ["+docs[d].getCount(wordidx)+"] :");
				for(int ii = 0; ii < z.get(d).get(wordidx).length; ii++) {
					println(""+z.get(d).get(wordidx)[ii]+",");
				}
			}
		}
	}
	
	/**
	 * Prints the three count tables, word rows labeled from docs[0]'s dictionary; output appears
	 * only when DEBUG_OUT is set.
	 */
	public void print_counts(int[][] n_wi_j, int[] n_j, int[][] n_di_j, int T) {
		
		println("====--------------------------------------------------");
		
		println("n_wi_j: number of each w_i per topic :::::::::::::");
		for(int wi = 0; wi < n_wi_j.length; wi++) {
			String word = docs[0].getDictionary().idx2word(wi);
			print(word+":  ");
			for(int j = 0; j < T; j++) {
				print(n_wi_j[wi][j]+", ");
			}
			println();
		}
		println();
		println("n_j : total # of words in each topic :::::::::");
		for(int j = 0; j < T; j++) {
			println("topic "+j+": "+n_j[j]);
		}
		println();
		println("n_di_j : total # of words in each topic in each d_i :::::::::");
		for(int di = 0; di < n_di_j.length; di++) {
			print("doc "+di+": ");
			for(int j = 0; j < T; j++) {
				print(n_di_j[di][j]+", ");
			}
			println();
		}
		println();
	}
	
	
	
	/**
	 * Runs the same sweep as gibbs_sample but keeps a topic-major count table per iteration,
	 * returned as [iter][topic][word] with raw integer counts.
	 */
	public int[][][] gibbs_sample_convergence(int N_ITERS, int T) {
		System.out.println("Gibbs sample started with Alpha="+Alpha+" Beta="+Beta);
		
		// Create hashmap for z (topic assignments for each word instance of each document) - d j[wi]
		println("Making a random assignment...");
		ArrayList<HashMap<Integer, int[]>> z = makeRandomZ(T);
		
		// T_j
		int[][] T_j_wi = new int[T][docs[0].dictionary.size()];
		
		// track convergence of topic word distributions
		int[][][] T_dist_iter_j = new int[N_ITERS][][];
		
		// n_j 
		int[] n_j = new int[T];
		for(int iter = 0; iter < N_ITERS; iter++) {
			println("=========================================================");
			println("=========================================================");
			System.out.println("Gibbs Iter "+iter);
			System.out.flush();
			
			ArrayList<HashMap<Integer, int[]>> znew = makeCleanZ(T);
			
			// n_w,i
			int[][] n_j_wi = new int[T][docs[0].dictionary.size()];
			
			Arrays.fill(n_j, 0);
			int[][] n_di_j = new int[docs.length][T];
			
			
			for(int d = 0; d <  docs.length; d++) { // document i
				// uses z from the previous iteration to count conditions
				for(int wordidx : docs[d].getWordIndexes()) { // unique word w_i of doc_i
					int[] instances = z.get(d).get(wordidx);
					int Ninstances = instances.length;
					for(int ii = 0; ii < Ninstances; ii++) {
						int topic_wi_j = instances[ii];
						assert(topic_wi_j >= 0 && topic_wi_j < T) : "Invalid topic "+topic_wi_j+" for instance "+ii+" of document "+d;
						// count updates
						n_j_wi[topic_wi_j][wordidx]++;
						n_j[topic_wi_j]++;
						n_di_j[d][topic_wi_j]++;
						T_j_wi[topic_wi_j][wordidx]++;
					}
				}
			}
			
			if (DEBUG_OUT) {
				printZs(iter, z);
			}
			
			int W =  docs[0].dictionary.size(); // number of words in dictionary
			for(int d = 0; d <  docs.length; d++) { // document i
				println("Z assignment document "+d);
				// redo each assignment for each word
				for(int wordidx : docs[d].getWordIndexes()) { // unique word w_i of doc_i
					int[] i2z = z.get(d).get(wordidx);
					int[] newi2z = znew.get(d).get(wordidx);
					int Ninstances = i2z.length;
					for(int ii = 0; ii < Ninstances; ii++) {
						// conditioning happens here
						double logp[] = new double[T];
						double lptotal = 0;
						for(int j = 0; j < T; j++) {
							int n_wi_j_ = (i2z[ii] == j)? n_j_wi[j][wordidx]-1 : n_j_wi[j][wordidx];
							int n_j_ = (i2z[ii] == j)? n_j[j]-1 : n_j[j];
							int n_di_j_ = (i2z[ii] == j)? n_di_j[d][j]-1 : n_di_j[d][j];
							double n_di_ = doc_allword_totals[d] - 1;
							
							logp[j] =   (	(n_wi_j_ + Beta) / (n_j_ + W*Beta)  )		*
										(	(n_di_j_ + Alpha) / (n_di_ + T*Alpha))
										;
							if (DEBUG_OUT) {
								String word_ = docs[d].getDictionary().idx2word(wordidx);
								String docn = docs[d].getName();
								println(	"logP = ((n_wi_j["+word_+"]["+j+"]= "+n_wi_j_+" + Beta="+Beta+")/(n_j["+j+"]="+n_j_+" + W="+W+"*Beta="+Beta+"))" +
											"* ((n_di_j_["+docn+"]["+j+"]="+n_di_j_+" + Alpha="+Alpha+")/(n_di["+docn+"]="+n_di_+" + (T="+T+")*(Alpha="+Alpha+")))" +
											" ="+logp[j]+"(d: "+d+" word "+word_+" + instance: "+ii+")"
										);
							}
							lptotal += logp[j];
						}
						for(int j = 0; j < T; j++) { logp[j]/=lptotal; }
						// resample assignments (p^(i)_j) from our computed topic assignment probability distribution
						// store that
						int newtopic = sample(logp);
						if (DEBUG_OUT) {
							println("");
							print("p:  ");for(int jj = 0; jj < T; jj++) {
								print("["+jj+"]: "+logp[jj]+"; ");
							}
							println("");
							println("SAMPLED "+newtopic+" (was "+i2z[ii]+") "+
									"for d["+d+"] "+docs[d].getDictionary().idx2word(wordidx)
									+" i: "+ii);
						}
							
						// put our assignment in the new zs
						newi2z[ii] = newtopic;
					}
					znew.get(d).put(wordidx, newi2z);
				}
			}
			z = znew;
			
			// Keeping the reference is safe because n_j_wi is allocated anew each iteration; it
			// reflects the assignments that entered this sweep, not the draws just made.
			T_dist_iter_j[iter] = n_j_wi;
		}
		return T_dist_iter_j;
	}
	
	
	/**
	 * Returns the same array given to the constructor.
	 */
	public plumwv[] getDocs() {
		return docs; 
	}
	
}
