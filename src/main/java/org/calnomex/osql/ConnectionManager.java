package org.calnomex.osql;

import java.sql.Connection;

/**
 * Recycles connections from or to their proper source pool, depending
 * upon properties dictating their usage. This class is implementable,
 * but rather rarely unless the connection at dispense time were to need
 * to be affected by business logic.
 */ 
public interface ConnectionManager
{
  /**
   * Fetches a JDBC database connection.
   * @return A connection with unprecedented scope.
   */
	public Connection getConnection();
	
  /**
   * Dispose of <code>conn</code> in compliance with runtime configuration.
   * @param conn Connection to recycle or free
   */
	public void returnConnection(Connection conn);
}
