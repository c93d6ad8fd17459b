package org.calnomex.vft.server;

import java.io.IOException;

import org.calnomex.util.Console;
import org.calnomex.vft.Connection;
import org.calnomex.vft.RemotelyExecutable;

/** A server that runs every RemotelyExecutable it receives, on the
    thread of the peer that sent it. An exception thrown there goes
    back to the peer as the reply. */
public class ExecServer extends LCIServer {

    public ExecServer(String name, int port) {
        super(name, port);
    }

    /**
     * Runs on the sending peer's thread, so that peer's next object waits until execute returns.
     */
    public void objectReceived(Object object, Connection connection) {
        // Every object is counted and passed to the listeners first, whatever its type.
        super.objectReceived(object, connection);
        if (!(object instanceof RemotelyExecutable)) {
          return;
        }
        try {
          ((RemotelyExecutable)object).execute(connection, this);
        } catch (Exception e) {
          try {
            // The exception object itself goes back as the reply.
            connection.sendObject(e);
          } catch (IOException f) {
            Console.error("Unable to return "+e+" to the peer", this, f);
          }
        }
    }

}
