package org.calnomex.osql;

import java.sql.Connection;

/**
 * Runs a group of statements as a single transaction. Statements in the
 * collection are executed in FIFO order. A failure rolls back the
 * transaction and skips the remaining statements; otherwise the
 * transaction is committed.
 */
public class ExecTransaction
    implements Runnable
{
  public static final int PENDING = 0;

  public static final int OK = 1;

  public static final int FAIL = 2;

  public static final int ABORT = 3;

  /**
   * Stays PENDING until run finishes. It becomes ABORT only through abort.
   */
  private int state = PENDING;

  private java.util.ArrayList transactions = new java.util.ArrayList(10);

  private org.calnomex.intf.QueueListener listener;

  private Exception exceptionReport;

  private Connection connection;

  private boolean logError;

  public ExecTransaction(org.calnomex.intf.QueueListener listener,
      boolean logError, Connection conn)
  {
    this.listener = listener;
    this.logError = logError;
    this.connection = conn;
  }

  public ExecTransaction(org.calnomex.intf.QueueListener listener,
      boolean logError)
  {
    this.listener = listener;
    this.logError = logError;
  }

  public void setConnection(Connection conn)
  {
    connection = conn;
  }

  public void addTransaction(TransactionStatement element)
  {
    transactions.add(element);
  }

  public void add(TransactionStatement element)
  {
    transactions.add(element);
  }

  /**
   * One statement per data element, all sharing the same SQL. Runs synchronously on the caller's
   * thread.
   */
  public void batchRun(Object[] data, String statement)
  {
    for (int index = 0; index < data.length; index++)
    {
      ObjectProvider op = new ObjectProvider(data[index]);
      TransactionStatement ts = new TransactionStatement(statement, op);
      addTransaction(ts);
    }

    run();
  }

  /**
   * Executes the statements, rolls back on the first failure, commits
   * otherwise, and notifies the listener.
   */
  public void run()
  {
    // An empty list still goes on to commit below.
    if (transactions.size() == 0)
      state = OK;

    java.util.Iterator i = transactions.iterator();

    while (i.hasNext())
    {
      TransactionStatement t = (TransactionStatement) i.next();

      System.out.println("ExecTransaction=" + t.statementValue);
      // Execute the statement
      try
      {
        // All statements share one connection. commit and rollback group them only if that
        // connection has auto-commit off.
        t.executeElement(connection);
      }
      catch (Exception e)
      {
        if (logError)
          org.calnomex.util.Console.error("ExecTransaction.", this, e);
        exceptionReport = e;
        // The rest are disposed, which empties the iterator, so the outer loop ends after the
        // rollback.
        while (i.hasNext())
          ((TransactionStatement) i.next()).dispose();

        try
        {
          connection.rollback();
          org.calnomex.util.Console.report(
            "[ExecTransaction] transaction rolled back on error.", null);
        }
        catch (Exception exRB)
        {
          org.calnomex.util.Console.error("ExecTransaction. "
              + "Unable to perform rollback.", this, exRB);
        }
      }
    }

    // Commits only when no statement failed. A commit failure is reported as FAIL.
    if (exceptionReport == null)
    {
      // Commit
      try
      {
        connection.commit();
        state = OK;
      }
      catch (Exception e)
      {
        exceptionReport = e;
        state = FAIL;
      }
    }
    else
    {
      state = FAIL;
    }

    // Notify the listener
    if (listener != null)
      listener.readQueue(this);

    org.calnomex.util.Console.report("[ExecTransaction] State/Exception="
        + state + " " + exceptionReport, null);
  }

  /**
   * Marks the transaction as aborted and releases its contents.
   * @return The connection held by this transaction.
   */
  public Connection abort()
  {
    // The returned connection is the caller's to give back. This object cannot run again.
    state = ABORT;
    return dispose();
  }

  public Exception getException()
  {
    return exceptionReport;
  }

  /**
   * Returns overall state of the transaction.
   * @return The state of thie transaction
   */
  public int getState()
  {
    return state;
  }

  /**
   * Releases the statements and listener held by this transaction.
   * @return The connection held by this transaction.
   */
  public Connection dispose()
  {
    // After this, add and run throw NullPointerException because transactions is null.
    transactions.clear();
    transactions = null;
    listener = null;
    Connection conn = connection;
    connection = null;
    return conn;
  }

  /**
   * Runs a transaction in its own thread, taking a connection from the
   * ConnectionManager and returning it when done.
   */
  public static class Background extends Thread
  {
    ExecTransaction et;

    ConnectionManager cm;

    public Background(ConnectionManager cm, Object[] values, Object[] keys,
        String[] statements)
    {
      this.cm = cm;
      // The connection is taken when the object is built, not when the thread runs.
      et = new ExecTransaction(null, true, cm.getConnection());

      // keys, values and statements are parallel arrays whose length is taken from keys. A null
      // key uses the value-only ObjectProvider.
      for (int index = 0; index < keys.length; index++)
      {
        ObjectProvider op = null;
        if (keys[index] == null)
          op = new ObjectProvider(values[index]);
        else
          op = new ObjectProvider(values[index], keys[index]);

        TransactionStatement ts = new TransactionStatement(statements[index],
          op);
        et.add(ts);
      }
      start();
    }

    public Background(ConnectionManager cm, Object value, Object key,
        String statement)
    {
      this.cm = cm;
      et = new ExecTransaction(null, true, cm.getConnection());

      ObjectProvider op = null;
      if (key == null)
        op = new ObjectProvider(value);
      else
        op = new ObjectProvider(value, key);

      TransactionStatement ts = new TransactionStatement(statement, op);
      et.add(ts);
      start();
    }

    public void run()
    {
      et.run();
      // run catches statement and commit failures, so the connection goes back to the manager on
      // both outcomes.
      cm.returnConnection(et.dispose());
      cm = null;
    }

    public ExecTransaction getTransaction()
    {
      return et;
    }
  }
}
