package org.calnomex.vlh.server;

/** The file storage service: its port and the root directory
    holding a folder for each partition. */
public class FileServiceSupport {
    /**
     * Compared with the port a method came in on, to choose file storage.
     */
    public int port;
    public String rootDirectory;
}
