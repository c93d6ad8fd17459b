package org.calnomex.net.server;

import org.calnomex.net.intf.Executable;

/**
 * Remote interface for running services.
 */
public interface RemoteProvider extends java.rmi.Remote
{
  /**
   * Executes a Runnable in a separate thread.
   * @param service Service to run.
   */
  public void execute(Runnable service) throws java.rmi.RemoteException;

  /**
   * Executes a registered service within the same thread.
   * @param service UID of the service to run.
   * @param param Parameter passed directly to service class.
   * @return An object, can be vendor specific
   */
  public Object execute(String service, Object param)
      throws java.rmi.RemoteException;

  /**
   * Returns a Executable with a given service UID. No multi-threading
   * needed.
   * @param serviceUID Service UID. Some arbitrary name. Reference to
   * this service.
   */
  public Executable getService(String serviceUID)
      throws java.rmi.RemoteException;
}
