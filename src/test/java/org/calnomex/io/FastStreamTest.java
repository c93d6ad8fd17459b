/*
 * Checks FastOutputStream and FastInputStream: a property list round trip through a temporary
 * file, and write failures that set an error flag rather than throw.
 */
package org.calnomex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.calnomex.persist.AnyPropertyList;
import org.junit.Test;

public class FastStreamTest
{
  @Test
  public void propertyListRoundTrip() throws Exception
  {
    AnyPropertyList list = new AnyPropertyList();
    list.setString("name", "alpha", null);
    list.setString("kind", "beta", null);
    File file = File.createTempFile("fast", ".bin");
    file.deleteOnExit();
    FastOutputStream out = new FastOutputStream(file.getPath());
    out.writeObject(list);
    out.close();
    FastInputStream in = new FastInputStream(file.getPath());
    assertEquals(list, in.readObject());
    in.close();
  }

  private static FastOutputStream failing()
  {
    // Each write to the wrapped stream throws, so the error comes up once more than the 6 given
    // here must go out: after seven single bytes, or two four-byte ints.
    return new FastOutputStream(new OutputStream() {
      public void write(int b) throws IOException { throw new IOException("disk full"); }
    }, 6);
  }

  @Test
  public void failedFlushIsKeptNotThrown()
  {
    FastOutputStream bytes = failing(), ints = failing();
    for (int i = 0; i < 7; i++) {
      bytes.write(i);
    }
    for (int i = 0; i < 2; i++) {
      ints.writeInt(i);
    }
    assertTrue(bytes.getError() && ints.getError());
  }

  @Test
  public void tooLongUTFIsAnError()
  {
    FastOutputStream out = new FastOutputStream();
    // 70000 one-byte characters exceed the 65535 bytes a two-byte UTF length can count; a size of
    // 0 shows nothing was written.
    out.writeUTF("a".repeat(70000));
    assertTrue(out.getError());
    assertEquals(0, out.size());
  }
}
