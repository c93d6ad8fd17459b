package org.calnomex.vft;

/** Told of every object that comes in on a connection,
    and when the connection closes. */
public interface ObjectListener {

    /**
     * Called on the connection's reading thread, one object at a time.
     */
    public void objectReceived(Object object, Connection connection);

    /**
     * Called once, before the socket is closed.
     */
    public void connectionClosing(Connection connection);

}
