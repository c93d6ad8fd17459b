package org.calnomex.persist;

/**
 * Interface for objects that can define their own persistent
 * state, and recreate themselves given that state.
 */

public interface PropertyObject {

	/**
	 * Writes this object's state. setProperties later reads it into a fresh instance made with the
	 * public no-argument constructor.
	 */
	public void getProperties (PropertyList list);

	public void setProperties (PropertyList list);

}

// end of PropertyObject.java
