package org.calnomex.vlh.server;

import org.calnomex.osql.ConnectionFactory;
import org.calnomex.osql.ConnectionPool;

/** A basic structure for running and tracking connection pools
    against a data base. */
public class ServiceSupport {
    /**
     * One per database service, stored in VLHServiceEnv.serviceMap under its port string.
     */
    public ConnectionPool connectionPool;
    public ConnectionFactory connectionFactory;
    public String schema;
    public String password;
}
