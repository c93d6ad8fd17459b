package org.calnomex.store;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLData;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.calnomex.osql.SequenceServer;
import org.calnomex.util.Console;

/**
 * A collection of FieldData objects.
 *
 */

public class Attributes extends Hashtable
{
	static final long serialVersionUID = 0L;
	/**
	 * Transient, so the mapping is not serialized and is null after deserialization.
	 */
	private transient SQLData sqlDataMapping;

	public Attributes ()
	{
		super();
	}

	public Attributes (int initialCapacity, float loadFactor)
	{
		super (initialCapacity, loadFactor);
	}

	public SQLData getSQLData()
	{
		return this.sqlDataMapping;
	}

	public void setSQLData(SQLData mapping)
	{
		this.sqlDataMapping = mapping;
	}

	/**
	 * Construct an instance of the Attribute class based on the meta field
	 * and field instance data arrays.
	 */
	public static Attributes create (MetaField[] metaFields,
		FieldData[] fieldData)
	{
		// The arrays are paired by index. Unequal lengths are rejected before anything is put.
		if (metaFields.length != fieldData.length)
			throw new IllegalArgumentException
				("Attributes.create() lengths not equal. meta="
				+ metaFields.length + " fields=" + fieldData.length);

		Attributes attr = new Attributes ();

		for (int i = 0; i < metaFields.length; i++)
		{
			attr.put (metaFields[i], fieldData[i]);
		}

		return attr;
	}

	/**
	 * Generate a lookup table from metadata name to metadata
	 */
	public static Hashtable createMetaLookup (Attributes fieldData)
	{
		// Put in a lookup table, for easier access.
		Hashtable metaLookup = new Hashtable (fieldData.size () * 2);

		Enumeration e = fieldData.keys ();
		while (e.hasMoreElements ())
		{
			MetaField mf = (MetaField)e.nextElement ();
			metaLookup.put (mf.getName (), mf);
		}

		return metaLookup;
	}

	/**
	 * Does a deep copy clone of the data
	 */
	public Object clone ()
	{
		Object clonedData;
		Attributes newAttributes = new Attributes ();

		FieldData field;
		Enumeration k = this.keys ();
		while (k.hasMoreElements ())
		{
			MetaField mf = (MetaField)k.nextElement ();
			field = (FieldData)this.get (mf);

			try
			{
				clonedData = field.clone ();
				newAttributes.put (mf, clonedData);
			}
			catch (Exception e)
			{
				// This is a bad error, should not occur.
				Console.error ("Attributes. "
					+ "Unable to clone field=" + field + "", this, e);
				throw new IllegalArgumentException (e
					+ ". Attributes. "
					+ "Unable to clone field=" + field + "");
			}
		}

		return newAttributes;
	}

	/**
	 * Synchronize the values from one set of attributes to another.
	 */
	public void synchronize (FieldData[] clientData)
	{
		int iData= 0;
		while (iData < clientData.length)
		{
			try
			{
				FieldData server = (FieldData)get (clientData[iData].
					getMetaField ());

				if (server != null)
					clientData[iData].synchronizeValue (server);

				put (clientData[iData].getMetaField (),
					clientData[iData]);

				iData++;
			}
			catch (Exception e)
			{
				Console.error ("Attributes. "
					+ "Unable to synchronize field=" + clientData[iData] + "",
					this, e);
				throw new IllegalArgumentException (e
					+ ". Attributes. "
					+ "Unable to clone field=" + clientData[iData] + "");
			}
		}
	}

	/**
	 * Return an array of all the SQLMappable field data.
	 */
	public SQLMappable[] getSQLMappable ()
	{
		FieldData f;
		Vector v;
		SQLMappable[] fd;
		Enumeration e;

		v = new Vector (this.size ());

		e = this.elements ();
		while (e.hasMoreElements ())
		{
			f = (FieldData)e.nextElement ();
			if (f instanceof SQLMappable)
				v.addElement (f);
		}

		fd = new SQLMappable[v.size ()];
		v.copyInto (fd);

		return (fd);
	}

	/**
	 * Get the value for this key.
	 */
	public Object getValue (MetaField key)
	{
		FieldData f = (FieldData)get (key);

		if (f == null)
			return (null);

		return (f.getValue ());
	}

	/**
	 * Get the value for this key as a string object.
	 */
	public String getValueAsString (MetaField key)
	{
		FieldData f = (FieldData)get (key);

		if (f == null)
			return (null);

		return (f.getValue ().toString ());
	}

	/**
	 * Set a new value to this field
	 */
	public Object put (Object key, Object value)
		throws IllegalArgumentException
	{
		// Every put through this method must pair a MetaField key with a FieldData value. Anything
		// else is rejected.
		if (value instanceof FieldData && key instanceof MetaField)
			return super.put (key, value);

		throw new IllegalArgumentException ("Value not of type"
			+ " FieldData or key not of type MetaField.");
	}

	/**
	 * Set a new value to this field
	 */
	public Object put (FieldData value)
	{
		// Keys the entry by the field's own metaField.
		return super.put (value.metaField, value);
	}

	/**
	 * Return as string
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		FieldData fieldData;

		buf.append( "<attributes>\n" );

		Enumeration enumeration = this.elements();

		while( enumeration.hasMoreElements() ){
			fieldData = (FieldData)enumeration.nextElement();
			buf.append( fieldData.toString() + "\n" );
		}

		buf.append( "</attributes>" );
		return buf.toString();
	}


	/**
	 * get the boolean value, or false if it does not exist in the
	 * attributes array
	 */
	public boolean booleanValue( MetaField name )
	{
		// The entry must be a BooleanData, otherwise the cast throws ClassCastException.
		BooleanData booleanData =  (BooleanData)get( name );

		if( booleanData == null ){return false;}

		return booleanData.getValueAsBoolean();
	}

	/**
	 * Return a Number object that is used to define a unique
	 * identifier of this object.
	 */
	public long getSequenceNumber(MetaField sequenceNumberField)
	{
		SeqNbr snbr = (SeqNbr)get(sequenceNumberField);

		if (snbr == null)
			throw new IllegalStateException ("Row does not have a unique identifier");

		// The sequence field's value must be a Long.
		return ((Long)snbr.getValue ()).longValue ();
	}

	/**
	 * Return the unique identifier. This is a string that represents the
	 * key by which this row can be identified.  If this object is broken
	 * at this level, than this method returns a null value.
	 */
	public String getSequenceNumber ()
	{
		SeqNbr snbr = (SeqNbr)get (MetaField.SEQNBR);

		if (snbr == null)
			return (null);

		return (snbr.getValue ().toString ());
	}

	/**
	 * Assign a new sequence number. Generates a new sequence number if
	 * one does not exist.  Otherwise, it sets the reference value for the
	 * sequence.
	 *
	 * @param reference A reference string or null if no reference
	 */
	public SeqNbr assignSeqNbr (String reference)
	{
		SeqNbr seqField = (SeqNbr)get (MetaField.SEQNBR);

		if (seqField == null)
		{
			try
			{
				this.addSequenceField (MetaField.SEQNBR, reference);
				seqField = (SeqNbr)get (MetaField.SEQNBR);
			}
			catch (Exception e)
			{
				Console.error ("Unable to assign new sequence.", this, e);
				throw new IllegalStateException ("Cannot obtain a new sequence number.");
			}
		}
		else
		{
			seqField.setReferenceValue (reference);
		}

		return seqField;
	}

	/**
	 * update the values of this attributes set from another attributes set
	 */
	public void updateValues( Attributes otherFields ){

		Enumeration keys = otherFields.keys();

		MetaField key;
		
		while( keys.hasMoreElements() ){

			key = (MetaField)keys.nextElement();

			this.put( key, otherFields.get( key ) );
		}
	}

	public void updateValues( MetaField[] metaFields,
		FieldData[] fieldData){

		if( metaFields.length != fieldData.length ){
			throw new IllegalArgumentException
				("Attributes.create() lengths not equal. meta="
				+ metaFields.length + " fields=" + fieldData.length );
		}

		for( int i=0; i<metaFields.length; i++ ){
			this.put (metaFields[i], fieldData[i]);
		}
	}

	public void updateValues( FieldData[] fields ){

		for(int i=0; i<fields.length; i++ ){

			this.put( fields[i].getMetaField(), fields[i] );
		}
	}

	public void updateValue( FieldData field, Object value ){

		field.setValue( value );
		this.put( field.getMetaField(), field );
	}

	/**
	 * fields and values are paired by index. values must be at least as long as fields.
	 */
	public void updateValues( FieldData[] fields, Object[] values ){

		for(int i=0; i<fields.length; i++ ){
			fields[i].setValue( values[i] );
			this.put( fields[i].getMetaField(), fields[i] );
		}
	}

	/**
	 * Copies values into the caller's fields. Fields with no matching entry keep their current
	 * value.
	 */
	public void getValues( FieldData[] fields ){

		FieldData field;
		
		for(int i=0; i<fields.length; i++ ){

			field = (FieldData)this.get( fields[i].getMetaField() );
			
			if( field != null ){
			
				fields[i].value = field.value;
			
			}
		}
	}
	
	/**
	 * Exceptions from the sequence server propagate to the caller.
	 */
	public SeqNbr addSequenceField( MetaField metaField, String reference )
	throws Exception {
		
		SeqNbr field = new SeqNbr( metaField, 
			SequenceServer.ref.nextSequence(), reference );
		this.put( metaField, field );
		return field;
	}
	
	public SeqNbr addSequenceField( MetaField metaField, long value,
		String reference ){
		
		SeqNbr field = new SeqNbr( metaField, value, reference );
		this.put( metaField, field );
		return field;
	}
	
	/**
	 * primaryKey must parse as a long, else NumberFormatException is thrown. Any existing SEQNBR
	 * entry is replaced.
	 */
	public SeqNbr addSequenceField( String primaryKey, String reference ) {

		SeqNbr seqNbr = new SeqNbr( MetaField.SEQNBR, 
			Long.parseLong( primaryKey ), reference );
		this.put (MetaField.SEQNBR, seqNbr );
		return seqNbr;
	}
	
	public LongData addLongField( MetaField metaField, long value ) {

		LongData field = new LongData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public ObjectData addObjectField( MetaField metaField, Object value) {

		ObjectData field = new ObjectData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public LocaleData addLocaleField( MetaField metaField, Object value) {

		LocaleData field = new LocaleData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public StringData addStringField( MetaField metaField, String value ){

		StringData field = new StringData( metaField, value );
		this.put( metaField, field );
		return field;
	}

	public ReferenceData addReferenceField( MetaField metaField, long key,
		String value ){

		ReferenceData field = new ReferenceData( metaField );
		field.setValue( key, value );
		this.put( metaField, field );
		return field;
	}
	
	public ReferenceData addReferenceField( MetaField metaField, SeqNbr value) {

		ReferenceData field = new ReferenceData( metaField, value);
		this.put( metaField, field );
		return field;
	}
	
	public SQLTimestampData addTimestampField( MetaField metaField,
		Timestamp value ){

		SQLTimestampData field = new SQLTimestampData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public ResponseData addResponseField( MetaField metaField, String question,
		String key, String value ) {

		ResponseData field = new ResponseData( metaField );
		field.setValue( question, key, value );
		this.put( metaField, field );
		return field;
	}
	
	public BigDecimalData addBigDecimalField( MetaField metaField,
		BigDecimal value ) {

		BigDecimalData field = new BigDecimalData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public MoneyData addMoneyField( MetaField metaField, BigDecimal value,
		ReferenceData currency ) {

		MoneyData field = new MoneyData( metaField );
		field.setValue( value, currency );
		this.put(metaField, field);
		return field;
	}
	
	public SQLDateData addSQLDateField( MetaField metaField, Date value) {

		SQLDateData field = new SQLDateData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}
	
	public BooleanData addBooleanField( MetaField metaField, Boolean value) {

		BooleanData field = new BooleanData( metaField );
		field.setValue( value );
		this.put( metaField, field );
		return field;
	}

	public BooleanData addBooleanField( MetaField metaField, boolean value) {

		BooleanData field = new BooleanData( metaField, value );
		this.put( metaField, field );
		return field;
	}
}
