package org.calnomex.osql;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Makes connections through the JDBC DriverManager. The Properties given to
 * initConnectionFactory hold "url" (the JDBC URL), "schema" (the database
 * user, whose schema holds the tables) and "password".
 */
public class JDBCConnectionFactory extends ConnectionFactory
{
	public Connection createConnection() throws Exception
	{
		// Each call opens a new connection, which the caller owns and must close.
		return DriverManager.getConnection(properties.getProperty("url"),
			properties.getProperty("schema"), properties.getProperty("password"));
	}
}
