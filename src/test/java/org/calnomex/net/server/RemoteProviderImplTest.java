/*
 * Starts an RMI registry in this JVM, launches RemoteProviderImpl in a child JVM and drives it
 * through the stub bound as RemoteProviderConf. A reader thread copies the child's merged output
 * into a shared buffer, which awaitOutput polls to see what ran on the server side. All tests
 * share the child and the registry; each test looks up the stub again.
 */
package org.calnomex.net.server;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.calnomex.net.server.conf.RemoteProviderConf;
import org.calnomex.net.svc.util.PingService;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs RemoteProviderImpl as its own program, under its security manager and
 * the shipped conf/remoteprovider.policy, against a registry in this JVM on
 * port 1099; this JVM gets no security manager.
 */
public class RemoteProviderImplTest
{
  private static Registry registry;

  private static Process server;

  /**
   * A StringBuffer because the reader thread appends while the test thread searches it.
   */
  private static final StringBuffer output = new StringBuffer();

  private RemoteProviderConf rp;

  public static class Mark implements Runnable, java.io.Serializable
  {
    public void run()
    {
      System.out.println("mark ran");
    }
  }

  @BeforeClass
  public static void startServer() throws Exception
  {
    registry = LocateRegistry.createRegistry(1099);
    // Both code locations, so the child can load the provider and also test classes such as Mark,
    // sent to it serialized.
    String cp = path(RemoteProviderImpl.class) + File.pathSeparator
        + path(RemoteProviderImplTest.class);
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.security.policy=conf/remoteprovider.policy", "-cp", cp,
        RemoteProviderImpl.class.getName(), "localhost").redirectErrorStream(
        true).start();
    new Thread()
    {
      public void run()
      {
        try
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(
              server.getInputStream()));
          int c;
          // Reads until the child exits and its output closes.
          while ((c = in.read()) != -1)
            output.append((char) c);
        }
        catch (Exception e)
        {
        }
      }
    }.start();
    // Blocks until the child prints its start line, so no test looks up the stub before it is
    // bound.
    awaitOutput("RemoteProvider, RemoteProviderConf started.");
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.destroy();
    server.waitFor();
    // Forced unexport frees port 1099 in this JVM.
    UnicastRemoteObject.unexportObject(registry, true);
  }

  @Before
  public void lookup() throws Exception
  {
    rp = (RemoteProviderConf) Naming.lookup("//localhost/RemoteProviderConf");
  }

  @Test
  public void servicesAddExecuteGetRemove() throws Exception
  {
    rp.addService("ping", new PingService());
    assertEquals("hello", rp.execute("ping", "hello"));
    // The ping service also prints its argument and a space in the child's output.
    awaitOutput("hello ");
    assertTrue(rp.getService("ping") instanceof PingService);
    assertTrue(rp.removeService("ping") instanceof PingService);
    try
    {
      rp.execute("ping", "hello");
      fail();
    }
    catch (IllegalArgumentException e)
    {
      assertEquals("ping not registered in service directory", e.getMessage());
    }
  }

  @Test
  public void executeRunsRunnableOnServer() throws Exception
  {
    rp.execute(new Mark());
    awaitOutput("mark ran");
  }

  @Test
  public void stopRefusesAndStartResumes() throws Exception
  {
    rp.addService("ping", new PingService());
    // ping, added before stop, must still answer after start.
    rp.stop();
    try
    {
      rp.execute("ping", "x");
      fail();
    }
    catch (IllegalStateException e)
    {
      assertEquals("RemoteProvider is stopped", e.getMessage());
    }
    try
    {
      rp.getService("ping");
      fail();
    }
    catch (IllegalStateException e)
    {
      assertEquals("RemoteProvider is stopped", e.getMessage());
    }
    rp.start();
    assertEquals("x", rp.execute("ping", "x"));
  }

  @Test
  public void bounceBindsFreshInstance() throws Exception
  {
    rp.addService("ping", new PingService());
    // bounce replaces the exported instance, so the old stub fails with NoSuchObjectException and
    // a fresh lookup finds no ping service.
    rp.bounce();
    try
    {
      rp.execute("ping", "x");
      fail();
    }
    catch (java.rmi.NoSuchObjectException e)
    {
      // the old instance is no longer exported
    }
    lookup();
    assertNull(rp.getService("ping"));
  }

  private static String path(Class c) throws Exception
  {
    // Going through the URI turns the code source URL into a file path with escapes such as %20
    // decoded.
    return new File(c.getProtectionDomain().getCodeSource().getLocation()
        .toURI()).getPath();
  }

  private static void awaitOutput(String text) throws Exception
  {
    // Polls at most 200 times 50 ms, about 10 seconds, and then the assertion prints the whole
    // output.
    for (int i = 0; i < 200 && output.indexOf(text) < 0; i++)
      Thread.sleep(50);
    assertTrue("server output: " + output, output.indexOf(text) >= 0);
  }
}
