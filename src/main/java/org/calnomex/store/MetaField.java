package org.calnomex.store;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Describes a field: its name, whether it may be left without a value, and
 * the labels of its reference keys. Two meta fields are equal when their
 * names are equal, so Attributes can be looked up with any instance of the
 * same name.
 */
public class MetaField implements Serializable
{
	static final long serialVersionUID = 0L;

	/** The unique row identifier field. It must always hold a value. */
	public static final MetaField SEQNBR = new MetaField("SEQNBR", false);

	protected String name;

	/** Whether input may leave this field without a value (see FieldData.allowNullValue). */
	protected boolean allowNull;

	public MetaField(String name, boolean allowNull)
	{
		this.name = name;
		this.allowNull = allowNull;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the text of key in the given locale (for example "fr" or "en_US"),
	 * read from the resource bundle named after this field. A key with no bundle
	 * or no entry is its own label.
	 */
	public String getLabel(String key, String locale)
	{
		try
		{
			// Example: "en_US" becomes the tag "en-US". A null locale uses the JVM default.
			Locale l = (locale == null) ? Locale.getDefault()
				: Locale.forLanguageTag(locale.replace('_', '-'));

			// The field name is the bundle base name. A missing bundle or key throws
			// MissingResourceException, caught below.
			return ResourceBundle.getBundle(name, l).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof MetaField))
			return false;

		// Only the name counts: meta fields that differ only in allowNull are equal.
		return name.equals(((MetaField)other).name);
	}

	public int hashCode()
	{
		// Must stay consistent with equals, which compares names only.
		return name.hashCode();
	}
}
