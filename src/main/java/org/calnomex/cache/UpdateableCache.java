package org.calnomex.cache;

/**
 * A cache whose entries are staged by put and published together by update.
 */
public interface UpdateableCache extends Cache
{
  /**
   * Publishes every staged put so that readers see them together.
   */
  public void update();
}
