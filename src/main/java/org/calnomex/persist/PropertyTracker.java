/*
 * Keeps one property list per reference object, created on first use and held in one hashtable
 * keyed by that object. The set and get methods forward a named value to that object's list. The
 * apply methods copy a value from a caller's list into the tracked one, and the retrieve methods
 * copy the tracked value out into a caller's list. compact drops the lists of objects that are no
 * longer in use.
 */
package org.calnomex.persist;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyTracker
{
  
  /**
   * Maps each reference object to its AnyPropertyList; Hashtable finds keys by equals and hashCode
   * and rejects a null key, so a null ref fails with a NullPointerException in getList.
   */
  protected Hashtable store = new Hashtable(15);
  
  /**
   * Never returns null: an unknown ref gets a fresh empty list, stored before it is returned, so
   * even a get call adds an entry that stays until compact removes it.
   */
  protected PropertyList getList(Object ref)
  {
    AnyPropertyList list = (AnyPropertyList) store.get(ref);
    if (list == null) {
      list = new AnyPropertyList();
      store.put(ref, list);
    }
    return list;
  }

  /**
   * Each setter passes both the value and its default through to the list of ref; how the two are
   * used is up to that list.
   */
  public void setBoolean(Object ref, String name, boolean val, boolean def){ getList(ref).setBoolean(name, val, def); }
  public void setInteger(Object ref, String name, int val, int def){ getList(ref).setInteger(name, val, def); }
  public void setLong(Object ref, String name, long val, long def){ getList(ref).setLong(name, val, def); }
  public void setString(Object ref, String name, String val, String def){ getList(ref).setString(name, val, def); }
  public void setOption(Object ref, String name, Options options, int val, int def){ getList(ref).setOption(name, options, val, def); }
  public void setColor(Object ref, String name, Color val, Color def){ getList(ref).setColor(name, val, def); }
  public void setFont(Object ref, String name, Font val, Font def){ getList(ref).setFont(name, val, def); }
  public void setURL(Object ref, String name, String val, String def){ getList(ref).setURL(name, val, def); }
  public void setObject(Object ref, String name, Object val, Object def){ getList(ref).setObject(name, val, def); }
  public void setByteArray(Object ref, String name, byte[] val, byte[] def){ getList(ref).setByteArray(name, val, def); }
  public void setObjectArray(Object ref, String name, int leng, Object[] val){ getList(ref).setObjectArray(name, leng, val); }
  
  /**
   * Each getter reads from the list of ref, passing def along as the fallback; calling one on a
   * new ref creates an empty list for it.
   */
  public boolean getBoolean(Object ref, String name, boolean def){ return getList(ref).getBoolean(name, def); }
  public int getInteger(Object ref, String name, int def){ return getList(ref).getInteger(name, def); }
  public long getLong(Object ref, String name, long def){ return getList(ref).getLong(name, def); }
  public String getString(Object ref, String name, String def){ return getList(ref).getString(name, def); }
  public int getOption(Object ref, String name, Options options, int def){ return getList(ref).getOption(name, options, def); }
  public Color getColor(Object ref, String name, Color def){ return getList(ref).getColor(name, def); }
  public Font getFont(Object ref, String name, Font def){ return getList(ref).getFont(name, def); }
  public String getURL(Object ref, String name, String def){ return getList(ref).getURL(name, def); }
  public Object getObject(Object ref, String name, Object def){ return getList(ref).getObject(name, def); }
  public byte[] getByteArray(Object ref, String name, byte[] def){ return getList(ref).getByteArray(name, def); }
  public Object[] getObjectArray(Object ref, String name, Object[] def){ return getList(ref).getObjectArray(name, def); }
  
  /**
   * Copies one value from list into the tracked list of ref: it is read from list with def as the
   * fallback, then stored with the same def, so applyInteger(ref, list, "size", 12) stores
   * whatever list yields for "size" given 12.
   */
  public void applyBoolean(Object ref, PropertyList list, String name, boolean def){ setBoolean(ref, name, list.getBoolean(name, def), def); }
  public void applyInteger(Object ref, PropertyList list, String name, int def){ setInteger(ref, name, list.getInteger(name, def), def); }
  public void applyLong(Object ref, PropertyList list, String name, long def){ setLong(ref, name, list.getLong(name, def), def); }
  public void applyString(Object ref, PropertyList list, String name, String def){ setString(ref, name, list.getString(name, def), def); }
  public void applyOption(Object ref, PropertyList list, String name, Options options, int def){ setOption(ref, name, options, list.getOption(name, options, def), def); }
  public void applyColor(Object ref, PropertyList list, String name, Color def){ setColor(ref, name, list.getColor(name, def), def); }
  public void applyFont(Object ref, PropertyList list, String name, Font def){ setFont(ref, name, list.getFont(name, def), def); }
  public void applyURL(Object ref, PropertyList list, String name, String def){ setURL(ref, name, list.getURL(name, def), def); }
  public void applyObject(Object ref, PropertyList list, String name, Object def){ setObject(ref, name, list.getObject(name, def), def); }
  public void applyByteArray(Object ref, PropertyList list, String name, byte[] def){ setByteArray(ref, name, list.getByteArray(name, def), def); }
  /**
   * The object-array store takes a length rather than a default, so def only serves the read from
   * list and leng goes to the store.
   */
  public void applyObjectArray(Object ref, PropertyList list, String name, int leng, Object[] def){ setObjectArray(ref, name, leng, list.getObjectArray(name, def)); }
  
  /**
   * Mirror of the apply methods: the value read from the tracked list of ref, with def as
   * fallback, is written into list.
   */
  public void retrieveBoolean(Object ref, PropertyList list, String name, boolean def){ list.setBoolean(name, getBoolean(ref, name, def), def); }
  public void retrieveInteger(Object ref, PropertyList list, String name, int def){ list.setInteger(name, getInteger(ref, name, def), def); }
  public void retrieveLong(Object ref, PropertyList list, String name, long def){ list.setLong(name, getLong(ref, name, def), def); }
  public void retrieveString(Object ref, PropertyList list, String name, String def){ list.setString(name, getString(ref, name, def), def); }
  public void retrieveOption(Object ref, PropertyList list, String name, Options options, int def){ list.setOption(name, options, getOption(ref, name, options, def), def); }
  public void retrieveColor(Object ref, PropertyList list, String name, Color def){ list.setColor(name, getColor(ref, name, def), def); }
  public void retrieveFont(Object ref, PropertyList list, String name, Font def){ list.setFont(name, getFont(ref, name, def), def); }
  public void retrieveObject(Object ref, PropertyList list, String name, Object def){ list.setObject(name, getObject(ref, name, def), def); }
  public void retrieveURL(Object ref, PropertyList list, String name, String def){ list.setURL(name, getURL(ref, name, def), def); }
  public void retrieveByteArray(Object ref, PropertyList list, String name, byte[] def){ list.setByteArray(name, getByteArray(ref, name, def), def); }
  public void retrieveObjectArray(Object ref, PropertyList list, String name, int leng, Object[] def){ list.setObjectArray(name, leng, getObjectArray(ref, name, def)); }
  
  /**
   * Removes the list of every tracked ref that does not appear in refs. Membership is tested by
   * identity, not equals, so an equal but distinct object does not keep an entry; an empty refs
   * array empties the whole table.
   */
  public void compact(Object[] refs)
  {
    Enumeration keys = store.keys();
    while (keys.hasMoreElements()) {
      Object obj = keys.nextElement();
      // Linear scan of refs; ending with i equal to refs.length means no match, which marks the
      // key for removal.
      int i = 0; 
      while (i < refs.length && refs[i] != obj) i++;
      if (i >= refs.length) store.remove(obj);
    }
  }
  
}
