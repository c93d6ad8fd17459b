package org.calnomex.adt;

import java.util.Vector;

/**
 * A pool of reusable elements. The subclass creates the elements in batches
 * through <code>createPool</code>; the pool grows by a batch whenever no
 * element is free.
 */
public abstract class Pool
{
  /**
   * Elements ready to hand out, used as a stack: the most recently freed element goes out first.
   */
  private Vector free = new Vector();

  /**
   * Every element created and not yet deallocated; free accepts only elements listed here.
   */
  private Vector all = new Vector();

  protected boolean disposed = false;

  /**
   * Hands out a free element, growing the pool when none is free.
   */
  public synchronized Object get() throws Exception
  {
    if (disposed)
      throw new IllegalStateException("Pool is disposed");
    if (free.isEmpty())
    {
      // A batch of zero elements leaves free empty, and lastElement then throws
      // NoSuchElementException.
      Object[] created = createPool();
      for (int i = 0; i < created.length; i++)
      {
        all.addElement(created[i]);
        free.addElement(created[i]);
      }
    }
    Object element = free.lastElement();
    free.removeElementAt(free.size() - 1);
    return element;
  }

  /**
   * Returns an element handed out by <code>get</code> to the pool.
   */
  public synchronized void free(Object element)
  {
    // Foreign elements and repeated frees are ignored, so one element is never handed out twice.
    if (all.contains(element) && !free.contains(element))
      free.addElement(element);
  }

  /**
   * Removes all elements from the pool.
   * @return The elements that were in the pool, free or handed out.
   */
  protected synchronized Object deallocate()
  {
    Object[] elements = all.toArray();
    all.removeAllElements();
    free.removeAllElements();
    return elements;
  }

  protected abstract Object[] createPool() throws Exception;

  protected abstract void disposePool() throws Exception;
}
