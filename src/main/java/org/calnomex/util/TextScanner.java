package org.calnomex.util;

/**
 * Scans columns of values for text.
 */
public final class TextScanner
{
  private TextScanner()
  {
  }

  /**
   * Finds the n-th run (1 = first) of adjacent entries of the column that
   * equal the text.
   * @return The inclusive bounds of the run, or null if there is none.
   */
  public static Bounds match(Object[] column, String text, int n)
  {
    int found = 0;
    int index = 0;
    while (index < column.length)
    {
      // Entries match by toString. A null entry never matches and ends a run.
      if (column[index] != null && text.equals(column[index].toString()))
      {
        int lower = index;
        // Moves to the last entry of the run, so the index++ below resumes after it.
        while (index + 1 < column.length && column[index + 1] != null
          && text.equals(column[index + 1].toString()))
          index++;
        // An n below 1 never matches, so the result is null. Example: column a, a, b, a with n = 2
        // gives Bounds(3, 3).
        if (++found == n)
          return new Bounds(lower, index);
      }
      index++;
    }
    return null;
  }
}
