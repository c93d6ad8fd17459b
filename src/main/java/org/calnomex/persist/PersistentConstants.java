package org.calnomex.persist;

/**
 *  <code>PersistentConstants</code> contains the constants used to
 *  represent persistent state: persistent data type identifiers,
 *  reference codes, and magic numbers.
 */

public interface PersistentConstants {

	/**
	 * Types are used to identify data items in the persistent 
	 * state storage.
	 */

	public static final int	T_NULL = 0;
	public static final int	T_INTEGER = 1;
	public static final int	T_STRING = 2;
	public static final int	T_OBJECT = 3;
	public static final int	T_BYTE_ARRAY = 4;
	public static final int	T_OBJECT_ARRAY = 5;

	public static final int	T_BYTE = 8;
	public static final int	T_SHORT = 9;
	public static final int	T_INT = 10;
	public static final int	T_LONG = 11;
	public static final int	T_FLOAT = 12;
	public static final int	T_DOUBLE = 13;

	public static final int T_ATTRIBUTE = 14;

	/**
	 * Mask use to separate types and reference codes
	 */

	public static final int	T_MASK = 0x3f;
	/**
	 * The reference flags sit above the six type bits of T_MASK (0x3f). REF_MASK, -64 or
	 * 0xffffffc0, is its complement, so code & T_MASK gives the type and code & REF_MASK gives the
	 * flags.
	 */
	public static final int	REF_BYTE = 0x40;
	public static final int	REF_SHORT = 0x80;
	public static final int	REF_MASK = -64;

	/**
	 * Magic number and version information
	 */

	public static final int	MAGIC_NUMBER = 0x322122;
	public static final int	MAJOR_VERSION = 1;
	public static final int	MINOR_VERSION = 5;
}

// end of PersistentConstants.java
