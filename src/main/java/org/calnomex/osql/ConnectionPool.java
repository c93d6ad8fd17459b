package org.calnomex.osql;

import java.sql.Connection;

import org.calnomex.adt.Pool;

/**
 * Maintains a Pool of JDBC database <code>Connection</code> objects. Most
 * of the implementation is provided in the base class <code>Pool</code>.
 * Connections are created by the given ConnectionFactory.
 * @see Pool
 */
public class ConnectionPool extends Pool
{
  // We need an object to make the connections with.
  protected ConnectionFactory factory;

  protected int initial = 5;

  protected int increment = 5;

  protected boolean first = true;

  public ConnectionPool(ConnectionFactory factory)
  {
    this.factory = factory;
  }

  public void destroy() throws Exception
  {
    disposePool();
  }

  protected Object[] createPool() throws Exception
  {
    int size;
    // The first batch has initial (5) connections and each later batch has increment (5).
    if (first)
      size = initial;
    else
      size = increment;

    Connection[] newPool = new Connection[size];
    for (int index = 0; index < size; index++)
    {
      try
      {
        newPool[index] = factory.createConnection();
      }
      catch (Exception e)
      {
        // close the connections of this batch made so far
        for (int made = 0; made < index; made++)
          newPool[made].close();
        throw e;
      }
    }

    // Cleared only after a whole batch succeeds.
    first = false;
    return newPool;
  }

  protected void disposePool() throws Exception
  {
    Object[] connection = (Object[]) deallocate();
    // A null result means there is nothing to close.
    if (connection != null)
    {
      for (int index = 0; index < connection.length; index++)
      {
        ((Connection) connection[index]).close();
      }
    }
    disposed = true;
  }
}
