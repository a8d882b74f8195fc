package plum.ks.win32;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.Map;

import plum.ChronKB;
import plum.PlumKB;
import plum.ks.GoogleDesktopSearch;
import plum.ont.PlumURIs;
import plum.ont.iCal;

/**
 * Encodes the Outlook items that the Windows proxy sends as observations. An appointment
 * (subject, start, end, location, attendees) becomes an Event lasting from start to end with its
 * iCal summary, dtstart, location and attendees; a mail (subject, from, received, folder) becomes
 * an ArtifactViewedAction at its receipt whose viewed_document has the path folder\subject.
 * Times are ms since 1970. An item already in the KB is skipped.
 */
public class OutlookSubtextEncoder {

	/** the name under which the proxy serves Outlook items */
	public static final String KS_NAME = "Outlook";

	/**
	 * @return whether the item made a new observation
	 */
	public boolean encode(ChronKB kb, Model m, Map<String, String> item) {
		String kind = item.get("kind");
		if ("appointment".equals(kind))
			return encodeAppointment(kb, m, item);
		if ("mail".equals(kind))
			return encodeMail(kb, m, item);
		return false;
	}

	boolean encodeAppointment(ChronKB kb, Model m, Map<String, String> item) {
		String summary = item.get("subject");
		long start = Long.parseLong(item.get("start"));
		long end = item.containsKey("end") ? Long.parseLong(item.get("end")) : start;
		ResIterator same = m.listSubjectsWithProperty(iCal.summary, summary);
		try {
			while (same.hasNext()) {
				Resource e = same.nextResource();
				if (e.hasProperty(iCal.dtstart) && PlumKB.getCalendarProperty(e, iCal.dtstart).getTimeInMillis() == start)
					return false;
			}
		} finally {
			same.close();
		}
		Resource event = kb.createObservation(m, PlumURIs.Event, KS_NAME, start, end);
		m.add(event, iCal.summary, summary);
		m.add(event, iCal.dtstart, event.getProperty(PlumURIs.observation_time).getObject());
		if (item.get("location") != null)
			m.add(event, iCal.location, item.get("location"));
		if (item.get("attendees") != null) {
			for (String attendee : item.get("attendees").split(";")) {
				if (attendee.trim().length() > 0)
					m.add(event, iCal.attendee, person(kb, attendee.trim()));
			}
		}
		return true;
	}

	boolean encodeMail(ChronKB kb, Model m, Map<String, String> item) {
		String path = (item.get("folder") == null ? "" : item.get("folder") + "\\") + item.get("subject");
		return GoogleDesktopSearch.recordView(kb, m, KS_NAME, path, Long.parseLong(item.get("received"))) != null;
	}

	/**
	 * A person identifier from "Full Name <address>" or a bare address or name.
	 */
	static Resource person(ChronKB kb, String s) {
		int lt = s.indexOf('<');
		if (lt >= 0 && s.endsWith(">")) {
			String name = s.substring(0, lt).trim();
			return kb.encodePersonIdentifiers(null, null, name.length() > 0 ? name : null, s.substring(lt + 1, s.length() - 1).trim());
		}
		if (s.indexOf('@') > 0)
			return kb.encodePersonIdentifiers(null, null, null, s);
		return kb.encodePersonIdentifiers(null, null, s, null);
	}
}
