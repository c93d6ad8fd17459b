package org.calnomex.store;

/**
 * A field whose value is a java.lang.Number.
 */
public class NumberData extends ObjectData
{
	static final long serialVersionUID = 0L;

	public NumberData(MetaField metaField)
	{
		// The value type is not checked; any object is accepted.
		super(metaField);
	}
}
