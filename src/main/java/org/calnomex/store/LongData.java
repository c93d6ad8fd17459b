package org.calnomex.store;

/**
 * A field whose value is a whole number, held as a Long.
 */
public class LongData extends ObjectData
{
	static final long serialVersionUID = 0L;

	public LongData(MetaField metaField)
	{
		super(metaField);
	}

	/**
	 * An overload, not an override of setValue(Object): toValue still stores the raw input.
	 */
	public void setValue(long value)
	{
		this.value = Long.valueOf(value);
	}

	/**
	 * The value as a Long, or null when there is none. Another Number (as a
	 * driver may return) or a numeric text is converted.
	 */
	public Long getValueAsLong()
	{
		if (value == null || value instanceof Long)
			return (Long)value;

		// Fractions are cut off: 2.9 gives 2.
		if (value instanceof Number)
			return Long.valueOf(((Number)value).longValue());

		// Text that is not a whole number, such as "1.5", throws NumberFormatException.
		return Long.valueOf(value.toString());
	}
}
