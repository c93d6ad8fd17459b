package org.calnomex.util;

import java.util.Date;

/**
 * Prints reports and errors of the running program, each line stamped with
 * the time and the source object.
 */
public final class Console
{
  private Console()
  {
  }

  public static void report(String message, Object source)
  {
    System.out.println(line(message, source));
  }

  public static void error(String message, Object source, Exception e)
  {
    System.err.println(line(message, source));
    if (e != null)
      e.printStackTrace(System.err);
  }

  private static String line(String message, Object source)
  {
    // Date prints in the JVM default time zone. Reports go to standard output and errors to
    // standard error, so the two streams may interleave.
    StringBuffer line = new StringBuffer().append('[').append(new Date()).append("] ");
    // Prints only the class name of source, not its toString.
    if (source != null)
      line.append(source.getClass().getName()).append(": ");
    return line.append(message).toString();
  }
}
