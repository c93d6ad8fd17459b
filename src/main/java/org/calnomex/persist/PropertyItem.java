package org.calnomex.persist;

import java.awt.Color;
import java.awt.Font;

/** 
 * A generic persistent property item holding a single typed value.
 */

public class PropertyItem implements PropertyObject {

	/**
	 * Value type
	 */

	private static final int NONE	= 0;
	private static final int BOOLEAN	 = 1;
	private static final int COLOR	 = 2;
	private static final int FONT	 = 3;
	private static final int INTEGER	 = 4;
	private static final int LONG	 = 5;
	private static final int STRING	 = 6;
	private static final int OBJECT	 = 7;
	private static final int ARRAY	 = 8;

	/**
	 * Type of the stored value
	 */

	protected int type;

	/**
	 * Boolean value, valid if <code>type == BOOLEAN</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected boolean booleanVal;

	/**
	 * Color value, valid if <code>type == COLOR</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected Color colorVal;

	/**
	 * Font value, valid if <code>type == FONT</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected Font fontVal;

	/**
	 * Integer value, valid if <code>type == INTEGER</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected int integerVal;

	/**
	 * Long value, valid if <code>type == LONG</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected long longVal;

	/**
	 * String value, valid if <code>type == STRING</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected String stringVal;

	/**
	 * Object value, valid if <code>type == OBJECT</code>.
	 * The standard <code>getters()</code> and <code>setters()</code>
	 * are used to access this value.
	 */

	protected Object objVal;

	/**
	 * Array value, valid if <code>type == ARRAY</code>.
	 * Only elements that are PropertyObjects are saved.
	 */

	protected Object[] arrayVal;

	/**
	 * Constructors
	 */

	public PropertyItem () {
		// A NONE item saves type 0. Reading it back hits the default case and stays NONE.
		type = NONE;
	}

	public PropertyItem (boolean val) {
		type = BOOLEAN;
		booleanVal = val;
	}

	public PropertyItem (Color val) {
		type = COLOR;
		colorVal = val;
	}

	public PropertyItem (Font val) {
		type = FONT;
		fontVal = val;
	}

	public PropertyItem (int val) {
		type = INTEGER;
		integerVal = val;
	}

	public PropertyItem (long val) {
		type = LONG;
		longVal = val;
	}

	public PropertyItem (String val) {
		type = STRING;
		stringVal = val;
	}

	/**
	 * String and Object[] arguments pick their more specific overloads at compile time. Only other
	 * static types end up here.
	 */
	public PropertyItem (Object val) {
		type = OBJECT;
		objVal = val;
	}

	public PropertyItem (Object[] val) {
		type = ARRAY;
		arrayVal = val;
	}

	/**
	 * Setters
	 */

	public void setBoolean (boolean val) {
		// Setters switch type but leave the previous field as it was. Only the field that matches
		// type is ever read or saved.
		type = BOOLEAN;
		booleanVal = val;
	}

	public void setColor (Color val) {
		type = COLOR;
		colorVal = val;
	}

	public void setFont (Font val) {
		type = FONT;
		fontVal = val;
	}

	public void setInteger (int val) {
		type = INTEGER;
		integerVal = val;
	}

	public void setLong (long val) {
		type = LONG;
		longVal = val;
	}

	public void setString (String val) {
		type = STRING;
		stringVal = val;
	}

	public void setObject (Object val) {
		type = OBJECT;
		objVal = val;
	}

	public void setArray (Object[] val) {
		type = ARRAY;
		arrayVal = val;
	}

	/**
	 * Getters
	 */

	public boolean isBoolean () {
		return type == BOOLEAN;
	}

	public boolean getBoolean (boolean def) {
		if (isBoolean())
			return booleanVal;
		return def;
	}

	public boolean isColor () {
		return type == COLOR;
	}

	public Color getColor (Color def) {
		if (isColor())
			return colorVal;
		return def;
	}

	public boolean isFont () {
		return type == FONT;
	}

	public Font getFont (Font def) {
		if (isFont())
			return fontVal;
		return def;
	}

	public boolean isInteger () {
		return type == INTEGER;
	}

	public int getInteger (int def) {
		if (isInteger())
			return integerVal;
		return def;
	}

	public boolean isLong () {
		return type == LONG;
	}

	public long getLong (long def) {
		if (isLong())
			return longVal;
		return def;
	}

	public boolean isString () {
		return type == STRING;
	}

	public String getString (String def) {
		if (isString())
			return stringVal;
		return def;
	}

	public boolean isObject () {
		return type == OBJECT;
	}

	public Object getObject (Object def) {
		if (isObject())
			return objVal;
		return def;
	}

	public boolean isArray () {
		return type == ARRAY;
	}

	public Object[] getArray (Object[] def) {
		if (isArray())
			return arrayVal;
		return def;
	}

	/**
	 * Get properties for state save.
	 */

	public void getProperties (PropertyList list) {
		// Written with default BOOLEAN, so when defaults are skipped a boolean item saves no
		// "type". setProperties restores it through the same default.
		list.setInteger("type", type, BOOLEAN);
		
		switch (type) {
		default:
			break;

		case BOOLEAN:
			// Each default here must equal the one in setProperties. A value equal to its default
			// may be omitted and is then restored from that default, for example true or 0.
			list.setBoolean("value", booleanVal, true);
			break;

		case COLOR:
			list.setColor("value", colorVal, null);
			break;

		case FONT:
			list.setFont("value", fontVal, null);
			break;

		case INTEGER:
			list.setInteger("value", integerVal, 0);
			break;

		case LONG:
			list.setLong("value", longVal, 0);
			break;

		case STRING:
			list.setString("value", stringVal, null);
			break;

		case OBJECT:
			list.setObject("value", objVal, null);
			break;

		case ARRAY:
			// arrayVal must be non-null for ARRAY items. Elements that are not PropertyObjects
			// come back as null.
			list.setObjectArray("value", arrayVal.length, arrayVal);
			break;
		}
	}

	/**
	 * Set properties from saved state.
	 */

	public void setProperties (PropertyList list) {
		// Read first because it decides which value field is read.
		type = list.getInteger("type", BOOLEAN);

		switch (type) {
		default:
			// An unknown code becomes NONE and no value field is touched.
			type = NONE;
			break;

		case BOOLEAN:
			booleanVal = list.getBoolean("value", true);
			break;
			
		case COLOR:
			colorVal = list.getColor("value", null);
			break;
			
		case FONT:
			fontVal = list.getFont("value", null);
			break;
			
		case INTEGER:
			integerVal = list.getInteger("value", 0);
			break;
			
		case LONG:
			longVal = list.getLong("value", 0);
			break;
			
		case STRING:
			stringVal = list.getString("value", null);
			break;
			
		case OBJECT:
			objVal = list.getObject("value", null);
			break;
			
		case ARRAY:
			arrayVal = list.getObjectArray("value", null);
			break;
		}
	}
}

// end of PropertyItem.java
