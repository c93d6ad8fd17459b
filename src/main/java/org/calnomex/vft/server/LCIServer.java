/*
 * Runs a TCP accept loop on its own thread and gives each accepted socket a Connection, read on a
 * thread of its own, with this server as its ObjectListener. Objects from every peer bump a shared
 * counter and pass to each object listener. Connection listeners hear of a peer's opening before
 * its reader thread starts, and of its closing from that reader's last step. startServer must run
 * before shutdown, which closes the port and then each connection still listed.
 */
package org.calnomex.vft.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.calnomex.util.Console;
import org.calnomex.vft.Connection;
import org.calnomex.vft.ConnectionEventListener;
import org.calnomex.vft.ObjectListener;

/** A TCP listener on a port with one thread a peer. Every object a
    peer sends is counted and handed to the object listeners; the
    connection listeners are told when peers connect and disconnect. */
public class LCIServer implements ObjectListener, Runnable {
    public long objectsReceivedToDate=0;
    protected String name;
    protected int port;
    private ServerSocket serverSocket;
    private boolean shutdown=false;
    /**
     * Added to by the accept thread and removed from by each peer's reader thread through
     * connectionClosing.
     */
    private Vector connections=new Vector();
    private Vector connectionListeners=new Vector();
    private Vector objectListeners=new Vector();

    public LCIServer(String name, int port) {
        this.name=name;
        this.port=port;
    }

    public int getPort() { return port; }

    public void addConnectionListener(ConnectionEventListener listener) {
        connectionListeners.addElement(listener);
    }

    public void addObjectListener(ObjectListener listener) {
        objectListeners.addElement(listener);
    }

    /** Opens the port and starts accepting peers. */
    public void startServer() throws IOException {
        serverSocket=new ServerSocket(port);
        new Thread(this, name+" on port "+port).start();
    }

    /** The accept loop, until shutdown. */
    public void run() {
        try {
          while (!shutdown) {
            // Blocks until a peer connects; closing serverSocket in shutdown makes it throw, which
            // ends the loop.
            Socket socket=serverSocket.accept();
            Connection connection=new Connection(socket, this);
            connections.addElement(connection);
            for (int i=0; i<connectionListeners.size(); i++) {
              ((ConnectionEventListener)connectionListeners.elementAt(i)).connectionOpened(connection);
            }
            // Started only after the listeners were told, so connectionOpened comes before any
            // object or closing from this peer.
            new Thread(connection, name+" peer "+socket.getRemoteSocketAddress()).start();
          }
        } catch (IOException e) {
          // An exception caused by shutdown is expected and not logged; any other IOException,
          // from accept or from opening a peer's output stream, ends the loop.
          if (!shutdown) {
            Console.error(name+" stopped accepting on port "+port, this, e);
          }
        }
    }

    /** Closes the port and every peer connection. */
    public void shutdown() {
        shutdown=true;
        try {
          serverSocket.close();
        } catch (IOException ignore) {
        }
        // A copy, because each close makes that peer's reader thread call connectionClosing, which
        // removes from connections while this loop runs.
        Object[] open=connections.toArray();
        for (int i=0; i<open.length; i++) {
          ((Connection)open[i]).close();
        }
    }

    public boolean isShutdown() { return shutdown; }

    public void objectReceived(Object object, Connection connection) {
        // Peer threads call this at the same time, and ++ on a long is not atomic.
        synchronized (this) {
          objectsReceivedToDate++;
        }
        for (int i=0; i<objectListeners.size(); i++) {
          ((ObjectListener)objectListeners.elementAt(i)).objectReceived(object, connection);
        }
    }

    public void connectionClosing(Connection connection) {
        // Called by the peer's Connection.run once its read loop ends, by end of stream, error or
        // close.
        connections.removeElement(connection);
        for (int i=0; i<connectionListeners.size(); i++) {
          ((ConnectionEventListener)connectionListeners.elementAt(i)).connectionClosed(connection);
        }
        for (int i=0; i<objectListeners.size(); i++) {
          ((ObjectListener)objectListeners.elementAt(i)).connectionClosing(connection);
        }
    }

}
