package org.calnomex.store;

/**
 * A field whose value is a key to text that depends on the reader's locale
 * (see MetaField.getLabel).
 */
public class LocaleData extends ObjectData
{
	static final long serialVersionUID = 0L;

	public LocaleData(MetaField metaField)
	{
		// The value is the key itself; MetaField.getLabel turns it into text.
		super(metaField);
	}
}
