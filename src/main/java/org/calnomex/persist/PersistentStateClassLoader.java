package org.calnomex.persist;

/**
 * thawObject calls loadScriptClass only when class bytes were stored, and falls back to
 * loadPersistentClass when that returns null.
 */
public interface PersistentStateClassLoader {

	/**
	 * Load a class to be instantiated from a component of the
	 * persistent state of an object identified by the given
	 * fully-qualified class name.
	 */
	Class loadPersistentClass (String className) throws ClassNotFoundException;

	/**
	 * Load a class to be instantiated from a component of the
	 * persistent state of an object, where b defines a class
	 * specifically for use with the persistent state.  If this
	 * returns null, <code>loadPersistentClass()</code> is used
	 * instead.
	 */
	Class loadScriptClass (String scriptClassName, byte[] b);

}

// end of PersistentStateClassLoader.java
