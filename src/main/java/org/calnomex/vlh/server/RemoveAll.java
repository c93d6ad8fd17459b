/*
 * Deletes every row of one partition by running the configured remove-all SQL with the partition
 * as its only parameter, and works only for the database service, not the file service. When the
 * write cache is on, the cached queue is emptied and a 10 ms pause follows before the delete. The
 * pooled connection is returned in the finally block, and any failure is rethrown only after that
 * release.
 */
package org.calnomex.vlh.server;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;

/** Removes all elements in a partition.
    @see SQLStatement */
public class RemoveAll extends AbstractVLHMethod {

    /**
     * Only the partition is set; key and value stay as they are.
     */
    public void setValues(String partition) {
        this.partition=partition;
    }

    protected void method() throws Exception {
        if (useFileService) {
          throw new Exception("RemoveAll not supported for file service on remote server.");
        }
        // Make sure that there is nothing in the queue
        if (VLHServiceEnv.writeCacheEnabled) {
          // Runs before the SQL delete, so the queue is already empty when the delete starts.
          VLHServiceEnv.cachedQueue.clear();
          // sleep 10 just a bit
          Thread.sleep(10);
        }

        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        ConnectionPool connectionPool = supportObj.connectionPool;
        Connection connection = (Connection)connectionPool.get();
        SQLStatement removeAll = null;
        Exception ex = null;
        // The error is held rather than thrown here so the finally block frees the connection
        // first, then the same exception reaches the caller.
        try {
          removeAll = new SQLStatement(StatementType.DML);
          removeAll.setStatementValue(VLHServiceEnv.sqlValueRemoveAll);
          removeAll.executePreparedStatement(connection, this);
        } catch (Exception e) {
          ex = e;
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        if (ex!=null) {
          throw ex;
        }
    }

    /**
     * The partition fills parameter 1 of sqlValueRemoveAll.
     */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        return p;
    }

}
