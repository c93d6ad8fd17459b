package org.calnomex.vlh.server;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;
import org.calnomex.osql.TableDataSet;
import org.calnomex.util.SysEnv;
import org.calnomex.vft.Connection;
import org.calnomex.vft.server.LCIServer;

/** Returns whether a partition/key combination is present.
    @see SQLStatement */
public class SearchKey extends AbstractVLHMethod {

    /** Set the object to get the value. Will not be set on client,
        only the object result sent to the client.
        @param partition what field will be used for inserts.
        @param key what will identify the object to retreive. */
    public void setValues(String partition, String key) {
        this.partition=partition;
        this.key=key;
        this.contains=false;
    }

    /**
     * Any error, including a path rejected by within, reports the key as absent.
     */
    public void localExecution(String rootDirectory) {
        try {
          String file=within(within(rootDirectory, partition), key);
          contains=SysEnv.filePresent(file);
        } catch (Exception e) {
          contains=false;
        }
    }

    private static String within(String base, String name) throws IOException {
        String dir = new File(base + "/").getCanonicalPath();
        String target = new File(base + "/" + name).getCanonicalPath();
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        if (!target.equals(dir) && !target.startsWith(prefix)) {
          throw new IOException("Path outside of storage directory: " + name);
        }
        return base + "/" + name;
    }

    /** Returns whether the list contains the key.
        @return whether the list contains the type identified by the
        partition and key passed into the method. */
    public boolean containsKey() { return contains; }

    /** Only used on the server side. */
    public void execute(Connection peerConnection, LCIServer server) throws Exception {
        // A key still waiting in the write cache counts as present before the database has it.
        // Only a hit is trusted; a miss falls through to the stored data.
        setServerMode(peerConnection, server);
        if (VLHServiceEnv.writeCacheEnabled) {
          byte[] value = VLHServiceEnv.cachedQueue.readCachedValue(partition, key);
          if (value!=null) {
            // Ok its true
            contains = true;
            // The reply is sent here, so method is skipped.
            peerConnection.sendObject(this);
            return;
          }
        }
        method();
    }

    protected void method() throws Exception {
        if (useFileService) {
          localExecution(rootDirectory);
	  // Unlike the queued methods, this one always sends itself back as the reply.
	  peerConnection.sendObject(this);
          return;
        }
        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        ConnectionPool connectionPool = supportObj.connectionPool;
        java.sql.Connection connection = (java.sql.Connection)connectionPool.get();
        SQLStatement searchKey = null;
        Exception ex = null;
        try {
	  searchKey = new SQLStatement(StatementType.DQL);
	  searchKey.setStatementValue(VLHServiceEnv.sqlSearchKey);
	  TableDataSet tableValue = (TableDataSet)searchKey.executePreparedStatement(connection, this);
	  Number count = (Number)tableValue.getCell(0, 0);
	  // The query returns one row with a count in its first cell, and any positive count means
	  // present.
	  contains=count.intValue()>0;
        } catch (Exception e) {
          ex = e;
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        if (ex!=null) {
          // Errors go back to the client in returnValue instead of being thrown. contains keeps
          // its earlier value.
          returnValue = ex;
        }
        peerConnection.sendObject(this);
    }

    /**
     * Parameter order must match sqlSearchKey: partition, key.
     */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        p.setString(2, key);
        return p;
    }

}
