package org.calnomex.vft;

import java.io.Serializable;

import org.calnomex.vft.server.LCIServer;

/** An object sent to an ExecServer to be run there.
    @see org.calnomex.vft.server.ExecServer */
public interface RemotelyExecutable extends Serializable {

    /** Runs on the server that received the object.
        @param peerConnection the connection the object came on, for the reply.
        @param server the server that received it. */
    public void execute(Connection peerConnection, LCIServer server) throws Exception;

}
