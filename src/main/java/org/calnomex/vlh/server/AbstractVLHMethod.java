package org.calnomex.vlh.server;

import org.calnomex.osql.SQLParameterProvider;
import org.calnomex.vft.Connection;
import org.calnomex.vft.RemotelyExecutable;
import org.calnomex.vft.server.LCIServer;

/** The base of the VLH methods. A method object is filled on the client,
    sent to the VLH service, run there against the database or the file
    storage of the port it came on, and, where it answers, sent back
    itself as the reply. */
public abstract class AbstractVLHMethod implements RemotelyExecutable, SQLParameterProvider {
    public String partition;
    public String key;
    // the serialized value
    public byte[] value;
    public boolean contains;
    // server side: where the method runs
    public boolean useFileService;
    public String rootDirectory;
    public String serverPort;
    // not sent back with the reply
    public transient Connection peerConnection;
    // the exception met on the server, if any
    public Object returnValue;

    /** Notes the connection to answer on and whether the port
        is the file service or a database service. */
    public void setServerMode(Connection peerConnection, LCIServer server) {
        // The first method run sets the service start time; later ones leave it.
        if (VLHServiceEnv.start==0) {
          VLHServiceEnv.start=System.currentTimeMillis();
        }
        this.peerConnection=peerConnection;
        // A String, like the keys of VLHServiceEnv.serviceMap.
        serverPort=server.getPort()+"";
        FileServiceSupport fileService=VLHServiceEnv.getFileService();
        // File storage only when a file service is set up and this is its port.
        useFileService=fileService!=null && fileService.port==server.getPort();
        if (useFileService) {
          rootDirectory=fileService.rootDirectory;
        }
    }

    /** Does the work of the method on the server. */
    protected abstract void method() throws Exception;

    public void execute(Connection peerConnection, LCIServer server) throws Exception {
        // Must come first: method() relies on peerConnection and the mode set here.
        setServerMode(peerConnection, server);
        method();
    }

}
