package org.calnomex.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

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
}
