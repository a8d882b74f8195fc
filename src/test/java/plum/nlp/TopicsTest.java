package plum.nlp;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Jobs 20 and 28: unigram counts with plumwv over one shared Dictionary, and the LDA and CRP topic
 * models over those documents.
 */
public class TopicsTest {

	static plumwv[] documents() {
		Dictionary d = new Dictionary();
		String[] texts = {
			"cat dog pet cat dog pet fur cat", "dog pet fur cat dog fur pet",
			"stock market price trade stock price", "market trade price stock trade market" };
		plumwv[] docs = new plumwv[texts.length];
		for (int i = 0; i < texts.length; i++)
			docs[i] = plumwv.count_unigram(texts[i], d);
		return docs;
	}

	@Test
	public void unigramCountsShareOneDictionary() {
		plumwv[] docs = documents();
		assertSame(docs[0].getDictionary(), docs[3].getDictionary());
		assertEquals(8, docs[0].getDictionary().size());
		assertEquals(3.0, docs[0].getCount(" CAT"), 0); // munged like the counted words
		assertEquals(0.0, docs[0].getCount("stock"), 0);
		assertEquals(8, docs[0].getCounts().length);
		docs[0].merge(docs[2]);
		assertEquals(14.0, docs[0].getTotal(), 0);
	}

	/** The word with the most weight in the topic that holds the most of word. */
	static boolean sameTopic(plumwv[] topics, String a, String b) {
		int best = 0;
		for (int j = 1; j < topics.length; j++)
			if (topics[j].getCount(a) > topics[best].getCount(a)) best = j;
		return topics[best].getCount(b) > 0 && topics[best].getCount(b) >= maxElsewhere(topics, best, b);
	}

	static double maxElsewhere(plumwv[] topics, int except, String w) {
		double m = 0;
		for (int j = 0; j < topics.length; j++)
			if (j != except) m = Math.max(m, topics[j].getCount(w));
		return m;
	}

	@Test
	public void ldaSeparatesTheTwoThemes() {
		plumwv[] topics = new LDA(documents(), 0.1, 0.01).gibbs_sample(200, 2);
		assertEquals(2, topics.length);
		assertTrue(sameTopic(topics, "cat", "fur"));
		assertTrue(sameTopic(topics, "stock", "trade"));
		assertFalse(sameTopic(topics, "cat", "stock"));
	}

	/** One topic x word table per iteration, each counting all 27 words once. */
	@Test
	public void ldaConvergenceTables() {
		int[][][] tables = new LDA(documents(), 0.1, 0.01).gibbs_sample_convergence(5, 2);
		assertEquals(5, tables.length);
		int sum = 0;
		for (int[] row : tables[4]) for (int n : row) sum += n;
		assertEquals(27, sum);
	}

	@Test
	public void crpGivesTopicsOverTheWords() {
		plumwv[] docs = documents();
		plumwv[] topics = new plumcrp(docs, 0.1, 0.01, 0.5).gibbs_sample(50);
		assertTrue(topics.length >= 1);
		double total = 0;
		for (plumwv t : topics) total += t.getTotal();
		double words = 0;
		for (plumwv d : docs) words += d.getTotal();
		assertEquals(words, total, 1e-9);
		// a word alone in its topic leaves that topic empty when it moves: the prior stays a number
		plumcrp crp = new plumcrp(docs, 0.1, 0.01, 0.5);
		assertEquals(crp.log_crp_prior(new int[] { 3 }, 1), crp.log_crp_prior(new int[] { 0, 3 }, 2), 1e-12);
	}
}
