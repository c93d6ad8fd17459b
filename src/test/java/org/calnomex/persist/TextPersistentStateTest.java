/*
 * Checks the text and binary persistent-state formats. The main entry point encodes a sample text
 * file to binary and decodes it back; the decoded text must equal a fresh save of the same sample.
 * Other tests parse hand-written text and save and load frozen PropertyItem graphs, in which
 * shared or cyclic objects come back as one instance through references. The binary format is
 * pushed past 65535 elements. A reference to an object not yet read must fail with a SyntaxError.
 */
package org.calnomex.persist;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.calnomex.io.FastInputStream;
import org.calnomex.io.FastOutputStream;
import org.calnomex.io.ScannerInputStream;
import org.calnomex.io.SyntaxError;
import org.junit.Test;

public class TextPersistentStateTest
{
  /**
   * Wraps a string in a ScannerInputStream over its bytes in the default charset.
   */
  static ScannerInputStream scanner(String text)
  {
    return new ScannerInputStream(new ByteArrayInputStream(text.getBytes()));
  }

  @Test
  public void encodeThenDecodeGivesTheSameObject() throws Exception
  {
    File bin = File.createTempFile("obj", ".bin");
    File txt = File.createTempFile("obj", ".txt");
    bin.deleteOnExit();
    txt.deleteOnExit();
    // Calls the command-line entry point twice: text to binary, then binary back to text in a
    // second temp file.
    TextPersistentState.main(new String[] { "-encode", "samples/object.txt", bin.getPath() });
    TextPersistentState.main(new String[] { "-decode", bin.getPath(), txt.getPath() });

    // Saving the parsed sample gives the canonical text layout, which the decoded file must match
    // exactly.
    PersistentObject sample = new TextPersistentState().loadPersistentObject(new ScannerInputStream("samples/object.txt"));
    FastOutputStream canon = new FastOutputStream();
    new TextPersistentState().save(canon, sample);
    String decoded = new String(Files.readAllBytes(txt.toPath()));
    assertEquals(canon.toString(), decoded);

    PersistentObject obj = new TextPersistentState().loadPersistentObject(scanner(decoded));
    assertEquals("sample", obj.get("name"));
    // Integers read back as Long.
    assertEquals(new Long(12), obj.get("n"));
    assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, (byte[]) obj.get("data"));
    Object[] list = (Object[]) obj.get("list");
    assertEquals(3, list.length);
    assertEquals(new Long(1), ((PersistentObject) list[0]).get("k"));
    // The child attribute and the second list entry load as one object.
    assertSame(obj.get("child"), list[1]);
    assertNull(list[2]);
  }

  @Test
  public void readsEmptyObjectsByteArraysAndEscapes() throws Exception
  {
    PersistentObject obj = new TextPersistentState().loadPersistentObject(scanner("{a=<>,b=< 0a ff >,c={},d=\"\\u20ac\\q\"}"));
    assertEquals("\u20acq", obj.get("d"));
    assertEquals(0, ((byte[]) obj.get("a")).length);
    assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, (byte[]) obj.get("b"));
    assertEquals(0, ((PersistentObject) obj.get("c")).natts);
  }

  @Test
  public void savesAndLoadsFrozenObjects() throws Exception
  {
    DateTime shared = new DateTime(new Date(5000));
    // shared appears twice. The nested item holds quotes and a newline, which the text form must
    // escape and restore.
    PropertyItem item = new PropertyItem(new Object[] { shared, new PropertyItem("a \"b\"\n"), shared });
    FastOutputStream out = new FastOutputStream();
    new TextPersistentState().save(out, item);
    String text = out.toString();
    // A reference to an earlier object must appear in the text after its first character.
    assertTrue(text, text.indexOf("@1") > 0);

    Object[] back = ((PropertyItem) new TextPersistentState().loadObject(scanner(text))).getArray(null);
    assertEquals(new Date(5000), ((DateTime) back[0]).value);
    assertEquals("a \"b\"\n", ((PropertyItem) back[1]).getString(null));
    assertSame(back[0], back[2]);
  }

  @Test
  public void keepsCyclesAndEqualObjectsApart() throws Exception
  {
    PropertyItem loop = new PropertyItem((Object) null);
    // The item holds itself, a cycle that must come back as one object pointing to itself.
    loop.setObject(loop);
    FastOutputStream out = new FastOutputStream();
    // Two equal DateTime values stay two objects after loading, so sharing follows identity, not
    // equals.
    new TextPersistentState().save(out, new PropertyItem(new Object[] { new DateTime(new Date(7)), new DateTime(new Date(7)), loop }));
    Object[] back = ((PropertyItem) new TextPersistentState().loadObject(scanner(out.toString()))).getArray(null);
    assertNotSame(back[0], back[1]);
    assertSame(back[2], ((PropertyItem) back[2]).getObject(null));
  }

  @Test
  public void binaryKeepsLongArraysAndHighReferences() throws Exception
  {
    // 70000 is above 65535, so neither this array length nor the 70000-byte array length fits in
    // 16 bits.
    PersistentObject[] arr = new PersistentObject[70000];
    for (int i = 0; i < arr.length; i++)
      arr[i] = new PersistentObject(0);
    // The last slot repeats its neighbour, so loading must map a high-numbered reference back to
    // the same object.
    arr[69999] = arr[69998];
    PersistentObject obj = new PersistentObject(2);
    obj.add("data", 4, new byte[70000]);
    obj.add("list", 5, arr);
    FastOutputStream out = new FastOutputStream();
    new BinaryPersistentState().save(out, obj);
    obj = new BinaryPersistentState().loadPersistentObject(new FastInputStream(new ByteArrayInputStream(out.toByteArray())));
    assertEquals(70000, ((byte[]) obj.get("data")).length);
    arr = (PersistentObject[]) obj.get("list");
    assertEquals(70000, arr.length);
    assertSame(arr[69998], arr[69999]);
  }

  @Test
  public void referenceOutOfRange()
  {
    try {
      // No object numbered 4 has been read when @4 is met, so loading stops with a SyntaxError
      // that names the number.
      new TextPersistentState().loadPersistentObject(scanner("{a=1,b=@4}"));
      fail();
    }
    catch (SyntaxError e) {
      assertEquals("reference out of range: 4", e.getMessage());
    }
  }
}
