package org.calnomex.net.intf;

/**
 * Serializable so an implementation can be passed by value through the RMI call addService.
 */
public interface Executable extends java.io.Serializable
{
  /**
   * Runs the service with the given parameter and returns its result.
   */
  public Object execute(final Object parameter);
}
