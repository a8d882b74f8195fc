package calnolio.jourmini;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JFileChooser;

import calnolio.model.CalnolioKB;
import calnolio.ont.CalnolioURIs;
import calnolio.ont.JourminiURIs;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import plum.PlumKB;
import plum.PlumKBFactory;
import plum.plumutil;

/**
 * Converts between the Journey Mini note model and the native CalnoLio format.
 */


public class MiniModel {
	/** A 'compression timeout' in milliseconds. */
	public static final long INTERVAL_COMPRESSION_TIMEOUT = 60000;
	public static final String IMAGE_TAG = "[image, ";
	public static final String AUDIO_TAG = "[audio ";
	public static final String END_TAG = "]";
	public static final String FILE_PATTERN = "YYYY_M_d_H_m_s";
	public static final String TEXT_PATTERN = "M/d/Y H:m:s";
	
	/**
	 * Convert RDF representation of Journey Mini note to a CalnoLio
	 * note representation.
	 * @param mini
	 * @return
	 */
	static public Model mini2know(Resource mini) {
		// Each call builds a fresh model, so callers join the results of several notes themselves.
		Model noteModel = ModelFactory.createDefaultModel();
		Calendar creationTime = CalnolioKB.getCalendarProperty(mini,
				JourminiURIs.creation_time);
		String name = mini.getLocalName();
		// The note id is the part of the URI after the last '#'. A URI with no '#' gives
		// lastIndexOf -1, so the whole URI is used.
		Resource note = CalnolioKB.createNote(mini.getURI().substring(mini.getURI().lastIndexOf('#')+1),
				creationTime, noteModel);
		
		//Get media files from Journey Mini representation--sadly
		//we need to check the Journey Mini text...
		List<String> imageFiles = new ArrayList<String>();
		StmtIterator imageIterator = mini.listProperties(JourminiURIs.image);
		while(imageIterator.hasNext())
			imageFiles.add(imageIterator.nextStatement().getString());
		List<String> audioFiles = new ArrayList<String>();
		StmtIterator audioIterator = mini.listProperties(JourminiURIs.audio);
		while(audioIterator.hasNext())
			audioFiles.add(audioIterator.nextStatement().getString());

		// The note must have a contents property, because getString is called on it directly.
		String contents = mini.getProperty(JourminiURIs.contents).getString();
		note.getProperty(CalnolioURIs.noteText).changeObject(contents);

		Set<Integer> start_positions = findTags(MiniModel.IMAGE_TAG, MiniModel.END_TAG, contents);
		start_positions = findTags(MiniModel.AUDIO_TAG, MiniModel.END_TAG, contents);
		
		//Navigate to see segment changes
		List<Resource> newElements = new ArrayList<Resource>();
		lossyIntervalAssignment(newElements, getMiniChangeIntervals(mini));
			
		//Add other data: last sync time and the host the note was created on
		if(mini.hasProperty(JourminiURIs.lastSyncedTime)) {
			note.addProperty(CalnolioURIs.lastSyncedTime, 
					noteModel.createTypedLiteral(
							CalnolioKB.getCalendarProperty(mini, JourminiURIs.lastSyncedTime)
							));
		}
		if(mini.hasProperty(JourminiURIs.created_on_host)) {
			System.out.println("mini.getProperty(created_on_host): " + mini.getProperty(JourminiURIs.created_on_host));
			// This replaces an existing host value instead of adding a second one, so the note
			// keeps a single host.
			if(note.hasProperty(CalnolioURIs.createdOnHost))
				note.getProperty(CalnolioURIs.createdOnHost).changeObject(mini.getProperty(JourminiURIs.created_on_host).getLiteral());
			else
				note.addProperty(CalnolioURIs.createdOnHost, mini.getProperty(JourminiURIs.created_on_host).getLiteral());
		}
		
		return noteModel;
	}
	
	/**
	 * Generate a file name, including the given extension, from a timestamp.
	 * @param dt
	 * @param fileExtension
	 * @return
	 */
	public static String generateFileName(DateTime dt, String fileExtension) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern(MiniModel.FILE_PATTERN);
		// Single-letter fields are not zero-padded, so 2012-02-29 12:05:09 with "jpg" gives
		// "2012_2_29_12_5_9.jpg".
		return dtf.print(dt) + "." + fileExtension; //YYYY_M_d_H_m_s
	}
	
	/**
	 * Check to see if the media file exists in the discrete Resource
	 * @param filename
	 * @param mini
	 * @return
	 */
	private static boolean mediaExists(String filename, Resource mini) {
		// The iterators stay null when the property is absent, and each loop checks for that.
		StmtIterator imageIterator = null;
		StmtIterator audioIterator = null;
		if(mini.hasProperty(JourminiURIs.image))
			imageIterator = mini.listProperties(JourminiURIs.image);
		if(mini.hasProperty(JourminiURIs.audio))
			audioIterator = mini.listProperties(JourminiURIs.audio);
			
		while(audioIterator != null && audioIterator.hasNext()) {
			String thisFile = audioIterator.nextStatement().getString();
			if(thisFile.equals(filename)) 
				return true;
		}
		while(imageIterator != null && imageIterator.hasNext()) {
			String thisFile = imageIterator.nextStatement().getString();
			System.out.println(thisFile);
			if(thisFile.equals(filename)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Extract the datetime given an image- or audio-tag, e.g.,
	 * "[image, 2/29/2012 12:00:00]"; returns null if it cannot be parsed.
	 */
	private static DateTime mediaTagToDateTime(String tag) {
		String endDelim = ", ";
		try {
			// The tag must have ", " before the date and one closing character at the end.
			// "[image, 2/29/2012 12:00:00]" gives "2/29/2012 12:00:00".
			String dateTime = tag.substring(tag.indexOf(endDelim)+endDelim.length(), tag.length()-1);
			DateTimeFormatter dtf = DateTimeFormat.forPattern(MiniModel.TEXT_PATTERN);
			return dtf.parseDateTime(dateTime);
		} catch (IllegalArgumentException iae) {
			return null;
		}
		catch (IndexOutOfBoundsException iobe) {
			return null;
		}
	}
		
	/**
	 * Scan the contents of a note to see where the image and audio files were
	 * located relative to the text.  Captures the discrete segment break points,
	 * vaguely defined.
	 * @param tagStart
	 * @param tagEnd
	 * @param noteText
	 * @return start positions of tags that have a closing tag after them
	 */
	private static Set<Integer> findTags(String tagStart, String tagEnd, String noteText) {
		Set<Integer> locations = new HashSet<Integer>();
		int pos = -1;
		
		// Starting pos at -1 makes the first search begin at index 0. Each later search starts one
		// past the last match, so every occurrence is seen once.
		while((pos = noteText.indexOf(tagStart,pos+1)) >= 0) 
			if(noteText.indexOf(tagEnd, pos) > 0)
				locations.add(new Integer(pos));
			
		return locations;
	}
	
	/**
	 * The time interval of when segments change in a Journey Mini notes
	 * vary from when the modifications in Journey Mini are done.  In order
	 * to create a correspondence, a heuristic-based estimation is made.
	 * @param toAssign
	 * @param miniUpdated
	 */
	private static void lossyIntervalAssignment(List<Resource> toAssign, 
			Set<Interval> miniUpdated) {
		ArrayList<DateTime> toInclude = new ArrayList<DateTime>();
		// Each edit session adds both its start and its end. The HashSet has already dropped
		// duplicate intervals.
		for(Interval i : miniUpdated) {
			toInclude.add(i.getStart());
			toInclude.add(i.getEnd());
		}
			
		//sort toInclude ascending; the latest times are taken from the end
		Collections.sort(toInclude, new Comparator<DateTime>() {
			public int compare(DateTime arg0, DateTime arg1) {
				return arg0.compareTo(arg1);
			}});
		
		while(!toAssign.isEmpty()) {
			if(toInclude.isEmpty()) {
				// When every time has been handed out, this starts again from the full set of
				// intervals for the resources still waiting.
				MiniModel.lossyIntervalAssignment(toAssign, miniUpdated);
				break;
			}
			// The latest time left goes to the first resource still waiting. remove() drops only
			// one copy, so a time shared by two intervals can be used twice.
			DateTime toke = toInclude.get(toInclude.size()-1);
			toInclude.remove(toke);
			Resource onCrack = toAssign.get(0);
			Model m = onCrack.getModel();
			Literal time = m.createTypedLiteral(toke.toCalendar(Locale.getDefault()));
			System.out.println("Writing time: " + plumutil.getLiteralValue(time));
			toAssign.remove(0);
		}
	}
	
	private static Set<Interval> getMiniChangeIntervals(Resource mini) {
		Set<Interval> result = new HashSet<Interval>();
		// The note must have an edit_sessions sequence. Each member is itself a Seq holding the
		// start time at index 1 and the end time at index 2, because RDF sequences count from 1.
		NodeIterator ni = mini.getProperty(JourminiURIs.edit_sessions).getSeq().iterator();
		//Each node is a sequence with start-time literal and end-time literal
		while(ni.hasNext()) {
			Seq interval = (Seq) ni.nextNode().as(Seq.class);
			Calendar start = (Calendar) plumutil.getLiteralValue(interval.getLiteral(1));
			Calendar end = (Calendar) plumutil.getLiteralValue(interval.getLiteral(2));
			// Joda's Interval throws IllegalArgumentException if a session's end is before its
			// start.
			Interval i = new Interval(new Instant(start.getTimeInMillis()), 
					new Instant(end.getTimeInMillis()));
			result.add(i);
		}
		return result;
	}
	
	/**
	 * An attempt to get only the modifications to a Journey Mini note that happened
	 * AFTER the note was last synced.
	 * @param lastSyncTime
	 * @param mini
	 * @return
	 */
	private Set<Interval> getMiniUpdatesSinceSync(Calendar lastSyncTime, Resource mini) {
		Set<Interval> times = getMiniChangeIntervals(mini);
		Set<Interval> result = new HashSet<Interval>();
		for(Interval i : times) {
			// An interval counts if it ends after the sync, even if it started before it. One
			// ending exactly at the sync time is left out.
			if(i.getEnd().isAfter(lastSyncTime.getTimeInMillis()))
				result.add(i);
		}
		return result;
	}
	
	
	/**
	 * Given a CalnoLio Resource, make a Journey Mini version.
	 * @param calnolioNote
	 * @return
	 */
	public static Model know2mini(Resource calnolioNote) {
		Model minimodel = ModelFactory.createDefaultModel();
		minimodel.add(minimodel.getResource(calnolioNote.getURI()), RDF.type, JourminiURIs.Note);
		// The Mini note keeps the CalnoLio note's full URI as its own.
		Resource mini_note = minimodel.getResource(calnolioNote.getURI());
		Calendar creation = PlumKB.getCalendarProperty(calnolioNote, CalnolioURIs.noteCreationTime);
		minimodel.add(mini_note, JourminiURIs.creation_time, minimodel.createTypedLiteral(creation));
		StringBuffer contents = new StringBuffer(calnolioNote.getProperty(CalnolioURIs.noteText).getString());

		minimodel.add(mini_note, JourminiURIs.contents, minimodel.createLiteral(contents.toString()));
		// The sync time and the host are copied only when the CalnoLio note has them.
		if(calnolioNote.hasProperty(CalnolioURIs.lastSyncedTime)) 
			mini_note.addProperty(JourminiURIs.lastSyncedTime, 
				calnolioNote.getProperty(CalnolioURIs.lastSyncedTime).getLiteral());
		if(calnolioNote.hasProperty(CalnolioURIs.createdOnHost))
			mini_note.addProperty(JourminiURIs.created_on_host, 
					calnolioNote.getProperty(CalnolioURIs.createdOnHost).getLiteral());
		return minimodel;
	}
	
	/**
	 * For testing purposes.
	 */
	public static void main(String[] args) {
		List<Model> chunks = new ArrayList<Model>();
		
		JFileChooser chooser = new JFileChooser();
		int option = chooser.showOpenDialog(null);
		if(option == JFileChooser.APPROVE_OPTION) {
			File nt = chooser.getSelectedFile();
			Model ntModel = PlumKBFactory.loadBaseModel(nt.getPath());
			System.out.println(nt.getPath());
			System.out.println("Triples has " + ntModel.size() + " triples.");
			StmtIterator i = ntModel.listStatements(null, RDF.type, JourminiURIs.Note);
			Model knowModel = ModelFactory.createDefaultModel();
			while(i.hasNext()) 
				knowModel = knowModel.union(MiniModel.mini2know(i.nextStatement().getSubject()));
			File output = new File("C:\\dev\\knowBackIn.rdf");
			if(output.exists())
				output.delete();
			
			try {
				FileOutputStream fos = null;
				fos = new FileOutputStream(output);
				knowModel.write(fos,"RDF/XML");
				fos.close();  
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
