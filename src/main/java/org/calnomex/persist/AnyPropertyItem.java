/*
 * Holds one named, typed property: a current value, a default value and optional Options, and
 * saves itself to or restores itself from a PropertyList. The integer type code decides what is
 * persisted, and of the codes only V_STRING writes its value and default. equals compares type,
 * name, value, default and options with null-safe checks. getValue can rewrite the stored value as
 * it reads it.
 */
package org.calnomex.persist;

public class AnyPropertyItem implements PropertyObject {
	public static final int V_NONE = 0;
	public static final int V_STRING = 1;
	public static final int V_OPTION = 2;
	public static final int V_INT = 3;
	public static final int V_FLOAT = 4;
	public static final int V_BOOLEAN = 5;
	public static final int V_COLOR = 6;
	public static final int V_FONT = 7;
	public static final int V_URL = 8;
	public static final int V_OBJECT = 10;
	public static final int V_BYTE_ARRAY = 11;
	public static final int V_OBJECT_ARRAY = 12;

	// members to save
	protected int type;
	protected String name;
	protected Object value;
	protected Object defaultValue;
	protected Options opts;

	/**
	 * Not saved by getProperties and not compared by equals, so it is lost on save and restore.
	 */
	protected int displayOrder;

	public AnyPropertyItem() {
	}

	public AnyPropertyItem(int type, String name, Object value, Object defaultValue) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.defaultValue = defaultValue;
	}

	public AnyPropertyItem(int type, String name, Options opts, Object value, Object defaultValue) {
		this(type, name, value, defaultValue);
		this.opts = opts;
	}

	/**
	 * Name and type are always written; value and default are written only for V_STRING, so items
	 * of other types restore with null value and default.
	 */
	public void getProperties(PropertyList props) {
		props.setString("name", name, null);
		props.setInteger("type", type, 0);

		switch (type) {
			case V_STRING:
				props.setString("value", (String) value, (String) defaultValue);
				props.setString("defaultValue", (String) defaultValue, null);
		}
	}

	/**
	 * A missing "value" falls back to the saved "defaultValue", so an item saved with a null value
	 * restores holding its default.
	 */
	public void setProperties(PropertyList props) {
		name = props.getString("name", null);
		type = props.getInteger("type", 0);

		switch (type) {
			case V_STRING:
				value = props.getString("value", props.getString("defaultValue", null));
				defaultValue = props.getString("defaultValue", null);
		}
	}

	/**
	 * displayOrder is ignored, so items that differ only in display order are equal.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof AnyPropertyItem) {
			AnyPropertyItem other = (AnyPropertyItem) obj;

			result = type == other.getType() &&
					(name == other.getName() || (name != null && name.equals(other.getName()))) &&
					(value == other.getValue() || (value != null && value.equals(other.getValue()))) &&
					(defaultValue == other.getDefaultValue() || (defaultValue != null && defaultValue.equals(other.getDefaultValue()))) &&
					(opts == other.opts || (opts != null &&opts.equals(other.getOptions())));
		}

		return result;
	}

	// Built from fields that equals compares, so equal items hash alike.
	public int hashCode() {
		return type ^ (name != null ? name.hashCode() : 0);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An empty string with no default is turned into null and stored, so later reads and equals
	 * also see null; with any default set, "" is returned unchanged.
	 */
	public Object getValue() {
		if ((type == V_STRING || type == V_URL) && "".equals(value) && defaultValue == null)
			value = null;
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Options getOptions() {
		return opts;
	}

	public void setOptions(Options opts) {
		this.opts = opts;
	}

	/**
	 * The fields are appended directly after Object.toString with no separator.
	 */
	public String toString() {
		String result = super.toString();
		result += "name=" + name + ",type=" + type;
		if (value != null)
			result += ",value=" + value;

		return result;
	}
}
