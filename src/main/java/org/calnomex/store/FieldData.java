package org.calnomex.store;

import java.io.Serializable;

/**
 * The value of one field, described by its MetaField. Input (for example from
 * a form) is turned into the value by toValue; input that cannot be turned
 * into a value is kept in inputValue with inputError set, so it can be shown
 * again.
 */
public abstract class FieldData implements Serializable, Cloneable
{
	static final long serialVersionUID = 0L;

	protected MetaField metaField;
	protected Object value;
	/** The rejected input of the last toValue, or null when it was accepted. */
	protected Object[] inputValue;
	/**
	 * Set by toValue when input is rejected and cleared when input is accepted.
	 */
	protected boolean inputError;

	public FieldData(MetaField metaField)
	{
		this.metaField = metaField;
	}

	public String getName()
	{
		return metaField.getName();
	}

	public MetaField getMetaField()
	{
		return metaField;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * Takes the value of other, the same field as held elsewhere (for example
	 * on the server), into this field.
	 */
	public void synchronizeValue(FieldData other)
	{
		// Shares the value object, as clone does.
		this.value = other.value;
	}

	/**
	 * A shallow copy: the clone shares the value object.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Checks that input may be taken as a value. Input is missing when it is
	 * null or none of its elements has any text other than blanks; missing
	 * input throws IllegalArgumentException unless the meta field allows
	 * null.
	 */
	public void allowNullValue(Object[] input)
	{
		// A field that allows null accepts any input, even null.
		if (metaField.allowNull)
			return;

		if (input != null)
		{
			for (int i = 0; i < input.length; i++)
			{
				// One non-blank element is enough; null and blank elements count as missing.
				if (input[i] != null && input[i].toString().trim().length() > 0)
					return;
			}
		}

		throw new IllegalArgumentException(getName() + " requires a value");
	}

	/**
	 * Takes the first element of input as the value, or null for empty input.
	 * On failure the input is kept, inputError is set and
	 * IllegalArgumentException is thrown.
	 */
	public void toValue(Object[] input)
	{
		try
		{
			allowNullValue(input);
			// Only the first element is taken. A RuntimeException from an overriding setValue is
			// handled below like missing input.
			setValue((input == null || input.length == 0) ? null : input[0]);
			// Reset only after setValue succeeds, so a failed toValue keeps the rejected input.
			this.inputValue = null;
			this.inputError = false;
		}
		catch (RuntimeException e)
		{
			this.inputValue = input;
			this.inputError = true;
			// Any other RuntimeException is wrapped, so callers catch only
			// IllegalArgumentException.
			if (e instanceof IllegalArgumentException)
				throw e;
			throw new IllegalArgumentException(e.toString());
		}
	}

	public String toString()
	{
		// A field with no value shows as an empty string.
		if (value == null)
			return "";

		return value.toString();
	}
}
