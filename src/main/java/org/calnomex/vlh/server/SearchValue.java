/*
 * Reports whether any stored value in a partition equals a given object, comparing the serialized
 * bytes. execute asks the write cache first and replies at once on a hit. Otherwise method runs
 * the sqlEnumerationValues query, scans the returned values, and stops at the first match. Either
 * way this object goes back over the peer connection, with any database failure put in returnValue
 * instead of thrown. The file service is rejected up front.
 */
package org.calnomex.vlh.server;

import java.sql.PreparedStatement;

import org.calnomex.osql.ConnectionPool;
import org.calnomex.osql.SQLStatement;
import org.calnomex.osql.StatementType;
import org.calnomex.osql.TableDataSet;
import org.calnomex.util.StringHelper;
import org.calnomex.util.SysEnv;
import org.calnomex.vft.Connection;
import org.calnomex.vft.server.LCIServer;

/** Returns if the VLH contains the object passed in.
    @see SQLStatement */
public class SearchValue extends AbstractVLHMethod {

    /** Set the first instance of the object to search for.
        @param partition what field will be used for inserts. */
    public void setValues(String partition, Object value) {
        this.partition=partition;
        this.contains=false;
        // The object is kept in serialized form, so matching compares bytes, not equals().
        this.value=SysEnv.iceObjectAsByteArray(value);
    }

    /** Returns whether the list contains the object passed in.
        @return whether the list contains it. */
    public boolean containsValue() { return contains; }

    /** Only used on the server side. */
    public void execute(Connection peerConnection, LCIServer server) throws Exception {
        setServerMode(peerConnection, server);
        if (useFileService) {
          throw new Exception("SearchValue not supported for file service on remote server.");
        }

        if (VLHServiceEnv.writeCacheEnabled) {
          // A cache miss does not end the search; it falls through to the database scan below.
          contains = VLHServiceEnv.cachedQueue.containsValue(partition, value);
	  if (contains) {
            peerConnection.sendObject(this);
            return;
	  }
        }
        method();
    }

    protected void method() throws Exception {
        ServiceSupport supportObj = (ServiceSupport)VLHServiceEnv.serviceMap.get(serverPort);
        ConnectionPool connectionPool = supportObj.connectionPool;
        java.sql.Connection connection = (java.sql.Connection)connectionPool.get();
        SQLStatement searchValue = null;
        Exception ex = null;
        try {
          searchValue = new SQLStatement(StatementType.DQL);
	  searchValue.setStatementValue(VLHServiceEnv.sqlEnumerationValues);
          TableDataSet tableValue = (TableDataSet)searchValue.executePreparedStatement(connection, this);
          // With no rows, the scan is skipped and contains keeps its earlier false.
          if (tableValue.getRowCount()>0) {
            tableValue.transpose();
            // After transpose, entry 0 of the column data set is scanned, and each of its cells is
            // cast to byte[].
            Object[] valueColumn = tableValue.getColumnDataSet()[0];
            byte[] compare;
            for (int idx=0; idx<valueColumn.length; idx++) {
              compare=(byte[])valueColumn[idx];
              if (StringHelper.compare(value, compare)) {
                contains = true;
                break;
              }
            }
          }
        } catch (Exception e) {
          ex = e;
        } finally {
          // free the connection
          connectionPool.free(connection);
        }
        // The error is not thrown, so the client still gets a reply and must check returnValue.
        if (ex!=null) {
          returnValue = ex;
        }
        peerConnection.sendObject(this);
    }

    /**
     * Only the partition is bound; all of its values come back and are filtered in Java.
     */
    public PreparedStatement getSQLParameters(PreparedStatement p) throws Exception {
        p.setString(1, partition);
        return p;
    }

}
