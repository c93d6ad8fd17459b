package org.calnomex.net.server;

import org.calnomex.cache.Cache;
import org.calnomex.cache.immutable.CacheFactory;
import org.calnomex.net.intf.Executable;
import org.calnomex.net.server.conf.RemoteProviderConf;

/**
 * This RemoteProviders essential purpose is to run Runnable services
 * in a separate thread. It also has the convenience of adding, restarting
 * and stopping services within the same VM that it is run on.
 */
public final class RemoteProviderImpl extends
    java.rmi.server.UnicastRemoteObject implements RemoteProviderConf
{
  /**
   * Maps service UID to Executable for both execute(String, Object) and getService.
   */
  private Cache cache = CacheFactory.create();

  private String host;

  /**
   * volatile, so a stop or start made on one RMI call thread is seen by calls on other threads.
   */
  private volatile boolean stopped = false;

  public RemoteProviderImpl(String host) throws java.rmi.RemoteException
  {
    this.host = host;
    // RMI loads classes from remote callers only under a security manager, so one is installed if
    // none exists.
    if (System.getSecurityManager() == null)
      System.setSecurityManager(new java.rmi.RMISecurityManager());
    // The UnicastRemoteObject constructor has already exported this object, so it can be bound
    // right away.
    bind(this);
  }

  /* (non-Javadoc)
   * @see org.calnomex.net.server.RemoteProvider#execute(java.lang.Runnable)
   */
  public void execute(Runnable service) throws java.rmi.RemoteException
  {
    // stop only refuses new work. Threads that were already started keep running.
    if (stopped)
      throw new IllegalStateException("RemoteProvider is stopped");

    new Thread(service).start();
  }

  /* (non-Javadoc)
   * @see org.calnomex.net.server.RemoteProvider#execute(java.lang.String, java.lang.Object)
   */
  public Object execute(String serviceUID, Object parameter)
      throws java.rmi.RemoteException
  {
    if (stopped)
      throw new IllegalStateException("RemoteProvider is stopped");

    // An unknown UID is an IllegalArgumentException here, while getService returns null for it.
    Executable ex = (Executable) cache.get(serviceUID);
    if (ex == null)
      throw new IllegalArgumentException(serviceUID
          + " not registered in service directory");
    return ex.execute(parameter);
  }

  /* (non-Javadoc)
   * @see org.calnomex.net.server.conf.RemoteProviderConf#getService(java.lang.String)
   */
  public Executable getService(String serviceUID)
      throws java.rmi.RemoteException
  {
    if (stopped)
      throw new IllegalStateException("RemoteProvider is stopped");
    return (Executable) cache.get(serviceUID);
  }

  /* (non-Javadoc)
   * @see org.calnomex.net.server.conf.RemoteProviderConf#addService(java.lang.String, org.calnomex.net.intf.Executable)
   */
  public void addService(String serviceUID, Executable service)
      throws java.rmi.RemoteException
  {
    checkConf();
    cache.put(serviceUID, service);
  }

  /* (non-Javadoc)
   * @see org.calnomex.net.server.conf.RemoteProviderConf#removeService(java.lang.String)
   */
  public Executable removeService(String serviceUID)
      throws java.rmi.RemoteException
  {
    checkConf();
    // The entry is read before invalidate so it can be returned; null if it was not registered.
    Executable ex = (Executable) cache.get(serviceUID);
    cache.invalidate(serviceUID);
    return ex;
  }

  /**
   * Stops this instance, binds a new RemoteProviderImpl to the
   * RemoteProviderConf URL in its place, and unexports this one.
   */  
  public void bounce() throws java.rmi.RemoteException
  {
    // Stopped first so this instance refuses work while the new one replaces it under the same
    // name. The new instance's constructor already rebinds, so this bind repeats it. unexport with
    // force=true also cuts off calls still in progress.
    stop();
    bind(new RemoteProviderImpl(host));
    unexportObject(this, true);
  }
  
	/* (non-Javadoc)
	 * @see org.calnomex.net.server.conf.RemoteProviderConf#stop()
	 */
	public void stop() throws java.rmi.RemoteException
	{
		checkConf();
		stopped = true;
	}

  /* (non-Javadoc)
	 * @see org.calnomex.net.server.conf.RemoteProviderConf#start()
	 */
	public void start() throws java.rmi.RemoteException
	{
		checkConf();
		stopped = false;
	}

	public static void main(String[] argv) throws Exception
	{
    new RemoteProviderImpl(argv[0]);
		System.out.println("RemoteProvider, RemoteProviderConf started.");
	}
  
  /**
   * The configuration methods take calls from this machine only, as the
   * RMI registry does for binding; a call within this VM passes.
   */
  private void checkConf() throws java.rmi.RemoteException
  {
    try
    {
      // getClientHost throws ServerNotActiveException when no RMI call is in progress on this
      // thread, as with a direct local call.
      java.net.InetAddress client = java.net.InetAddress.getByName(getClientHost());
      // A non-null NetworkInterface means the address belongs to this host, so calls from any of
      // its own addresses pass.
      if (!client.isLoopbackAddress()
          && java.net.NetworkInterface.getByInetAddress(client) == null)
        throw new java.rmi.AccessException("RemoteProviderConf refused to " + client);
    }
    catch (java.rmi.server.ServerNotActiveException e)
    {
      // not a remote call
    }
    catch (java.io.IOException e)
    {
      // A failed address lookup refuses the call rather than letting it through.
      throw new java.rmi.AccessException("RemoteProviderConf refused", e);
    }
  }

  private void bind(RemoteProviderImpl obj) throws java.rmi.RemoteException
  {
    try
    {
    // rebind replaces whatever is bound under this name, so the newest instance wins.
    java.rmi.Naming.rebind("//" + host + "/RemoteProviderConf", obj);
    }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
      throw new IllegalStateException(e.toString());
    }
  }
}
