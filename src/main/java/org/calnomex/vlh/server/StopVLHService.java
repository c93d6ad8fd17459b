package org.calnomex.vlh.server;

import org.calnomex.vft.Connection;
import org.calnomex.vft.RemotelyExecutable;
import org.calnomex.vft.server.LCIServer;

/** A way to stop and shutdown a DB Agent. */
public class StopVLHService implements RemotelyExecutable {
    /**
     * Waits for the write queue to drain before destroying the pool, so queued writes still reach
     * the database.
     */
    public void execute(Connection peerConnection, LCIServer server) throws Exception {
        // Get the serverPort we were sent from
        String serverPort = server.getPort()+"";
        // Just do a test make sure the queue is completely bled
        VLHServiceEnv.waitForFlushedQueue();
        // A port with no entry here skips the pool step; only the reply and shutdown happen.
        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        if (supportObj!=null) {
          if (supportObj.connectionPool!=null) {
            // destroy it
            supportObj.connectionPool.destroy();
          }
        }
        peerConnection.sendObject("VLH Service on port "+serverPort+" shutdown without error.");
        // Sleep for one half seconds so the object gets sent back
        new Thread() {
          public void run() {
            try {
              Thread.sleep(500);
            } catch (Exception e) { ; }
            server.shutdown();
          }
        }.start();
    }

}
