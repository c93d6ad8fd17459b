package org.calnomex.vlh.server;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLParameterProvider;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;
import org.calnomex.util.SysEnv;

/** Puts a key-value pair in the datastore.
    Will perform an insert first,
    and then upon error, an update.
    @see SQLStatement */
public class PutValue extends QueuableVLHMethod {

    /** Puts a key value pair.
        @param partition what field will be used for inserts.
        @param key what will identify the object to retrieve.
        @param value the object to add to the VLH. */
    public void setValues(String partition, String key, Object value) {
        // Stores partition, key and the serialized value for either path. The insert binds
        // partition, key, value; the update binds value, partition, key.
        this.partition=partition;
        this.key=key;
        this.value=SysEnv.iceObjectAsByteArray(value);
    }

    /**
     * Writes the serialized value to rootDirectory/partition/key, checking both names with within.
     * Any failure is rethrown as IllegalArgumentException carrying only the message text.
     */
    public void localExecution(String rootDirectory) {
        try {
          String file=within(within(rootDirectory, partition), key);
          SysEnv.writeOutputFile(file, value);
        } catch (Exception e) { throw new IllegalArgumentException(e.toString()); }
    }

    /**
     * Rejects a name whose canonical path leaves base, e.g. base "/data" with name "../etc"
     * resolves to "/etc". The separator is added to the prefix so "/data2" does not pass as inside
     * "/data". The returned path is the plain concatenation, not the canonical one.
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
        SQLStatement put = null;
        Exception ex = null;

        // First try an "insert"
        try {
          put = new SQLStatement(StatementType.DML);
          put.setStatementValue(VLHServiceEnv.sqlValueInsert);
          // Any failure here, such as a key that already exists, falls through to the update.
          put.executePreparedStatement(connection, this);
        } catch (Exception e) {
          // Perform an update here
          ex = e;
	  try {
            put.setStatementValue(VLHServiceEnv.sqlValueUpdate);
            // The update binds value, partition, key in that order, unlike the insert in
            // getSQLParameters. Each order must match its own SQL text.
            put.executePreparedStatement(connection, new SQLParameterProvider() {
	      public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
	        p.setBytes(1, value);
	        p.setString(2, partition);
	        p.setString(3, key);
	        return p;
              }
            });
	    // A successful update discards the insert error, so the caller sees no exception.
	    ex = null;
	  } catch (Exception f) {
              ex = f;
	  }
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        // Rethrown only after the connection is back in the pool.
        if (ex!=null) {
          throw ex;
        }
    }

    /** Returns the serialized byte[] as the 3rd parameter. */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        p.setString(2, key);
        p.setBytes(3, value);
        return p;
    }

    public String toString() {
        return "<Put>Key="+key+"</>";
    }

}
