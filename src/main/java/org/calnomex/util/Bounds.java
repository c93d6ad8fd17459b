package org.calnomex.util;

/**
 * An inclusive range of indexes.
 */
public class Bounds
{
  /**
   * Both ends are included: Bounds(2, 4) covers three indexes.
   */
  public int lower;

  public int upper;

  public Bounds(int lower, int upper)
  {
    this.lower = lower;
    this.upper = upper;
  }
}
