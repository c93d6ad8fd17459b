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
	Vector v = new Vector();

	/**
	 * Saving and loading must number items identically: the writer hashes each new item in order,
	 * and the reader appends to v in the same order, including a slot for every attribute.
	 */
	public void save( FastOutputStream out, PropertyObject obj )
	{
		save( out, freezeObject( obj ));
	}

	public void save( FastOutputStream out, PersistentObject obj )
	{
		// The magic number and major version 1 are checked by loadPersistentObject; minor version
		// is written but ignored on load.
		out.writeInt( 0x322122 );
		out.write( 1 ); // major version
		out.write( 5 ); // minor version

		if( saveNeeded( out, obj, 3 ))
			saveObject( out, obj );
	}

	// Writes a back-reference and returns false if obj was already saved
	boolean saveNeeded( FastOutputStream out, Object obj, int type )
	{
		Integer i = (Integer)hash.get( obj );
		if ( i != null ) {
			int val = i.intValue();
			// Indexes from 256 use a short, and from 65536 an int.
			if ( val < 256 ) {
				out.write( type | 0x40 );
				out.write( val );
			} else if ( val < 65536 ) {
				out.write( type | 0x80 );
				out.writeShort( val );
			} else {
				out.write( type | 0xC0 );
				out.writeInt( val );
			}

			return( false );
		}

		hash.put( obj, new Integer(index++));

		return( true );
	}

	void saveObject( FastOutputStream out, PersistentObject obj )
	{
		out.write( 3 );
		out.writeShort( obj.natts );

		for ( int i = 0; i < obj.natts; i++ )
		{
			PersistentAttribute att = obj.atts[i];
			// The attribute's own slot is numbered before its name and value, matching the null
			// placeholder loadAttr reserves.
			if ( ! saveNeeded( out, att, 14 ))
				continue;

			if ( saveNeeded( out, att.name, 2 ) )
			{
				out.write( 2 );
				out.writeUTF( att.name );
			}

			if ( saveNeeded( out, att.value, att.type ))
			{
				switch ( att.type )
				{
					case 1 :
						long val = ((Long) att.value).longValue();
						// use the smallest encoding that holds the value
						if (((byte)((int)val)) == val)
						{
							out.write( 8 );
							out.write((int)val);
						}
						else if (((short)((int)val)) == val)
						{
							out.write( 9 );
							out.writeShort((int)val);
						}
						else if (((int)val) == val)
						{
							out.write( 10 );
							out.writeInt((int)val);
						}
						else
						{
							out.write( 11 );
							out.writeLong(val);
						}
						break;
					case 2:
					{
						out.write(2);
						String s = (String)att.value;
						String s2 = "";
						// decode \\uXXXX style escapes (four hex digits after a backslash)
						for (int j = 0; j < s.length(); j++)
						{
							int n = 0;
							if(s.charAt(j) != '\\')
							{
								s2 += s.charAt(j);
							}
							else
							{
								try
								{
									// A backslash followed by non-hex or fewer than four
									// characters is kept literally.
									n = Integer.parseInt(s.substring(j+1,j+5),16);
									j += 4;
								}
								catch(StringIndexOutOfBoundsException e)
								{
									s2 += s.charAt(j);
									continue;
								}
								catch(NumberFormatException e)
								{
									s2 += s.charAt(j);
									continue;
								}
								s2 += String.valueOf((char)n);
							}
						}
						out.writeUTF(s2);
						break;
					}
					case 3:
						saveObject( out, (PersistentObject) att.value );
						break;
					case 4:
					{
						byte[] data = (byte[]) att.value;
						// Length is written as a short, which the loader reads unsigned; from
						// 65536 bytes the tag takes 0x20 and the length an int.
						if ( data.length < 65536 ) {
							out.write( 4 );
							out.writeShort( data.length );
						} else {
							out.write( 0x20 | 4 );
							out.writeInt( data.length );
						}
						out.write( data, 0, data.length );
						break;
					}
					case 5:
					{
						PersistentObject[] arr = ( PersistentObject[] ) att.value;
						int n = arr.length;
						if ( n < 65536 ) {
							out.write( 5 );
							out.writeShort( n );
						} else {
							out.write( 0x20 | 5 );
							out.writeInt( n );
						}
						for ( int j = 0; j < n; j++ )
						{
							PersistentObject obj2 = arr[j];
							if ( obj2 != null )
							{
								if ( saveNeeded( out, obj2, 3 ) )
									saveObject( out, obj2 );
							}
							else out.write ( 0 );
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
		if (v != 0x322122)
			throw new SyntaxError( "bad magic number: " + v );
		v = in.read(); // major version
		if (v != 1)
			throw new SyntaxError( "incompatible major version: " + v );
		v = in.read(); // minor version
		return( loadObj( in ));
	}

	PersistentObject loadObj( FastInputStream in )
		throws SyntaxError
	{
		int nAtts, i, token;
		PersistentObject state;


		switch ( token = in.read()) {
			case 3:
				nAtts = in.readUnsignedShort();
				state = new PersistentObject( nAtts );
				v.addElement( state );
				for ( i = 0; i < nAtts; i++ )
				{
					state.add( loadAttr( in ));
				}
				return( state );

			case 0:
				return( null );

			case 0x40 | 3:
				// One-byte back-reference to an already loaded object.
				return( (PersistentObject) v.elementAt( in.read()));

			case 0x80 | 3:
				return( (PersistentObject) v.elementAt( in.readUnsignedShort()));

			case 0xC0 | 3:
				return( (PersistentObject) v.elementAt( in.readInt()));

			default:
				throw new SyntaxError( "unexpected: " + token );
		}
	}

	PersistentAttribute loadAttr( FastInputStream in )
		throws SyntaxError
	{
		int num = -1;
		PersistentAttribute att;
		String nm;
		int i, token;

		switch ( token = in.read())
		{
			case 2:
				nm = in.readUTF();
				// Reserves a slot for the attribute before reading its name and value, so indexes
				// stay aligned with the writer.
				num = v.size();
				v.addElement( null );
				v.addElement( nm );
				break;
			case 0x40 | 2:
				nm = (String) v.elementAt( in.read());
				num = v.size();
				v.addElement( null );
				break;
			case 0x80 | 2:
				nm = (String) v.elementAt( in.readUnsignedShort());
				num = v.size();
				v.addElement( null );
				break;
			case 0xC0 | 2:
				nm = (String) v.elementAt( in.readInt());
				num = v.size();
				v.addElement( null );
				break;
			case 0x40 | 14:
				return( (PersistentAttribute) v.elementAt( in.read()));
			case 0x80 | 14:
				return( (PersistentAttribute) v.elementAt( in.readUnsignedShort()));
			case 0xC0 | 14:
				return( (PersistentAttribute) v.elementAt( in.readInt()));
			default:
				throw new SyntaxError( "invalid attribute name: " + token );
		}

		switch ( token = in.read()) {
			case 8:
				// The byte is cast so values read as signed, matching the writer's signed byte
				// test.
				att = new PersistentAttribute( nm, 1, new Long((byte) in.read()));
				v.addElement( att.value );
				break;
			case 9:
				att = new PersistentAttribute( nm, 1, new Long(in.readShort()));
				v.addElement( att.value );
				break;
			case 10:
				att = new PersistentAttribute( nm, 1, new Long(in.readInt()));
				v.addElement( att.value );
				break;
			case 11:
				att = new PersistentAttribute( nm, 1, new Long(in.readLong()));
				v.addElement( att.value );
				break;
			case 2:
				att = new PersistentAttribute( nm, 2, in.readUTF());
				v.addElement( att.value );
				break;
			case 3:
			{
				int nAtts = in.readUnsignedShort();
				PersistentObject state = new PersistentObject( nAtts );
				v.addElement( state );
				for ( i = 0; i < nAtts; i++ )
				{
					state.add( loadAttr( in ));
				}
				att = new PersistentAttribute( nm, 3, state );
				break;
			}
			case 4:
			case 0x20 | 4:
			{
				byte[] data = new byte[token == 4 ? in.readUnsignedShort() : in.readInt()];
				v.addElement( data );
				// Loops because read may return fewer bytes than requested.
				for ( int n = 0; n < data.length; n += i )
				{
					i = in.read( data, n, data.length-n );
					if ( i < 0 )
						throw new SyntaxError( "unexpected EOF" );
				}
				att = new PersistentAttribute( nm, 4, data );
				break;
			}
			case 5:
			case 0x20 | 5:
			{
				PersistentObject[] objs = new PersistentObject[token == 5 ? in.readUnsignedShort() : in.readInt()];
				v.addElement( objs );
				for ( i = 0; i < objs.length; i++ )
				{
					objs[i] = loadObj( in );
				}
				att = new PersistentAttribute( nm, 5, objs);
				break;
			}
			case 0x40 | 1:
			case 0x40 | 2:
			case 0x40 | 3:
			case 0x40 | 4:
			case 0x40 | 5:
				// Back-referenced values take their type from the low six bits of the tag.
				att = new PersistentAttribute( nm, token & 0x3f, v.elementAt( in.read()));
				break;
			case 0x80 | 1:
			case 0x80 | 2:
			case 0x80 | 3:
			case 0x80 | 4:
			case 0x80 | 5:
				att = new PersistentAttribute( nm, token & 0x3f, v.elementAt( in.readUnsignedShort()));
				break;
			case 0xC0 | 1:
			case 0xC0 | 2:
			case 0xC0 | 3:
			case 0xC0 | 4:
			case 0xC0 | 5:
				att = new PersistentAttribute( nm, token & 0x3f, v.elementAt( in.readInt()));
				break;
			default:
				throw new SyntaxError( "invalid attribute value: " + token );
		}

		// num stays -1 only for back-referenced attributes, which already own a slot.
		if ( num >= 0 )
			v.setElementAt( att, num );

		return( att );
	}

}
