package plum.nlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.math.special.Gamma;

public class plumcrp {

	plumwv [] docs=null;
	
	public static double Alpha=0.001, Beta=0.001, Gamma_2  = 0.01;
	
	boolean DEBUG_OUT=false;
	
	/**
	 * Alpha, Beta and Gamma_2 are static, so constructing another instance changes them for all
	 * instances.
	 */
	public plumcrp(plumwv [] documents,double Alpha_,double Beta_, double Gamma_){
		docs=documents;
		compute_allword_totals();
		
		Alpha=Alpha_;
		Beta=Beta_;
		Gamma_2=Gamma_;
	}
	
	//z is a list of zWi's separately for each doc
	//zWi is hashmap from word to list of topic samples.

	double log_crp_prior(int[] n_j,int T){

		int total_words=0;
		// + of sum_j  ((n_j!).. - ( (n_tot +Gamma)...
		double logP=0;
		logP = Gamma.logGamma(Gamma_2);
		
		for (int j=0; j<T; j++){
			if (n_j[j]==0) continue; // an empty topic adds nothing, as an empty table in a CRP
			logP += Math.log(Gamma_2) + Gamma.logGamma(n_j[j]);
			total_words+=n_j[j];
		}
		
		logP -= Gamma.logGamma(total_words+Gamma_2);
		
		return logP;
	}
	
	
	void compute_allword_totals(){
		doc_allword_totals=new double[docs.length];
		for (int d=0; d<docs.length; d++){
			doc_allword_totals[d]=docs[d].getTotal();
			println("Document "+d+" ("+docs[d].getName()+") : "+doc_allword_totals[d]);
		}
	}
	
	/**
	 * Gives each instance of each word a uniform random topic in [0, Width). Fractional counts are
	 * rounded, e.g. 2.6 gives 3 slots.
	 */
	public ArrayList<HashMap<Integer,int []>> makeInitialZ(int Width){
		ArrayList<HashMap<Integer,int []>> z=new ArrayList<HashMap<Integer,int []>>();
		for (int d=0; d<docs.length; d++){
		
			z.add(new HashMap());
			for (int word_idx : docs[d].getWordIndexes()){
				int nWi=(int)Math.round(docs[d].getCount(word_idx));
				int [] zwi=new int[nWi];
				for (int i=0; i<nWi; i++){
					// Math.random() is below 1, so the floor is at most Width-1.
					zwi[i] = (int)Math.floor((Width*Math.random()));
				}
				
				z.get(d).put(word_idx,zwi);
			}
		}
		
		return z;
	}
	
	/**
	 * Same shape as makeInitialZ, but -1 marks every instance as unassigned.
	 */
	public ArrayList<HashMap<Integer,int []>> makeCleanZ(int T){
		ArrayList<HashMap<Integer,int []>> z=new ArrayList<HashMap<Integer,int []>>();
		for (int d=0; d<docs.length; d++){
		
			z.add(new HashMap());
			for (int word_idx : docs[d].getWordIndexes()){
				int nWi=(int)Math.round(docs[d].getCount(word_idx));
				int [] zwi=new int[nWi];
				Arrays.fill(zwi,-1);
				
				z.get(d).put(word_idx,zwi);
			}
		}
		
		return z;
	}
	
	/**
	 * Deep copy, so edits to the result leave src unchanged. src needs at least docs.length
	 * entries.
	 */
	public ArrayList<HashMap<Integer,int []>> zcopy(ArrayList<HashMap<Integer,int []>> src){
		ArrayList<HashMap<Integer,int []>> z=new ArrayList<HashMap<Integer,int []>>();
		for (int d=0; d<docs.length; d++){
		
			z.add(new HashMap());
			for (int word_idx : src.get(d).keySet()){
				int nWi=src.get(d).get(word_idx).length;
				int [] zwi=new int[nWi];
				for (int i=0; i<nWi; i++){
					zwi[i] = src.get(d).get(word_idx)[i];
				}
				
				z.get(d).put(word_idx,zwi);
			}
		}
		
		return z;
	}
	/**
	 * Draws an index with probability p[j], where p is expected to sum to about 1. An empty array
	 * returns -1.
	 */
	public int sample(double [] p){
		double draw = Math.random();
		double cump=0.0f;
		for (int j=0; j<p.length; j++){
			cump+=p[j];
			if (draw<cump){
				return j;
			}
		}
		//rounding left the cumulative total below the draw; take the last option
		return p.length-1;
	}
	
	double [] doc_allword_totals = null;

	final int Tstart = 3;

	public void normLogPMethod1(double T,double [] logp, double [] crp_prior_p){
		double maxlogp=logp[0]+crp_prior_p[0];
		for (int j=0; j<T+1.0; j++){
			logp[j]+=(j==T? crp_prior_p[j] : 0);
			maxlogp=Math.max(maxlogp,logp[j]);
		}
		
		double tot=0.0;
		for (int j=0; j<T+1.0; j++){
			logp[j]=Math.exp(logp[j]-maxlogp);
			tot+=logp[j];
		}
		
		for (int j=0; j<T+1.0; j++){
			logp[j]/=tot;
		}
	}
	
	public void basicMethod(double T,double [] logp, double [] crp_prior_p){
		double totalp=0.0;
		for (int j=0; j<T+1.0; j++){
			logp[j]=Math.exp(logp[j]+crp_prior_p[j]);
			totalp+=logp[j];
		}
		
		for (int j=0; j<T+1.0; j++){
			logp[j]/=totalp;
		}
	}

	/**
	 * Turns log weights into probabilities in place, with entries 0..T summing to 1.
	 */
	public void vkmMethod(double T,double [] logp, double [] crp_prior_p){
		// Subtracting the maximum before exp avoids underflow: logs of -1000 and -1001 would both
		// become 0 and give 0/0, but after shifting they become 1 and e^-1.
		double maxlogp=logp[0]+crp_prior_p[0];
		for (int j=0; j<T+1.0; j++){
			logp[j]+=crp_prior_p[j];
			maxlogp=Math.max(maxlogp,logp[j]);
		}
		
		double totalp=0.0;
		for (int j=0; j<T+1.0; j++){
			logp[j]=Math.exp(logp[j]-maxlogp);
			totalp+=logp[j];
		}
		
		for (int j=0; j<T+1.0; j++){
			logp[j]/=totalp;
		}
	}
	
	public void printPs(int T,double [] logp, double [] crp_prior_p, int newsample){
		System.out.print("Z Transition probabilities: ");
		for (int j=0; j<T+1; j++){
			if (j==T){
				System.out.print("("+logp[j]+")");
			}
			System.out.print(""+logp[j]+", ");
			
		}
		System.out.println();
		System.out.print("CRP priors : ");
		for (int j=0; j<T+1; j++){
			if (j==T){
				System.out.print("("+crp_prior_p[j]+") ");
			}
			System.out.print(""+crp_prior_p[j]+", ");
			
		}
		System.out.println();
		
		System.out.println(" New sample: " +newsample);
	}
	
	/**
	 * Topic count starts at Tstart and changes every iteration to the number of distinct topics
	 * left after renumbering, so arrays sized by T are rebuilt each pass.
	 */
	public plumwv [] gibbs_sample(int N_ITERS){
		
		int T=Tstart; //how many topics to begin with
		System.out.println("Gibbs sample started with Alpha="+Alpha+" Beta="+Beta);
		println("Making a random assignment...");
		
		ArrayList<HashMap<Integer,int []>> z=makeInitialZ(T);
		
		for (int iter=0; iter<N_ITERS; iter++){
			println("=========================================================");
			println("=========================================================");
			System.out.println("CRPGibbs Iter "+iter+"  Topics: "+T);
			System.out.flush();
			
			
			// Only the shape matters here: every slot is overwritten by a sampled topic before the
			// iteration ends.
			ArrayList<HashMap<Integer,int []>> znew=makeInitialZ(1);	
			
			
			//first: compute n_d_ij, n_wi_j, and n_j
			int [][] n_wi_j=new int [docs[0].dictionary.size()][T]; //how many times word w_i is assigned topic j
			int []n_j=new int[T]; // how many total words in each topic j
			int [][] n_di_j=new int [docs.length][T]; //number of words in d[i] that are assigned topic j
			for (int d=0; d<docs.length; d++){
				for (int wordidx : docs[d].getWordIndexes()){
					int [] instances=z.get(d).get(wordidx); //array of indices of word
					
					int Ninstances = instances.length;
					for (int ii=0; ii<Ninstances; ii++){
						int topic_wi_j=instances[ii];
						// Holds only because defragmentZs renumbers topics into 0..T-1 and T is
						// reassigned from its result.
						assert (topic_wi_j>=0 && topic_wi_j<T):
								"Invalid topic "+
								topic_wi_j+" for instance "+ii+" of document "+d+
								"did you forget to update T = "+T;
								
						n_wi_j[wordidx][topic_wi_j]++;
						n_j[topic_wi_j]++;
						n_di_j[d][topic_wi_j]++;
					}
				}
			}
			

			if (DEBUG_OUT) {
				print_counts(n_wi_j,n_j,n_di_j,T);
				printZs(iter,z);
			}
			
			//ok, now we're ready to consider reassigning these.
			//we'll have N=T+1 choices.  In the T+1 case we'll make a new category num T (NOT doNT iterate because a sample can't 
			//contain a sample from a topic it wasn't originally assigned!)
			
			int [] n_j_new=new int[T+1]; //when we sample, we want to pass a new n_j to the prior pick function
			
			int W=docs[0].dictionary.size();
			//for each word...
			//walk around all docs and do the sampling
			for (int d=0; d<docs.length; d++){
				for (int wordidx : docs[d].getWordIndexes()){
					int [] i2z=z.get(d).get(wordidx); 
					int [] newi2z=znew.get(d).get(wordidx); 
					int Ninstances = i2z.length;
					
					for (int ii=0; ii<Ninstances; ii++){
						
						//probability of being assigned to topics 0..T
						double [] logp=new double[T+1];
	
						
						//crp prior. p(<n_j_new>|gamma,T)
						double [] crp_prior_p=new double[T+1]; 
					
						for (int j=0; j<T+1;j++){
							int n_wi_j_=0, n_j_=0, n_di_j_=0;
							double n_di_ = 0.0f;
							
							// Slot T stays zero unless j == T, which models opening a new topic
							// with one word.
							Arrays.fill(n_j_new, 0);
							System.arraycopy(n_j, 0, n_j_new, 0, T);
							//take out the old one.
							n_j_new[i2z[ii]]--;
							//put in the new one
							n_j_new[j]++;
							
							//count the num words in this doc and remove one as only the remaining words
							//can be relied upon to count the number of words assigned to this topic
							n_di_ = doc_allword_totals[d] - 1;// //now that a word is gone, we can look at the remaining assignments
							//for topic j to decide how likely we are to assign this word to j.
							
							
							if (j<T){
								//if this topic (i2z[ii]) is the same as the value we're running through,
								//make sure to exclude the current word from the count total
								
								n_wi_j_=  (i2z[ii]==j? n_wi_j[wordidx][j] - 1 : n_wi_j[wordidx][j]);
								n_j_= (i2z[ii]==j? n_j[j]-1 : n_j[j]) ;
								n_di_j_=  (i2z[ii]==j? n_di_j[d][j]-1 : n_di_j[d][j]  );
							
								
								// Collapsed Gibbs weight: word-in-topic smoothed by Beta times
								// topic-in-document smoothed by Alpha, with the current word
								// excluded from every count.
								logp[j]=(Math.log(
										((n_wi_j_+Beta)/(n_j_+W*Beta))*
										((n_di_j_ + Alpha)/(n_di_+(T+1)*Alpha)))
										);
								// Existing topic: the prior is evaluated over the current T
								// topics.
								crp_prior_p[j]=log_crp_prior(n_j_new,T);
							}
							else {
								//probability of sitting at new table
								logp[j]=(Math.log(((n_wi_j_+Beta)/(n_j_+W*Beta))*((n_di_j_ + Alpha)/(n_di_+(T+1)*Alpha))));
								// New topic: the prior is evaluated over T+1 topics.
								crp_prior_p[j]=log_crp_prior(n_j_new,T+1);
							}
							
								
							if (DEBUG_OUT){
								String word_ = docs[d].getDictionary().idx2word(wordidx);
								String docn=docs[d].getName();
								println(
								"logP = ((" +
								"n_wi_j["+word_+"]["+j+"]= "+n_wi_j_+
								" + Beta="+Beta+")/" +
								
								"(n_j["+j+"]="+n_j_+" + W="+W+"*Beta="+Beta+"))"+			
								"* (" +
								"(n_di_j_["+docn+"]["+j+"]="+n_di_j_+" + Alpha="+Alpha+")" +
								"/(n_di["+docn+"]="+n_di_+" + (T="+T+")*(Alpha="+Alpha+"))" +
								")"+
								" =" +logp[j]+
								"(d: " +d+" word "+word_+" + instance: "+ii+")"
								);
							}
						} // for j =0 to T+1 (compute p for each new option)
	
					//transition probability normalization
						vkmMethod(T,logp,crp_prior_p);

						
						// Returns T when a new topic is drawn; defragmentZs later keeps it and
						// closes any gaps.
						int newtopic=sample(logp);
						if (DEBUG_OUT) {
							println("");
							print("p:  ");
							for (int jj=0; jj<T; jj++) print ("["+jj+"]: "+logp[jj]+"; ");
							println("");
						}
						
						if (DEBUG_OUT) println("SAMPLED "+newtopic+" (was "+i2z[ii]+") "+
								"for d["+d+"] "+docs[d].getDictionary().idx2word(wordidx)+
								" i: "+ii);
	
						newi2z[ii]=newtopic;
					}
					znew.get(d).put(wordidx, newi2z);
				}
			}
			
			// Must run before the next iteration so every topic in znew is below the new T.
			T=defragmentZs(znew);
			
			//get rid of old z and copy new
			z=znew;
			
		}
		
		// Topic numbers in z are already compact, so compileZs can index phis directly.
		return compileZs(z,docs,T);
	}

	
	/**
	 * Renumbers topics in place so the used ones become 0..T-1 in their original order, and
	 * returns T. Example: topics {0,2,3} leave hole 1, so 2 becomes 1, 3 becomes 2, and T is 3.
	 */
	public int defragmentZs(ArrayList<HashMap<Integer,int []>> z){
	
		//topic renumbering:
		//loop over znew, find the non-represented topics (holes) 
		//below the maximum represented
		//for every entry, subtract the hole count that's below it
		//(so if there are 2 holes before 5, 5 becomes 3)
		
		int Jtop=0;
		HashSet<Integer> represented_topics=new HashSet();
		
		//find the highest topic, and which topics are represented
		for (int d=0; d<docs.length; d++){
			for (int wordidx : docs[d].getWordIndexes()){
				int [] instances=z.get(d).get(wordidx); //array of indices of word
				
				int Ninstances = instances.length;
				for (int ii=0; ii<Ninstances; ii++){
					int topic_wi_j=instances[ii];
					if (topic_wi_j>Jtop){
						Jtop=topic_wi_j;
					}
					represented_topics.add(topic_wi_j);
					
				}
			}
		}
		ArrayList<Integer> topic_holes=new ArrayList();
		// Only gaps below the highest topic are holes; topics above Jtop never appear.
		for (int j=0; j<=Jtop;j++){
			if (!represented_topics.contains(j)) topic_holes.add(j);
		}
		int T=Jtop+1-topic_holes.size();
		//if there are no holes we're done.
		if (topic_holes.size()==0) return T;
		
		if (DEBUG_OUT){
			for (int tj=0;tj<topic_holes.size(); tj++){
				System.out.println("topicHOLE : "+topic_holes.get(tj));
			}
		}
		
		for (int d=0; d<docs.length; d++){
			for (int wordidx : docs[d].getWordIndexes()){
				int [] instances=z.get(d).get(wordidx); //array of indices of word
				int Ninstances = instances.length;
				for (int ii=0; ii<Ninstances; ii++){
					int topic_wi_j=instances[ii];
					//count holes before me
					int delta=0;
					for (int tj=0;tj<topic_holes.size(); tj++){
						if (topic_wi_j> topic_holes.get(tj)) {
							delta++;  //if hole<topic, increase adjustment
						}
					}
					// Shifting down by the number of smaller holes keeps the mapping
					// order-preserving and collision-free.
					instances[ii] = topic_wi_j-delta;
				}
				z.get(d).put(wordidx,instances);
			}
		}
		return T;
	}
	
	
	//compile the z assignments into a list of plumwv's 
	public plumwv[] compileZs(ArrayList<HashMap<Integer,int []>> z, plumwv [] docs, int T){
		int D=docs.length;
		plumwv [] phis=new plumwv[T];
		for (int j=0; j<T; j++) phis[j]=new plumwv(docs[0].dictionary);
		
		for (int d=0; d<D; d++){
			//walk the list of words
			for (int wordidx : z.get(d).keySet()){
				//walk the list of zi's for this word in this doc
				int [] assignment = z.get(d).get(wordidx);
				for (int ii=0; ii<assignment.length; ii++){
					int zi = assignment[ii];
					//increment phis[zi][wordidx] by one
					phis[zi].incrementidx(wordidx,1.0);
				}
			}
		}
		
		for (int j=0; j<T;j++){
			System.out.println("topic "+j+" has "+phis[j].getTotal()+" words");
		}
		return phis;
	}
	
	
	public void printZs(int iter,ArrayList<HashMap<Integer,int []>> z){
		println("Assignments <"+iter+">:");
		
		
		for (int d=0; d<docs.length;d++){
			println("Doc "+docs[d].getName()+":");
			
			for (int wordidx : docs[d].getWordIndexes()){
				print(docs[d].dictionary.idx2word(wordidx)+" ["+docs[d].getCount(wordidx)+"] :");
				for (int ii=0; ii<z.get(d).get(wordidx).length; ii++){
					println(""+z.get(d).get(wordidx)[ii]+",");
				}
			}
			
		}
		
	}

	public void print_counts(int [][] n_wi_j, int []n_j, int [][] n_di_j, int T){
		println("====--------------------------------------------------");
		println("n_wi_j: number of each w_i per topic :::::::::::::");
		for (int wi=0; wi<n_wi_j.length; wi++){
			String word=docs[0].getDictionary().idx2word(wi);
			print(word+":  ");
			
			for (int j=0;j<T; j++){
				print(n_wi_j[wi][j]+", ");
			}
			println();
		}
		println();
		println("n_j : total # of words in each topic :::::::::");
		for (int j=0;j<T; j++){
			println("topic "+j+": "+ n_j[j]);
		}
		
		println();
		
		println("n_di_j : total # of words in each topic in each d_i :::::::::");
		for (int di=0; di<n_di_j.length; di++){
			print("doc "+di+": ");
			for (int j=0; j<T; j++){
				print(n_di_j[di][j]+", ");
			}
			println();
		}
		println();		
	}
	public void print(String s){
		if (DEBUG_OUT) System.out.print(s);
	}
	public void println(String s){
		if (DEBUG_OUT) System.out.println(s);
	}
	public void println(){
		if (DEBUG_OUT) System.out.println("");
	}
	
}
