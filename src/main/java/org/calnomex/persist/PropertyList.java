/*
 * Defines the name-keyed contract that a PropertyObject uses to save and restore its state. Each
 * setter receives a value and a default, and each getter returns its default when the name is
 * absent. An implementation may therefore omit values equal to their default. PersistentState
 * implements it by reading and writing the PersistentObject it currently points at.
 */
package org.calnomex.persist;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public abstract class PropertyList implements Serializable
{

	/* ***** Scalar setters ***** */

	public abstract void setBoolean (String nm, boolean val, boolean def);

	public abstract void setInteger (String nm, int val, int def);

	public abstract void setLong (String nm, long val, long def);

	public abstract void setString (String nm, String val, String def);

	/* ***** Option setter ***** */

	public abstract void setOption (String nm, Options opts, int val, int def);

	/* ***** Scalar LAF setters ***** */

	public abstract void setColor (String nm, Color val, Color def);

	public abstract void setFont (String nm, Font val, Font def);

	public abstract void setURL (String nm, String val, String def);

	/* ***** Object setters ***** */

	public abstract void setObject (String nm, Object val, Object def);

	public abstract void setByteArray (String nm, byte[] val, byte[] def);

	/**
	 * len gives how many leading entries of val are stored, independent of val.length.
	 */
	public abstract void setObjectArray (String nm, int len, Object[] val);

	/* ***** Scalar getters ***** */

	public abstract boolean getBoolean (String nm, boolean def);

	public abstract int getInteger (String nm, int def);

	public abstract long getLong (String nm, long def);

	public abstract String getString (String nm, String def);

	/* ***** Option getter ***** */

	public abstract int getOption (String nm, Options opts, int def);

	/* ***** Scalar LAF getters ***** */

	public abstract Color getColor (String nm, Color def);

	public abstract Font getFont (String nm, Font def);

	public abstract String getURL (String nm, String def);

	/* ***** Object getters ***** */

	public abstract Object getObject (String nm, Object def);

	public abstract byte[] getByteArray (String nm, byte[] def);

	/**
	 * In PersistentState, the returned array holds null wherever no object was stored.
	 */
	public abstract Object[] getObjectArray (String nm, Object[] def);
}

// end of PropertyList.java
