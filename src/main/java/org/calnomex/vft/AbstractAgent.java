package org.calnomex.vft;

import java.io.IOException;
import java.net.Socket;

/** The client of the framework: connects to a server and hands
    every object that comes back to its listener. */
public class AbstractAgent {
    /**
     * Null until init, so sendObject before init throws NullPointerException.
     */
    protected Connection connection;

    /** Connects to the server and starts reading its replies.
        @param listener gets every object the server sends back.
        @param host the server host.
        @param port the server port. */
    public void init(ObjectListener listener, String host, int port) throws IOException {
        // The Socket constructor connects at once. A failure throws IOException before any thread
        // starts.
        connection=new Connection(new Socket(host, port), listener);
        // The thread name carries host and port, so the reader can be told apart in thread dumps.
        Thread reader=new Thread(connection, "Agent "+host+":"+port);
        // replies only, it does not keep the program running
        reader.setDaemon(true);
        reader.start();
    }

    public void sendObject(Object object) throws IOException {
        connection.sendObject(object);
    }

}
