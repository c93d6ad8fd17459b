package org.calnomex.store;

/**
 * A field whose value is any object.
 */
public class ObjectData extends FieldData
{
	static final long serialVersionUID = 0L;

	public ObjectData(MetaField metaField)
	{
		// Adds nothing to FieldData except being a concrete class.
		super(metaField);
	}
}
