package org.calnomex.util;

/**
 * String and byte helpers.
 */
public final class StringHelper
{
  private StringHelper()
  {
  }

  /**
   * @return true when both arrays hold the same bytes.
   */
  public static boolean compare(byte[] a, byte[] b)
  {
    // Two nulls compare equal; null and an array do not.
    return java.util.Arrays.equals(a, b);
  }
}
