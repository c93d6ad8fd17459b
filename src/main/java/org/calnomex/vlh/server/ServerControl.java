/*
 * Command-line control that starts or stops the VLH listeners described in a properties file.
 * start initializes VLHServiceEnv, opens one ExecServer for each port key in serviceMap and one
 * more for the file service when one exists, attaches any pluggable listeners, and starts each
 * server. After start, main runs vlhMonitor, which prints a report every 10 seconds and exits the
 * JVM once every listener has shut down. stop sends a StopVLHService object to each configured
 * database and file-storage port on localhost, then waits 3 seconds.
 */
package org.calnomex.vlh.server;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.calnomex.util.Console;
import org.calnomex.util.SysEnv;
import org.calnomex.vft.AbstractAgent;
import org.calnomex.vft.Connection;
import org.calnomex.vft.ConnectionEventListener;
import org.calnomex.vft.ObjectListener;
import org.calnomex.vft.server.ExecServer;

/** A command line to initiate and Stop a VLH Service.
    Will look up services by port number in config properties file.
 */
public class ServerControl {
    // The TCP Listeners
    protected static ExecServer[] execServer;
    protected static ExecServer fileServer;
    private static ExecServer adminServer;

    /**
     * Any second argument other than "start" (case is ignored) leads to stop, so "restart" here
     * also stops. Every property is printed before acting.
     */
    public static void main (String arg[]) throws Exception {
        if (arg.length!=2) {
          throw new Exception("Two arguments must be provided. <propertyFile> <start|stop>");
        }
        Properties props = SysEnv.loadPropertiesFromFile(arg[0]);
	System.out.println(arg[1]+" the VLH Service with following properties:");
	Enumeration e = props.keys();
        while (e.hasMoreElements()) {
          String name = (String)e.nextElement();
          String value = props.getProperty(name);
          System.out.println(name+"="+value);
        }
        if (arg[1].equalsIgnoreCase("start")) {
            new ServerControl().start(props);
            vlhMonitor();
        } else {
            new ServerControl().stop(props);
        }
    }

    /**
     * The administrative port is parsed first, so a missing or non-numeric value throws before any
     * listener is created, and the loop then reuses port for each service port.
     */
    protected void start(Properties props) throws Exception {
        VLHServiceEnv.init(props);
        // get the port we need from the property collection
        int port = Integer.parseInt(props.getProperty("VLH.Server.Administrative.Port"));
        // Now get the ports for all vlh
        Enumeration ep = VLHServiceEnv.serviceMap.keys();
        int size = VLHServiceEnv.serviceMap.size();
        // Also check file service
        FileServiceSupport fileService = VLHServiceEnv.getFileService();
        // If there is a file service, then need that as another server
        if (fileService!=null) {
          // The extra slot is the last index, filled after the loop by the file-service listener.
          size++;
        }
        execServer = new ExecServer[size];
        int counter=0;
        while(ep.hasMoreElements()) {
	  String key = (String)ep.nextElement();
	  // serviceMap keys are port numbers held as strings, so a non-numeric key throws here.
	  port = Integer.parseInt(key);
          execServer[counter] = new ExecServer("VLH Service Listener", port);
	  // Check listeners
	  String listener = props.getProperty("VLH.Pluggable.ConnectionEventListener");
	  // if user specifies one, add it
	  if (listener!=null) {
	    // The listener class named in the property is resolved through SysEnv.objectFactory on
	    // every pass, once per server.
	    ConnectionEventListener eventListener = (ConnectionEventListener)SysEnv.objectFactory(listener);
	    execServer[counter].addConnectionListener(eventListener);
	  }
	  listener = props.getProperty("VLH.Pluggable.MethodListener");
	  // if user specifies one, add it
	  if (listener!=null) {
	    ObjectListener objectListener = (ObjectListener)SysEnv.objectFactory(listener);
	    execServer[counter].addObjectListener(objectListener);
	  }
          // counter advances only after the server starts, so after the loop it points at the slot
          // reserved for the file service.
          execServer[counter++].startServer();
	}
        // This listener uses fileService.port but attaches the same two optional pluggable
        // listeners as the database listeners.
        if (fileService!=null) {
          // Now set the last one up
          execServer[counter] = new ExecServer("VLH Service File Service Listener", fileService.port);
	  // Check listeners
	  String listener = props.getProperty("VLH.Pluggable.ConnectionEventListener");
	  // if user specifies one, add it
	  if (listener!=null) {
	    ConnectionEventListener eventListener = (ConnectionEventListener)SysEnv.objectFactory(listener);
	    execServer[counter].addConnectionListener(eventListener);
	  }
	  listener = props.getProperty("VLH.Pluggable.MethodListener");
	  // if user specifies one, add it
	  if (listener!=null) {
	    ObjectListener objectListener = (ObjectListener)SysEnv.objectFactory(listener);
	    execServer[counter].addObjectListener(objectListener);
	  }
          execServer[counter++].startServer();
        }
    }

    protected void stop(Properties config) throws Exception {
        ObjectListener listener = new ObjectListener() {
          public void objectReceived(Object myObject, Connection connection) {
            System.out.println("Message from vlh Service: "+myObject);
          }
          public void connectionClosing(Connection connection) {
            System.out.println("Connection with vlh service closed.");
          }
        };
        StopVLHService stopVLH = new StopVLHService();
        AbstractAgent agentController = null;
	// get the port from the config
	int port;
	// For example, "9001,9002" plus an absent file-storage port gives "9001,9002,", and
	// StringTokenizer skips the empty trailing token, so two stop requests are sent.
	String portList = config.getProperty("VLH.Server.Service.DataBase.Ports")
	    +","+config.getProperty("VLH.Server.FileStorage.Port", "");
	StringTokenizer tokens = new StringTokenizer(portList, ",");
        while (tokens.hasMoreTokens()) {
          port=Integer.parseInt(tokens.nextToken());
	  agentController = new AbstractAgent();
	  agentController.init(listener, "localhost", port);
          agentController.sendObject(stopVLH);
        }
        // The fixed 3 second wait gives the anonymous listener time to print replies before stop
        // returns.
        Thread.sleep(3000);
    }

    /**
     * Calls stop and then start with the same properties, in that order.
     */
    protected void restart(Properties config) throws Exception {
      stop(config);
      start(config);
    }

    /** Sends a report every few seconds, and
        System.exit when all servers are shutdown.
    */
    protected static void vlhMonitor() {
        // Needs execServer to be filled by start first, because any exception, including one from
        // a null array, silently ends the loop.
        try {
          while(true) {
            boolean allAreShutdown=true;
            // Every listener is checked on each pass, and one that is still running keeps the
            // process alive.
            for (int i=0; i<execServer.length; i++) {
              if (!execServer[i].isShutdown()) {
                allAreShutdown=false;
              }
            }
            if (allAreShutdown) {
              // call it a day.
              System.exit(0);
            }
            Console.report(report(),null);
            Thread.sleep(10000);
          }
        } catch (Exception e) {
          // Nothing to get worked up about here. Just exit thread.
        }
    }

    /**
     * Sums objectsReceivedToDate over all listeners and adds the elapsed milliseconds since
     * VLHServiceEnv.start. Queue length appears only when queuing is on, and cache reads, writes
     * and hits only when the write cache is also on.
     */
    protected static String report() {
        StringBuffer report = new StringBuffer();
        long objectsReceivedToDate=0;
        for (int i=0; i<execServer.length; i++) {
          objectsReceivedToDate+=execServer[i].objectsReceivedToDate;
        }
        report.append("VLH Service Report at: ").append(new Date().toString()).append(SysEnv.lineSeparator).
                   append("Objects Processed To Date By Server="+objectsReceivedToDate).append(SysEnv.lineSeparator);
        long elapsed = System.currentTimeMillis()-VLHServiceEnv.start;
        report.append("Total Elpased Time Since First Object="+elapsed).append(SysEnv.lineSeparator);
        if (VLHServiceEnv.queuingEnabled) {
          report.append("Queuing Enabled. Length="+VLHServiceEnv.queue.size()).append(SysEnv.lineSeparator);
	  if (VLHServiceEnv.writeCacheEnabled) {
            report.append("Cache Enabled. Reads="+VLHServiceEnv.cachedQueue.totalReads).append(SysEnv.lineSeparator).
		       append("Writes="+VLHServiceEnv.cachedQueue.totalWrites).append(SysEnv.lineSeparator).
		       append("Cache Hits="+VLHServiceEnv.cachedQueue.totalCacheHits);
	  }
        }
	return report.toString();
    }

}
