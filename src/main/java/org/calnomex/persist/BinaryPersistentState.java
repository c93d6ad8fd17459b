/*
 * Writes a PersistentObject tree to a binary stream and reads it back, sharing repeated items
 * through indexes. save writes the header and saveObject walks each object's attributes, calling
 * saveNeeded before every attribute, name, value and nested object, so each item is either
 * numbered in hash or replaced by a back-reference. loadPersistentObject checks the header, then
 * loadObj and loadAttr rebuild the tree, appending every item to loaded so its position equals the
 * index the writer gave it. Property objects pass through freezeObject before saving and
 * thawObject after loading.
 */
package org.calnomex.persist;

import java.util.Vector;

import org.calnomex.io.FastInputStream;
import org.calnomex.io.FastOutputStream;
import org.calnomex.io.SyntaxError;

/**
 * Binary format: magic, version bytes, then tagged records where 0x40, 0x80 or 0xC0 added to a tag
 * means a one-byte, two-byte or four-byte back-reference into the table of already written items,
 * and 0x20 added to a byte or object array tag means an int length in place of a short.
 */
public class BinaryPersistentState extends PersistentState
{
	/**
	 * Items read so far, in reading order; back-references are positions in this vector.
	 */
	Vector loaded = new Vector();

	/**
	 * Saving and loading must number items identically: the writer hashes each new item in order,
	 * and the reader appends to loaded in the same order, including a slot for every attribute.
	 */
	public void save( FastOutputStream out, PropertyObject obj )
	{
		// Turns the property object into a PersistentObject tree first.
		save( out, freezeObject( obj ));
	}

	public void save( FastOutputStream out, PersistentObject obj )
	{
		out.writeInt( MAGIC_NUMBER );
		out.write( MAJOR_VERSION );
		out.write( MINOR_VERSION );

		if( saveNeeded( out, obj, T_OBJECT ))
			saveObject( out, obj );
	}

	// Writes a back-reference and returns false if obj was already saved
	boolean saveNeeded( FastOutputStream out, Object obj, int type )
	{
		// The lookup uses equals and hashCode, so equal Strings or Longs share one index even when
		// they are different objects.
		Integer i = (Integer)hash.get( obj );
		if ( i != null ) {
			int val = i.intValue();
			// Indexes from 256 use a short, and from 65536 an int.
			if ( val < 256 ) {
				out.write( type | REF_BYTE );
				out.write( val );
			} else if ( val < 65536 ) {
				out.write( type | REF_SHORT );
				out.writeShort( val );
			} else {
				out.write( type | 0xC0 );
				out.writeInt( val );
			}

			return( false );
		}

		// Indexes follow first-seen order, which the reader reproduces by appending to loaded.
		hash.put( obj, new Integer(index++));

		return( true );
	}

	void saveObject( FastOutputStream out, PersistentObject obj )
	{
		out.write( T_OBJECT );
		out.writeShort( obj.natts );

		for ( int i = 0; i < obj.natts; i++ )
		{
			PersistentAttribute att = obj.atts[i];
			// A repeated attribute is written only as a reference, with no name or value after it.
			if ( ! saveNeeded( out, att, T_ATTRIBUTE ))
				continue;

			if ( saveNeeded( out, att.name, T_STRING ) )
			{
				out.write( T_STRING );
				out.writeUTF( att.name );
			}

			// The value is numbered under the attribute's type, so a repeated value becomes a
			// reference tagged with that type.
			if ( saveNeeded( out, att.value, att.type ))
			{
				switch ( att.type )
				{
					case T_INTEGER :
						long val = ((Long) att.value).longValue();
						// use the smallest encoding that holds the value
						if (((byte)val) == val)
						{
							out.write( T_BYTE );
							out.write((int)val);
						}
						else if (((short)val) == val)
						{
							out.write( T_SHORT );
							out.writeShort((int)val);
						}
						else if (((int)val) == val)
						{
							out.write( T_INT );
							out.writeInt((int)val);
						}
						else
						{
							out.write( T_LONG );
							out.writeLong(val);
						}
						break;
					case T_STRING:
					{
						out.write(T_STRING);
						String s = (String)att.value;
						String decoded = "";
						// decode \\uXXXX style escapes (four hex digits after a backslash)
						for (int j = 0; j < s.length(); j++)
						{
							int n = 0;
							// Example: the characters a, backslash, 0, 0, 4, 1 become "aA". A
							// backslash with fewer than four characters after it, or with
							// characters that do not parse as hex, is copied as is. The index is
							// keyed on the undecoded string.
							if(s.charAt(j) != '\\')
							{
								decoded += s.charAt(j);
							}
							else
							{
								try
								{
									n = Integer.parseInt(s.substring(j+1,j+5),16);
									j += 4;
								}
								catch(StringIndexOutOfBoundsException e)
								{
									decoded += s.charAt(j);
									continue;
								}
								catch(NumberFormatException e)
								{
									decoded += s.charAt(j);
									continue;
								}
								decoded += String.valueOf((char)n);
							}
						}
						out.writeUTF(decoded);
						break;
					}
					// The nested object was already numbered by saveNeeded, so saveObject only
					// writes its tag and attributes.
					case T_OBJECT:
						saveObject( out, (PersistentObject) att.value );
						break;
					case T_BYTE_ARRAY:
					{
						byte[] data = (byte[]) att.value;
						// Length is written as a short, which the loader reads unsigned; from
						// 65536 bytes the tag takes 0x20 and the length an int.
						if ( data.length < 65536 ) {
							out.write( T_BYTE_ARRAY );
							out.writeShort( data.length );
						} else {
							out.write( 0x20 | T_BYTE_ARRAY );
							out.writeInt( data.length );
						}
						out.write( data, 0, data.length );
						break;
					}
					case T_OBJECT_ARRAY:
					{
						PersistentObject[] arr = ( PersistentObject[] ) att.value;
						int n = arr.length;
						if ( n < 65536 ) {
							out.write( T_OBJECT_ARRAY );
							out.writeShort( n );
						} else {
							out.write( 0x20 | T_OBJECT_ARRAY );
							out.writeInt( n );
						}
						for ( int j = 0; j < n; j++ )
						{
							PersistentObject element = arr[j];
							// A null element is written as T_NULL and takes no index.
							if ( element != null )
							{
								if ( saveNeeded( out, element, T_OBJECT ) )
									saveObject( out, element );
							}
							else out.write ( T_NULL );
						}
					}
				}
			}
		}
	}

	public Object loadObject( FastInputStream in )
		throws SyntaxError
	{
		return( thawObject( loadPersistentObject( in )));
	}

	public PersistentObject loadPersistentObject( FastInputStream in )
		throws SyntaxError
	{
		int v;

		v = in.readInt();
		if (v != MAGIC_NUMBER)
			throw new SyntaxError( "bad magic number: " + v );
		v = in.read();
		if (v != MAJOR_VERSION)
			throw new SyntaxError( "incompatible major version: " + v );
		// The minor version is read only to move past it; any value is accepted.
		v = in.read(); // minor version
		return( loadObj( in ));
	}

	/**
	 * Reads one object record, including top-level objects and array elements; T_NULL is valid
	 * only for array elements.
	 */
	PersistentObject loadObj( FastInputStream in )
		throws SyntaxError
	{
		int nAtts, i, token;
		PersistentObject state;


		switch ( token = in.read()) {
			case T_OBJECT:
				nAtts = in.readUnsignedShort();
				state = new PersistentObject( nAtts );
				// The object is added before its attributes so its index comes first, as on the
				// writing side.
				loaded.addElement( state );
				for ( i = 0; i < nAtts; i++ )
				{
					state.add( loadAttr( in ));
				}
				return( state );

			case T_NULL:
				return( null );

			case REF_BYTE | T_OBJECT:
				return( (PersistentObject) loaded.elementAt( in.read()));

			case REF_SHORT | T_OBJECT:
				return( (PersistentObject) loaded.elementAt( in.readUnsignedShort()));

			case 0xC0 | T_OBJECT:
				return( (PersistentObject) loaded.elementAt( in.readInt()));

			default:
				throw new SyntaxError( "unexpected: " + token );
		}
	}

	PersistentAttribute loadAttr( FastInputStream in )
		throws SyntaxError
	{
		// Stays -1 when the whole attribute is a back-reference.
		int slot = -1;
		PersistentAttribute att;
		String nm;
		int i, token;

		switch ( token = in.read())
		{
			case T_STRING:
				nm = in.readUTF();
				slot = loaded.size();
				// The null placeholder holds the attribute's own index, which the writer assigned
				// before the name's; it is filled in after the value is read.
				loaded.addElement( null );
				loaded.addElement( nm );
				break;
			case REF_BYTE | T_STRING:
				nm = (String) loaded.elementAt( in.read());
				slot = loaded.size();
				loaded.addElement( null );
				break;
			case REF_SHORT | T_STRING:
				nm = (String) loaded.elementAt( in.readUnsignedShort());
				slot = loaded.size();
				loaded.addElement( null );
				break;
			case 0xC0 | T_STRING:
				nm = (String) loaded.elementAt( in.readInt());
				slot = loaded.size();
				loaded.addElement( null );
				break;
			case REF_BYTE | T_ATTRIBUTE:
				return( (PersistentAttribute) loaded.elementAt( in.read()));
			case REF_SHORT | T_ATTRIBUTE:
				return( (PersistentAttribute) loaded.elementAt( in.readUnsignedShort()));
			case 0xC0 | T_ATTRIBUTE:
				return( (PersistentAttribute) loaded.elementAt( in.readInt()));
			default:
				throw new SyntaxError( "invalid attribute name: " + token );
		}

		switch ( token = in.read()) {
			case T_BYTE:
				// The byte cast restores the sign: a byte written for -5 reads as 251 and becomes
				// -5 again.
				att = new PersistentAttribute( nm, T_INTEGER, new Long((byte) in.read()));
				loaded.addElement( att.value );
				break;
			case T_SHORT:
				att = new PersistentAttribute( nm, T_INTEGER, new Long(in.readShort()));
				loaded.addElement( att.value );
				break;
			case T_INT:
				att = new PersistentAttribute( nm, T_INTEGER, new Long(in.readInt()));
				loaded.addElement( att.value );
				break;
			case T_LONG:
				att = new PersistentAttribute( nm, T_INTEGER, new Long(in.readLong()));
				loaded.addElement( att.value );
				break;
			case T_STRING:
				att = new PersistentAttribute( nm, T_STRING, in.readUTF());
				loaded.addElement( att.value );
				break;
			case T_OBJECT:
			{
				int nAtts = in.readUnsignedShort();
				PersistentObject state = new PersistentObject( nAtts );
				loaded.addElement( state );
				for ( i = 0; i < nAtts; i++ )
				{
					state.add( loadAttr( in ));
				}
				att = new PersistentAttribute( nm, T_OBJECT, state );
				break;
			}
			case T_BYTE_ARRAY:
			case 0x20 | T_BYTE_ARRAY:
			{
				// The length is an unsigned short, or an int when the 0x20 flag is set.
				byte[] data = new byte[token == T_BYTE_ARRAY ? in.readUnsignedShort() : in.readInt()];
				loaded.addElement( data );
				// read may return fewer bytes than asked for, so the loop continues until the
				// array is full, and a negative result means the stream ended.
				for ( int n = 0; n < data.length; n += i )
				{
					i = in.read( data, n, data.length-n );
					if ( i < 0 )
						throw new SyntaxError( "unexpected EOF" );
				}
				att = new PersistentAttribute( nm, T_BYTE_ARRAY, data );
				break;
			}
			case T_OBJECT_ARRAY:
			case 0x20 | T_OBJECT_ARRAY:
			{
				PersistentObject[] objs = new PersistentObject[token == T_OBJECT_ARRAY ? in.readUnsignedShort() : in.readInt()];
				// The array is added before its elements, matching the writer, which numbers the
				// array before saving the elements.
				loaded.addElement( objs );
				for ( i = 0; i < objs.length; i++ )
				{
					objs[i] = loadObj( in );
				}
				att = new PersistentAttribute( nm, T_OBJECT_ARRAY, objs);
				break;
			}
			case REF_BYTE | T_INTEGER:
			case REF_BYTE | T_STRING:
			case REF_BYTE | T_OBJECT:
			case REF_BYTE | T_BYTE_ARRAY:
			case REF_BYTE | T_OBJECT_ARRAY:
				// Masking off the reference bits leaves the value type, so the attribute keeps the
				// original type code.
				att = new PersistentAttribute( nm, token & T_MASK, loaded.elementAt( in.read()));
				break;
			case REF_SHORT | T_INTEGER:
			case REF_SHORT | T_STRING:
			case REF_SHORT | T_OBJECT:
			case REF_SHORT | T_BYTE_ARRAY:
			case REF_SHORT | T_OBJECT_ARRAY:
				att = new PersistentAttribute( nm, token & T_MASK, loaded.elementAt( in.readUnsignedShort()));
				break;
			case 0xC0 | T_INTEGER:
			case 0xC0 | T_STRING:
			case 0xC0 | T_OBJECT:
			case 0xC0 | T_BYTE_ARRAY:
			case 0xC0 | T_OBJECT_ARRAY:
				att = new PersistentAttribute( nm, token & T_MASK, loaded.elementAt( in.readInt()));
				break;
			default:
				throw new SyntaxError( "invalid attribute value: " + token );
		}

		// slot stays -1 only for back-referenced attributes, which already own a slot.
		if ( slot >= 0 )
			loaded.setElementAt( att, slot );

		return( att );
	}

}
