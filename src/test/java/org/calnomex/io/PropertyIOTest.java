/*
 * Checks PropertyIO and the persistent-object format. Each kind of PropertyItem, a property list
 * and a DateTime go through a file in a temporary directory and must come back equal. Mixed
 * persistent objects must read back in the order written, and corrupted headers must give the
 * expected SyntaxError messages.
 */
package org.calnomex.io;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.calnomex.persist.AnyPropertyList;
import org.calnomex.persist.DateTime;
import org.calnomex.persist.PropertyItem;
import org.junit.Test;

public class PropertyIOTest
{
  /**
   * Set by propertyObjectsComeBackEqual before any DirIO uses it; the other tests don't touch it.
   */
  static File dir;

  static class DirIO extends PropertyIO
  {
    protected String getDirBase() { return dir.getPath(); }
  }

  public static class Point implements Streamable
  {
    public int x, y;
    public void writeObject(FastOutputStream s) { s.writeInt(x); s.writeInt(y); }
    public void readObject(FastInputStream s)
    {
      // Reads in the order writeObject wrote; a SyntaxError is wrapped so a bad stream still fails
      // the test.
      try { x = s.readInt(); y = s.readInt(); }
      catch (SyntaxError e) { throw new RuntimeException(e); }
    }
  }

  /**
   * Every call writes the same file name, overwriting the last; the exists check shows the write
   * went into dir.
   */
  static Object back(PropertyIO io, Object obj) throws IOException
  {
    io.writePropertyObject((org.calnomex.persist.PropertyObject) obj, "obj.bin");
    assertTrue(new File(dir, "obj.bin").exists());
    return io.readPropertyObject("obj.bin");
  }

  @Test
  public void propertyObjectsComeBackEqual() throws Exception
  {
    dir = File.createTempFile("pio", "");
    dir.delete();
    dir.mkdir();
    PropertyIO io = new DirIO();

    AnyPropertyList list = new AnyPropertyList();
    list.setString("name", "alpha", null);
    assertEquals(list, back(io, list));

    // Each default passed to the getter is the opposite of the stored value, so a lost value can't
    // pass by falling back to it.
    assertFalse(((PropertyItem) back(io, new PropertyItem(false))).getBoolean(true));
    assertTrue(((PropertyItem) back(io, new PropertyItem(true))).getBoolean(false));
    assertEquals(-42, ((PropertyItem) back(io, new PropertyItem(-42))).getInteger(0));
    // 1L << 40 is 1099511627776, past the int range, so a value cut to 32 bits would fail.
    assertEquals(1L << 40, ((PropertyItem) back(io, new PropertyItem(1L << 40))).getLong(0));
    assertEquals("text", ((PropertyItem) back(io, new PropertyItem("text"))).getString(null));
    Color color = new Color(10, 20, 30);
    assertEquals(color, ((PropertyItem) back(io, new PropertyItem(color))).getColor(null));
    Font font = new Font("Serif", Font.BOLD, 14);
    assertEquals(font, ((PropertyItem) back(io, new PropertyItem(font))).getFont(null));
    Object inner = ((PropertyItem) back(io, new PropertyItem((Object) new PropertyItem(7)))).getObject(null);
    assertEquals(7, ((PropertyItem) inner).getInteger(0));
    // An array of a nested item and a null checks both kinds of element and the length of 2.
    Object[] arr = ((PropertyItem) back(io, new PropertyItem(new Object[] { new PropertyItem("a"), null }))).getArray(null);
    assertEquals(2, arr.length);
    assertEquals("a", ((PropertyItem) arr[0]).getString(null));
    assertNull(arr[1]);

    Date date = new Date(1234567890123L);
    assertEquals(date, ((DateTime) back(io, new DateTime(date))).value);
  }

  @Test
  public void persistentObjectKinds() throws Exception
  {
    Point p = new Point();
    p.x = 3;
    p.y = -4;
    FastOutputStream out = new FastOutputStream();
    out.writePersistentObject(null);
    out.writePersistentObject(p);
    out.writePersistentObject(new Date(99));
    out.writePersistentObject(new PropertyItem("prop"));
    // The same Point written a second time must still read back as a Point with y of -4.
    out.writePersistentObject(p);
    FastInputStream in = new FastInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
    assertNull(in.readPersistentObject());
    Point q = (Point) in.readPersistentObject();
    assertEquals(3, q.x);
    assertEquals(-4, q.y);
    assertEquals(new Date(99), in.readPersistentObject());
    assertEquals("prop", ((PropertyItem) in.readPersistentObject()).getString(null));
    assertEquals(-4, ((Point) in.readPersistentObject()).y);
    // -1 shows the five reads used every byte written.
    assertEquals(-1, in.read());
  }

  static String readError(byte[] data)
  {
    try {
      new FastInputStream(new java.io.ByteArrayInputStream(data)).readObject();
      return null;
    }
    catch (SyntaxError e) {
      return e.getMessage();
    }
  }

  @Test
  public void badHeaders()
  {
    FastOutputStream out = new FastOutputStream();
    out.writeObject(new PropertyItem(1));
    byte[] data = out.toByteArray();
    // Flipping the low bit of byte 3 must fail the magic number check; it is flipped back before
    // byte 4, the major version, is set to 2.
    data[3] ^= 1;
    assertTrue(readError(data).startsWith("bad magic number"));
    data[3] ^= 1;
    data[4] = 2;
    assertEquals("incompatible major version: 2", readError(data));
  }
}
