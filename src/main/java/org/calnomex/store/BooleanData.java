package org.calnomex.store;

/**
 * A field whose value is a Boolean.
 */
public class BooleanData extends ObjectData
{
	static final long serialVersionUID = 0L;

	public BooleanData(MetaField metaField)
	{
		super(metaField);
	}

	public BooleanData(MetaField metaField, boolean value)
	{
		super(metaField);
		// Boolean.valueOf hands back the shared TRUE or FALSE instance.
		this.value = Boolean.valueOf(value);
	}

	/**
	 * False when the field has no value.
	 */
	public boolean getValueAsBoolean()
	{
		if (value == null)
			return false;

		// A value that is not a Boolean throws ClassCastException.
		return ((Boolean)value).booleanValue();
	}
}
