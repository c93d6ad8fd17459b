/*
 * Maps option names to integer values and back, keeping a list of the main names in the order they
 * were added. add records both directions plus the list entry, while addSynonym adds only a
 * name-to-value entry, so get(int) still returns the main name. equals and getOptionsString depend
 * only on the listed names.
 */
package org.calnomex.persist;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps option names (and synonyms) to Integer values and back.
 * The option names, in the order added, form the <I>options</I>
 * string returned by getOptionsString()
 */
public class Options
   implements Serializable
{
   /**
    * Holds both name-to-Integer and Integer-to-name entries in one table.
    */
   Hashtable hash;
   Vector list;

   public Options()
   {
      hash = new Hashtable( 10 );
      list = new Vector();
   }

   /**
    * Only String keys with Integer values reach hash, and no reverse entries are made, so get(int)
    * returns null for them. String keys with other values are still listed.
    */
   public Options( Hashtable options )
   {
			hash = new Hashtable( 10 );
      list = new Vector();

      Enumeration keys = options.keys();
      while( keys.hasMoreElements() )
      {
      	 Object testKey = keys.nextElement();
      	 if( testKey instanceof String )
	         list.addElement( testKey );
      }

      for ( int i = 0; i < list.size(); i++ )
      {
			 String key = (String)list.elementAt( i );
       Object testItem = options.get( key );
       if( testItem instanceof Integer )
       		hash.put( key, testItem );
      }
   }

   /**
    * Compares only the listed names in order, so values and synonyms do not affect equality.
    */
   public boolean equals( Object obj )
   {
   	 boolean result = false;

     if ( obj instanceof Options )
       result = ( (Options)obj ).getOptionsString().equals( getOptionsString() );

   	 return( result );
   }

   /**
    * The tables are copied, but the names and Integers in them are shared.
    */
   public Object clone()
   {
      Options copy = new Options();
      copy.hash = (Hashtable)hash.clone();
      copy.list = (Vector)list.clone();
      return( copy );
   }

   /**
    * Example: add("red", 1) stores "red" to 1 and 1 to "red", and appends "red" to the list.
    * Adding the same name again lists it twice.
    */
   public void add( String nm, int value )
   {
   	  Integer i = new Integer( value );
      hash.put( nm, i );
      hash.put( i, nm );

      list.addElement( nm );
   }

   public void addSynonym( String nm, int value )
   {
      hash.put( nm, new Integer( value ));
   }

   public int get( String nm )
   {
      return( get( nm, 0 ));
   }

   public int get( String nm, int def )
   {
      // A null name returns def.
      if ( nm == null )
         return( def );

      Integer i = (Integer)hash.get( nm );
      return( i != null ? i.intValue() : 0 );
   }

   public String get( int i )
   {
      return( (String)hash.get( new Integer( i )));
   }

   public Vector getOptions()
   {
      return( list );
   }

   /**
    * Example: names "a" and "b" give "a,b"; an empty list gives "".
    */
   public String getOptionsString()
   {
      StringBuffer buf = new StringBuffer();
      Enumeration e;
      int n = 0;

      for ( e = list.elements(); e.hasMoreElements(); n++ )
      {
         if ( n > 0 )
            buf.append( ',' );
         buf.append( e.nextElement());
      }
      return( buf.toString());
   }
}
