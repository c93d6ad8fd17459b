package org.calnomex.vft;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.calnomex.util.Console;

/** One peer socket of the object-over-TCP framework.
    Objects go whole both ways by Java serialization; run() reads what
    the peer sends and hands each object to the listener until the
    socket closes.
    @see ObjectListener */
public class Connection implements Runnable {
    /**
     * Not volatile; set by close(), then read by the reading thread in run() once the read fails.
     */
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectListener listener;
    private boolean closed=false;

    /**
     * Writes the stream header at once, so the peer's input stream can be opened before anything
     * is sent.
     */
    public Connection(Socket socket, ObjectListener listener) throws IOException {
        this.socket=socket;
        this.listener=listener;
        // The output stream first and flushed, so the peer can open its input stream
        out=new ObjectOutputStream(socket.getOutputStream());
        out.flush();
    }

    /** Sends the object whole to the peer. */
    public synchronized void sendObject(Object object) throws IOException {
        out.writeObject(object);
        // forget what was sent, so a re-sent object goes with its current state
        out.reset();
        out.flush();
    }

    /** Reads objects until the peer or this side closes the socket. */
    public void run() {
        try {
          // Made here, not in the constructor: it blocks until the peer's stream header arrives.
          ObjectInputStream in=new ObjectInputStream(socket.getInputStream());
          while (true) {
            // The listener runs on this reading thread, so the next object is not read until it
            // returns.
            listener.objectReceived(in.readObject(), this);
          }
        } catch (Exception e) {
          // An EOFException is the peer closing its stream, and after close() the read is expected
          // to fail; neither is logged.
          if (!closed && !(e instanceof EOFException)) {
            Console.error("Connection ended by error", this, e);
          }
        } finally {
          // Reached on every ending, normal or by error; the listener hears of it while the socket
          // is still open.
          listener.connectionClosing(this);
          close();
        }
    }

    public void close() {
        // Set before the socket closes, so the failing read in run() is not logged as an error.
        closed=true;
        try {
          socket.close();
        } catch (IOException ignore) {
        }
    }

    public String toString() {
        return "Connection to "+socket.getRemoteSocketAddress();
    }

}
