/*
 * Counts the entries in one partition. With the file service it counts the listing of the
 * partition directory, and with the database it reads the single cell returned by sqlSize. The
 * result is stored in count and this object is sent back to the peer. Database errors go into
 * returnValue and are not thrown, while file errors are thrown as IllegalArgumentException from
 * localExecution before anything is sent.
 */
package org.calnomex.vlh.server;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;
import org.calnomex.osql.TableDataSet;
import org.calnomex.util.SysEnv;

/** An efficient method for returning the size a VLH partition.
    @see SQLStatement */
public class Size extends AbstractVLHMethod {
    // the count. only on server
    public int count;

    public void setValues(String partition) {
        this.partition=partition;
    }

    /**
     * Gives back count as set by the last execution, or its default value if neither path has run.
     */
    public int size() { return count; }

    public void localExecution(String rootDirectory) {
        try {
          // For example, root "/data" and partition "p1" give "/data/p1/". The trailing slash is
          // added after the within check.
          String file=within(rootDirectory, partition)+"/";
          count = SysEnv.dirListSize(file);
        } catch (Exception e) {
          throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Accepts the name only if its canonical path equals the base or lies under base plus
     * separator, so "../x" is rejected with an IOException.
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
          // If localExecution throws, the sendObject below never runs and the exception leaves
          // method.
          localExecution(rootDirectory);
	  peerConnection.sendObject(this);
          return;
        }
        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        ConnectionPool connectionPool = supportObj.connectionPool;
        Connection connection = (Connection)connectionPool.get();
        SQLStatement size = null;
        Exception ex = null;
        try {
          size = new SQLStatement(StatementType.DQL);
          size.setStatementValue(VLHServiceEnv.sqlSize);
          TableDataSet tableValue = (TableDataSet)size.executePreparedStatement(connection, this);
          // Reading the cell as Number works whichever numeric type the driver returns for the
          // count.
          count = ((Number)tableValue.getCell(0, 0)).intValue();
        } catch (Exception e) {
          ex = e;
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        // On failure the reply still goes out, with count left as it was and the exception in
        // returnValue.
        if (ex!=null) {
          returnValue = ex;
        }
        peerConnection.sendObject(this);
    }

    /**
     * The partition is the only parameter of sqlSize.
     */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        return p;
    }

    /**
     * Shows only the count, so a failed query still prints its previous or default value.
     */
    public String toString() {
        return "<Size>"+count+"</>";
    }

}
