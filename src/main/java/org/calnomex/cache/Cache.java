package org.calnomex.cache;

/**
 * A keyed store of objects.
 */
public interface Cache
{
  public Object get(Object key);

  public void put(Object key, Object value);

  /**
   * Removes key, so a later get no longer finds its value.
   */
  public void invalidate(Object key);
}
