package org.calnomex.vft;

/** Told by a server when a peer connects and when it disconnects. */
public interface ConnectionEventListener {

    /**
     * Called on the accept thread, before the peer's reading thread starts.
     */
    public void connectionOpened(Connection connection);

    /**
     * Called on the peer's reading thread as it ends.
     */
    public void connectionClosed(Connection connection);

}
