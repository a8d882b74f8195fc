/*
 * Single-method callback receiving two Jena resources, obstype and resource.
 */
package plum;

import com.hp.hpl.jena.rdf.model.Resource;

public interface ObservationListener {
	public void newHotObservation(Resource obstype, Resource resource);
}
