package org.calnomex.net.server.conf;

import org.calnomex.net.intf.Executable;

/**
 * Extended interface gives the server object a configuration
 * handle. Accessible through RMI. Implemented by core class,
 * but those without a prior relationship to it may get a reference
 * to only RemoteProvider, which doesn't allow for configuration.
 */
public interface RemoteProviderConf extends
    org.calnomex.net.server.RemoteProvider
{
  /**
   * Adds a service to the controlling server process.
   * @param serviceUID Service UID
   * @param service Service
   */
  public void addService(String serviceUID, Executable service)
      throws java.rmi.RemoteException;

  /**
   * Removes a service from the controlling server process.
   * @param serviceUID Service UID
   */
  public Executable removeService(String serviceUID)
      throws java.rmi.RemoteException;
  
  /**
   * Stops the controlling server object and binds a fresh one in its place.
   */
  public void bounce() throws java.rmi.RemoteException;
  
  /**
   * Stops the controlling port from executing more services.
   */
  public void stop() throws java.rmi.RemoteException;

  /**
   * Allows the controlling port to resume executing services.
   */
  public void start() throws java.rmi.RemoteException;
}
