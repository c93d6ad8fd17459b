package org.calnomex.cache.immutable;

import java.util.Hashtable;

import org.calnomex.cache.UpdateableCache;

/**
 * Creates caches that read from an immutable snapshot without locking.
 * A put is staged and is published into a new snapshot by update; until then
 * a get finds it among the staged entries.
 */
public final class CacheFactory
{
  private CacheFactory()
  {
  }

  public static UpdateableCache create()
  {
    return new ImmutableCache();
  }

  private static final class ImmutableCache implements UpdateableCache
  {
    /**
     * Replaced, never changed in place, so readers get a consistent map without locking. Volatile
     * makes each new map visible to all threads.
     */
    private volatile Hashtable published = new Hashtable();

    private final Hashtable staged = new Hashtable();

    public Object get(Object key)
    {
      // The unlocked check spares readers the lock when nothing is staged.
      if (!staged.isEmpty())
      {
        synchronized (this)
        {
          if (staged.containsKey(key))
            return staged.get(key);
        }
      }
      return published.get(key);
    }

    public synchronized void put(Object key, Object value)
    {
      staged.put(key, value);
    }

    public synchronized void invalidate(Object key)
    {
      staged.remove(key);
      if (published.containsKey(key))
      {
        // Copy-on-write: readers still holding the old map keep seeing it unchanged.
        Hashtable next = (Hashtable) published.clone();
        next.remove(key);
        published = next;
      }
    }

    public synchronized void update()
    {
      // With nothing staged, the same map stays published.
      if (staged.isEmpty())
        return;
      Hashtable next = (Hashtable) published.clone();
      next.putAll(staged);
      staged.clear();
      published = next;
    }
  }
}
