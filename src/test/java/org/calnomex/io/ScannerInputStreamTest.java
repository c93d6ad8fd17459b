/*
 * Feeds three lines to ScannerInputStream.main through a swapped System.in and checks the counts
 * it prints.
 */
package org.calnomex.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScannerInputStreamTest
{
  @Test
  public void mainCountsTokensAndLines()
  {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream("a b c\n# comment\nx=\"s t\", -12\r\n".getBytes()));
      System.setOut(new PrintStream(buf, true));
      ScannerInputStream.main(new String[0]);
    }
    finally {
      System.setIn(in);
      System.setOut(out);
    }
    String report = buf.toString();
    // The 8 tokens are a, b, c, x, =, "s t", the comma and -12; the comment line adds none.
    assertTrue(report, report.contains("tokens=8"));
    assertTrue(report, report.contains("lines=3"));
  }
}
