package org.calnomex.intf;

/**
 * Hears of an element leaving a queue once its work is done.
 */
public interface QueueListener
{
  public void readQueue(Object element);
}
