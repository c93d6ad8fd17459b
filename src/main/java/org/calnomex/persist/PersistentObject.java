/*
 * Records the frozen state of one PropertyObject in two forms. The inherited HashMap maps each
 * name to its value for PersistentState's getters, and a later add of the same name replaces that
 * value. The atts array keeps every attribute in the order it was added.
 */
package org.calnomex.persist;

import java.util.HashMap;

public class PersistentObject extends HashMap implements PersistentConstants {
	int natts;
	PersistentAttribute[]	atts;

	public PersistentObject (int size) {
		super(size);
		atts = new PersistentAttribute[size];
	}

	/**
	 * Walks up the superclass chain past classes whose names start with "script.". "class" gets
	 * the first other ancestor, and "sclass" gets the actual class only when the two differ.
	 */
	public PersistentObject (PropertyObject obj) {
		atts = new PersistentAttribute[8];
		Class objClass = obj.getClass();
		Class baseClass = objClass;
		while (baseClass.getName().startsWith("script."))
			baseClass = baseClass.getSuperclass();
		add("class", T_STRING, baseClass.getName());
		if (objClass != baseClass)
			add("sclass", T_STRING, objClass.getName());
	}

	public void add (String name, int type, Object value) {
		if (value == null)
			new Exception().printStackTrace();
		add(new PersistentAttribute(name, type, value));
	}

	public void add (PersistentAttribute att) {
		if (att == null)
			new Exception().printStackTrace();
		else {
			put(att.name, att.value);
			if (atts != null) {
				// When the array is full it doubles, for example from 8 to 16, which keeps adds
				// amortized constant.
				if (natts == atts.length) {
					PersistentAttribute[] newatts = new PersistentAttribute[atts.length * 2];
					System.arraycopy(atts, 0, newatts, 0, natts);
					atts = newatts;
				}
				atts[natts++] = att;
			}
		}
	}

	public void add (String name, int value) {
		add(name, T_INTEGER, new Integer(value));
	}

	public void add (String name, String value) {
		if (value != null)
			add(name, T_STRING, value);
	}

	public String toString () {
		StringBuffer buf = new StringBuffer();

		buf.append(getClass().getName());
		buf.append("[");
		buf.append("natts=");
		buf.append(natts);
		buf.append("]");

		return buf.toString();
	}
}

// end of PersistentObject.java
