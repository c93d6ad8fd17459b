/*
 * Deletes one partition/key entry, either as a file under the root directory or through the remove
 * SQL. Because it extends QueuableVLHMethod, the work may run later from the queue rather than at
 * once. localExecution builds the path with two nested within checks, partition first and key
 * second, and ignores every failure, so a missing file and a rejected name both end as a quiet
 * no-op. On the database path, errors are rethrown after the connection goes back to the pool.
 */
package org.calnomex.vlh.server;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;
import org.calnomex.util.SysEnv;

/** Removes an element from the datastore.
    @see SQLStatement */
public class RemoveValue extends QueuableVLHMethod {

    /** Removes a value from the DataStore.
        @param partition what field will be used for inserts.
        @param key what will identify the object to retreive. */
    public void setValues(String partition, String key) {
        this.partition=partition;
        this.key=key;
    }

    public void localExecution(String rootDirectory) {
        try {
          // The outer check confines the key to the partition directory, and the inner one
          // confines the partition to the root.
          String file=within(within(rootDirectory, partition), key);
          SysEnv.removeFile(file);
        } catch (Exception ignore) {
        }
    }

    /**
     * Canonicalizes both paths and accepts the target only if it is the base itself or lies under
     * base plus separator. For example, base "/data" and name "../etc" resolve to "/etc", which
     * does not start with "/data/", so an IOException is thrown. The returned string is the
     * uncanonicalized base + "/" + name.
     */
    private static String within(String base, String name) throws IOException {
        String dir = new File(base + "/").getCanonicalPath();
        String target = new File(base + "/" + name).getCanonicalPath();
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        if (!target.equals(dir) && !target.startsWith(prefix)) {
          throw new IOException("Path outside of storage directory: " + name);
        }
        return base + "/" + name;
    }

    protected void method() throws Exception {
        if (useFileService) {
          localExecution(rootDirectory);
          return;
        }
        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        ConnectionPool connectionPool = supportObj.connectionPool;
        Connection connection = (Connection)connectionPool.get();
        SQLStatement remove = null;
        Exception ex = null;
        try {
          remove = new SQLStatement(StatementType.DML);
          remove.setStatementValue(VLHServiceEnv.sqlValueRemove);
          remove.executePreparedStatement(connection, this);
        } catch (Exception e) {
          ex = e;
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        // The held exception is thrown only after the finally block has returned the connection.
        if (ex!=null) {
          throw ex;
        }
    }

    /**
     * Partition and key fill parameters 1 and 2 of sqlValueRemove, in that order.
     */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        p.setString(2, key);
        return p;
    }

}
