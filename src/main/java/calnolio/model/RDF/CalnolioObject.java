/*
 * Wraps a Jena RDF resource as a model object and, on construction, registers the new object in
 * the knowledge base's cache, falling back to the factory's shared instance when none is given; a
 * null knowledge base only prints a warning and skips caching.
 */
package calnolio.model.RDF;

import com.hp.hpl.jena.rdf.model.Resource;

import java.net.URI;
import java.net.URISyntaxException;

import calnolio.model.CalnolioFactory;
import calnolio.model.CalnolioKB;

public abstract class CalnolioObject {
	
	protected Resource resource;
	
	public CalnolioObject(Resource resource, CalnolioKB jkb) {
		this.resource = resource;
		if (jkb != null) {
			jkb.cacheCalnolioObject(this);
		}
		else {
			System.out.println("Creating a jourknowobject without a calnolioKB");
		}
	}
	
	public CalnolioObject(Resource resource) {
		this(resource, CalnolioFactory.getInstance());
	}
	
	/**
	 * A malformed resource URI is rethrown as an unchecked exception, so callers never handle
	 * URISyntaxException.
	 */
	public synchronized URI getURI() {
		try {
			return new URI(resource.getURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new RuntimeException("Internal error in getURI");
		}
	}
	
	public Resource getResource() {
		return resource;
	}
	
}
