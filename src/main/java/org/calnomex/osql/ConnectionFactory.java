package org.calnomex.osql;

import java.sql.Connection;
import java.util.Properties;

/**
 * Defines a factory to connect objects (Connection's ) via a JDBC 
 * datasource. Used primarily to populate ConnectionPool objects.
 * @see ConnectionPool
 */
public abstract class ConnectionFactory
{
  /**
   * Package-private and null until initConnectionFactory is called. Subclasses read it in
   * createConnection.
   */
  Properties properties;

  public void initConnectionFactory(Properties properties)
  {
    this.properties = properties;
  }

  /**
   * Factory method to create a Connection.
   * @return A new JDBC connection.
   */
  public abstract Connection createConnection() throws Exception;
}
