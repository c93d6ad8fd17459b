package org.calnomex.vlh.server;

import org.calnomex.vft.Connection;
import org.calnomex.vft.server.LCIServer;

/** An superclass to provide write cache / queuing to modification methods. */
public abstract class QueuableVLHMethod extends AbstractVLHMethod {

    /**
     * Server mode is set before queuing so the deferred method keeps its connection and port. Once
     * queued, later errors do not reach this caller.
     */
    public void execute(Connection peerConnection, LCIServer server) throws Exception {
        setServerMode(peerConnection, server);
        if (!VLHServiceEnv.queuingEnabled) {
          method();
          return;
        }
        VLHServiceEnv.queue.addElement(this, this);
    }

}
