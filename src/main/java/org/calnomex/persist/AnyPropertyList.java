package org.calnomex.persist;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Used as a configuration vehicle. There are two ways to utilize this class:<BR>
 * <U>Method 1</U>: when properties are known at compile time, use default constructor
 * and call methods of the form <B><TT>setXXX(String, value)</TT></B><BR>
 * <U>Method 2</U>: when properties are <B><I>not</I></B> known at compile time then, to add a new
 * property, call one of the methods: <B><TT>setXXX(String, value, defaultValue)</TT></B>.
 * Note that <TT>defaultValue</TT> is not used outside of the context of
 * <B><TT>setXXX(String, value, defaultValue)</TT></B>.<BR>
 * In addition to the previous methods there are equivalents whose signatures do not include the parameter
 * <B><TT>defaultValue</TT></B>. Such methods are guaranteed to work correctly only when the property has already
 * beed added, i.e., when method <B><TT>setXXX(String, value, defaultValue)</TT></B> has been called
 * at least once. Otherwise, the invocation of such methods will be a no-op <BR>
 */

public class AnyPropertyList extends PropertyList implements PropertyObject {
    /**
     * Both collections hold the same items: properties gives lookup by name, propsVector keeps
     * insertion order; every add and remove must touch both.
     */
    protected Hashtable properties = new FastHash();
    protected Vector propsVector = new Vector();

    public AnyPropertyList() {
    }

    /**
     * Saves the items as one object array under "props", in insertion order.
     */
    public void getProperties(PropertyList list) {
        int s = propsVector.size();
        Object[] a = new Object[s];

        propsVector.toArray((a));
        list.setObjectArray("props", s, a);
    }

    /**
     * Replaces all current items; a missing "props" entry leaves the list empty rather than
     * unchanged.
     */
    public void setProperties(PropertyList list) {
        Object[] props = list.getObjectArray("props", null);

        propsVector = new Vector();
        properties = new FastHash();

        if (props == null)
            return;

        for (int i = 0; i < props.length; i++) {
            AnyPropertyItem prop = (AnyPropertyItem) props[i];
            // A later item with a duplicate name replaces the earlier one in the map but both stay
            // in the vector.
            properties.put(prop.name, prop);
            propsVector.addElement(prop);
        }

    }

    /**
     * Order-sensitive: two lists with the same items in a different order are not equal.
     */
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof AnyPropertyList) {
            AnyPropertyList other = (AnyPropertyList) obj;
            Vector props = other.getProperties();
            if (props.size() == propsVector.size()) {
                result = true;
                for (int i = 0; i < props.size(); i++) {
                    AnyPropertyItem item = (AnyPropertyItem) props.elementAt(i);

                    if (item.equals(propsVector.elementAt(i)) == false) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets the property items in insertion order
     */
    public Vector getProperties() {
        // Returns the live vector, so changes by the caller affect this list.
        return propsVector;
    }

    /**
     * Gets a property
     */
    public AnyPropertyItem getProperty(String name) {
        return (AnyPropertyItem) properties.get(name);
    }

    public void removeProperty(String name) {
        AnyPropertyItem item = (AnyPropertyItem) properties.get(name);
        if (item == null)
            return;

        //remove from both collections
        propsVector.remove(item);
        properties.remove(name);
    }

    /**
     * Gets the value of a property
     *
     * @param name string value of property to retrieve
     * @return the <I>value</I> of property <U>name</U>
     */
    public Object getPropertyValue(String name) {
        AnyPropertyItem item = getProperty(name);
        return (item == null) ? null : item.getValue();
    }

    protected void setProperty(int type, String name, Object value, Object def) {
        setProperty(type, name, null, value, def);
    }

    /**
     * Sets a property, adding it if it does not exist yet; otherwise only its value changes
     */
    protected void setProperty(int type, String name, Options opts, Object value, Object def) {
        AnyPropertyItem item = getProperty(name);

        if (item == null) {
            item = new AnyPropertyItem(type, name, opts, value, def);
            properties.put(name, item);
            propsVector.addElement(item);
        } else {
            item.setValue(value);
        }
    }

    /**
     * Gets the boolean value of a property
     */
    public boolean getBoolean(String nm, boolean def) {
        Boolean val = (Boolean) getPropertyValue(nm);
        return (val != null) ? val.booleanValue() : def;
    }

    /**
     * Gets the integer value of a property
     */
    public int getInteger(String nm, int def) {
        // Integers are stored as Long, so this narrows with intValue and can wrap values outside
        // the int range.
        Long val = (Long) getPropertyValue(nm);
        return (val != null) ? val.intValue() : def;
    }

    /**
     * Gets the long value of a property
     */
    public long getLong(String nm, long def) {
        Long val = (Long) getPropertyValue(nm);
        return (val != null) ? val.longValue() : def;
    }

    /**
     * Gets the String value of a property
     *
     * @param nm  string value of property to retrieve
     * @param def string value of property to use if property has no value
     * @return when <I>value</I> of property <U>name</U> is <B>not</B> <CODE>null</CODE>
     *         returns <I>value</I>, otherwise returns <U>def</U>
     */
    public String getString(String nm, String def) {
        String val = (String) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets an Option value of a property
     *
     * @param nm   string value of property to retrieve
     * @param opts options object to use for value retrieval
     * @param def  option value to use if property has no <I>value</I>
     * @return the option integer for object <I>value</I> as looked up in
     *         <B><TT>opts</TT></B>, or <U>def</U> if the property has no value
     */
    public int getOption(String nm, Options opts, int def) {
        String val = (String) getPropertyValue(nm);
        // A value not found in opts maps to 0, not to def.
        return (val != null) ? opts.get(val) : def;
    }

    /**
     * Gets the value of a Color type property
     *
     * @return the color <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         Color type and <U>def</U>, otherwise
     */
    public Color getColor(String nm, Color def) {
        Color val = (Color) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets the value of a Font type property
     *
     * @return the font <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         Font type and <U>def</U>, otherwise
     */
    public Font getFont(String nm, Font def) {
        Font val = (Font) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets the value of a URL type property
     *
     * @return the URL <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         URL type and <U>def</U>, otherwise
     */
    public String getURL(String nm, String def) {
        String val = (String) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets the value of a Date type property
     *
     * @return the Date <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         Date type and <U>def</U>, otherwise
     */
    public Date getDate(String nm, Date def) {
        Date val = (Date) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets the value of an Object type property
     *
     * @return the Object <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         Object type and <U>def</U>, otherwise
     */
    public Object getObject(String nm, Object def) {
        Object val = getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /**
     * Gets the value of a ByteArray type property
     *
     * @return the ByteArray <I>value</I> of property <U>nm</U> when <I>value<I> is of
     *         ByteArray type and <U>def</U>, otherwise
     */
    public byte[] getByteArray(String nm, byte[] def) {
        byte[] val = (byte[]) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    public Object[] getObjectArray(String nm, Object[] def) {
        Object[] val = (Object[]) getPropertyValue(nm);
        return (val != null) ? val : def;
    }

    /* Setters that use a default value. These need to be called at least once for the property in
       question to get added to the property list
       Other calls to these setters for the same property will change the property's value and not
       its default value.
       The default value of a property is used only when property is first added and
       is provided, typically, at compile time
    */

    /**
     * Sets a property of type Boolean
     */
    public void setBoolean(String nm, boolean val, boolean def) {
        setProperty(AnyPropertyItem.V_BOOLEAN, nm, new Boolean(val), new Boolean(def));
    }

    /**
     * Sets a property of type Integer
     */
    public void setInteger(String nm, int val, int def) {
        setProperty(AnyPropertyItem.V_INT, nm, new Long(val), new Long(def));
    }

    /**
     * Sets a property of type Long
     */
    public void setLong(String nm, long val, long def) {
        // Longs share the V_INT type tag with integers; both hold a Long.
        setProperty(AnyPropertyItem.V_INT, nm, new Long(val), new Long(def));
    }

    /**
     * Sets a property of type String
     */
    public void setString(String nm, String val, String def) {
        setProperty(AnyPropertyItem.V_STRING, nm, val, def);
    }

    /**
     * Sets a property of type Option
     */
    public void setOption(String nm, Options opts, int val, int def) {
        // Stores the option names, not the ints, so the saved value reads back through
        // opts.get(String).
        setProperty(AnyPropertyItem.V_OPTION, nm, opts, opts.get(val), opts.get(def));
    }

    /**
     * Sets a property of type Color
     */
    public void setColor(String nm, Color val, Color def) {
        setProperty(AnyPropertyItem.V_COLOR, nm, val, def);
    }

    /**
     * Sets a property of type Font
     */
    public void setFont(String nm, Font val, Font def) {
        setProperty(AnyPropertyItem.V_FONT, nm, val, def);
    }

    /**
     * Sets a property of type URL
     */
    public void setURL(String nm, String val, String def) {
        setProperty(AnyPropertyItem.V_URL, nm, val, def);
    }

    public void setObject(String nm, Object val, Object def) {
        setProperty(AnyPropertyItem.V_OBJECT, nm, val, def);
    }

    public void setByteArray(String nm, byte[] val, byte[] def) {
        setProperty(AnyPropertyItem.V_BYTE_ARRAY, nm, val, def);
    }

    /**
     * Copies the first len elements so later changes to the caller's array do not show through;
     * len larger than val.length throws.
     */
    public void setObjectArray(String nm, int len, Object[] val) {
        Object[] o = val;
        if (val != null) {
            o = new Object[len];
            System.arraycopy(val, 0, o, 0, len);
        }
        setProperty(AnyPropertyItem.V_OBJECT_ARRAY, nm, o, null);
    }

    /*Getters without a default value - to be used with predefined properties, i.e. properties that
       were added using one of the setter methods with a default value parameter
    */

    /**
     * Gets the value of a Boolean type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         Boolean type and default <B><CODE>false</CODE></B>, otherwise
     */
    public boolean getBoolean(String nm) {
        return getBoolean(nm, false);
    }

    /**
     * Gets the value of an Integer type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         Integer type and default <B><CODE>0</CODE></B>, otherwise
     */
    public int getInteger(String nm) {
        return getInteger(nm, 0);
    }

    /**
     * Gets the value of a Long value type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         Long type and default <B><CODE>0</CODE></B>, otherwise
     */
    public long getLong(String nm) {
        return getLong(nm, 0L);
    }

    /**
     * Gets the value of a String type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         String type and default <B><CODE>null</CODE></B>, otherwise
     */
    public String getString(String nm) {
        return getString(nm, null);
    }

    /**
     * Gets the value of a Color type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         Color type and default <B><CODE>null</CODE></B>, otherwise
     */
    public Color getColor(String nm) {
        return getColor(nm, null);
    }

    /**
     * Gets the value of a Font type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         Font type and default <B><CODE>null</CODE></B>, otherwise
     */
    public Font getFont(String nm) {
        return getFont(nm, null);
    }

    /**
     * Gets the value of a URL type property
     *
     * @return returns the <I>value</I> of property <U>nm</U> when property is of
     *         URL type and default <B><CODE>null</CODE></B>, otherwise
     */
    public String getURL(String nm) {
        return getURL(nm, null);
    }


    /**
     * Sets a property of type Boolean
     */
    public void setBoolean(String nm, boolean val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(new Boolean(val));
    }

    /**
     * Sets a property of type Integer
     */
    public void setInteger(String nm, int val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(new Long(val));
    }

    /**
     * Sets a property of type Long
     */
    public void setLong(String nm, long val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(new Long(val));
    }

    /**
     * Sets a property of type String
     */
    public void setString(String nm, String val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(val);
    }

    /**
     * Sets a property of type Color
     */
    public void setColor(String nm, Color val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(val);
    }

    /**
     * Sets a property of type Font
     */
    public void setFont(String nm, Font val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(val);
    }

    /**
     * Sets a property of type URL
     */
    public void setURL(String nm, String val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(val);
    }

    public void setByteArray(String nm, byte[] val) {
        AnyPropertyItem item = getProperty(nm);
        if (item != null)
            item.setValue(val);
    }

    /**
     * Lists the properties of self
     */
    public void list() {
        Enumeration e = propsVector.elements();
        while (e.hasMoreElements()) {
            System.out.println(e.nextElement());
        }
    }

    public String toString() {
        String result = "";

        Enumeration e = propsVector.elements();
        while (e.hasMoreElements()) {
            result += e.nextElement() + "\n";
        }

        return result;
    }

}
