/*
 * Holds one named, typed value from a frozen object's state, the unit that PersistentObject
 * collects in order. Two attributes match only when they have the same name and the same type code
 * from PersistentConstants. Byte arrays are then compared by content, object references by
 * identity, and other values with equals.
 */
package org.calnomex.persist;

class PersistentAttribute implements PersistentConstants {

	/**
	 * attribute name
	 */
	String	name;

	/**
	 * attribute type 
	 */
	int	type;

	/**
	 * attribute value
	 */
	Object	value;

	PersistentAttribute (String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * Byte arrays hash on their length only, so arrays with equal contents, which equals treats as
	 * equal, give equal hashes; for example, a 3-byte array yields hash ^ 93.
	 */
	public int hashCode () {
		int hash = name.hashCode() ^ type;
		if (value == null)
			return hash;
		switch (type) {
		case T_BYTE_ARRAY:
			byte[] data = (byte[]) value;
			return hash ^ (data.length * 31);
		}
		return hash ^ value.hashCode();
	}

	public boolean equals (Object obj) {
		if (obj instanceof PersistentAttribute) {
			PersistentAttribute att = (PersistentAttribute) obj;
			if (type == att.type && name.equals(att.name)) {
				if (value == null || att.value == null)
					return value == att.value;
				switch (type) {
				case T_OBJECT_ARRAY:
				case T_OBJECT:
					return value == att.value;
	
				case T_BYTE_ARRAY:
					byte[] data1 = (byte[]) value;
					byte[] data2 = (byte[]) att.value;
	
					if (data1.length != data2.length)
						return false;
					for (int i = data1.length; --i >= 0; ) {
						if (data1[i] != data2[i])
							return false;
					}
					return true;
	
				default:
					return value.equals(att.value);
				}
			}
		}
		return false;
	}

	public String toString () {
		StringBuffer buf = new StringBuffer();

		buf.append(getClass().getName());
		buf.append("[");
		buf.append("name=");
		buf.append(name);
		buf.append(",value=");
		buf.append(value);
		buf.append("]");

		return buf.toString();
	}
}

// end of PersistentAttribute.java
