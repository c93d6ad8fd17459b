/*
 * Runs lists of statements as one transaction on an in-memory HSQLDB table. It checks commit,
 * rollback on failure, batch binding, background execution through a connection manager, and
 * statements built from a differential storage state. The test class is itself the queue listener,
 * so every transaction reported to readQueue lands in the heard vector. Auto-commit is off, so a
 * row survives the test's own c.rollback calls only if the transaction under test committed it.
 */
package org.calnomex.osql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import org.calnomex.intf.QueueListener;
import org.calnomex.store.Attributes;
import org.calnomex.store.DifferentialStorageState;
import org.junit.Before;
import org.junit.Test;

public class ExecTransactionTest implements QueueListener
{
	Connection c;
	/**
	 * Holds the objects passed to readQueue, in arrival order.
	 */
	Vector heard = new Vector();

	public void readQueue(Object o) { heard.addElement(o); }

	@Before
	public void setUp() throws Exception
	{
		c = DriverManager.getConnection("jdbc:hsqldb:mem:osqltx", "SA", "");
		// The named in-memory database lives as long as the JVM, so the table is dropped first and
		// each test starts with an empty item table.
		c.createStatement().execute("drop table if exists item");
		c.createStatement().execute("create table item (id bigint primary key, name varchar(20), obj other)");
		c.setAutoCommit(false);
	}

	int count(String where) throws Exception
	{
		// Runs the count through TableDataSet.select and reads row 0, column 0. For example,
		// count("where id in (3, 4)") gives the number of rows with those ids.
		return ((Number)TableDataSet.select(c, "select count(*) from item " + where).getCell(0, 0)).intValue();
	}

	TransactionStatement insert(long id, String name)
	{
		// The values bind in array order: id to the first placeholder, name to the second.
		return new TransactionStatement("insert into item (id, name) values (?, ?)",
			new ObjectProvider(new Object[] {Long.valueOf(id), name}));
	}

	@Test
	public void commitAndFailure() throws Exception
	{
		ExecTransaction ok = new ExecTransaction(this, false, c);
		ok.add(insert(1, "a"));
		// add and addTransaction both put a statement in this transaction; both rows appear after
		// the run.
		ok.addTransaction(insert(2, "b"));
		ok.run();
		assertEquals(ExecTransaction.OK, ok.getState());
		// Rolling back here undoes nothing, because the transaction already committed both rows.
		c.rollback();
		assertEquals(2, count(""));

		ExecTransaction bad = new ExecTransaction(this, false, c);
		TransactionStatement last = insert(4, "d");
		bad.add(insert(3, "c"));
		// Id 1 already exists, so this insert fails. The whole run aborts: id 3 is rolled back and
		// the last statement keeps a null statementValue.
		bad.add(insert(1, "duplicate"));
		bad.add(last);
		bad.run();
		assertEquals(ExecTransaction.FAIL, bad.getState());
		assertTrue(bad.getException() instanceof SQLException);
		assertNull(last.statementValue);
		assertEquals(2, count(""));
		assertEquals(0, count("where id in (3, 4)"));
		// Both transactions were reported to the listener, the failed one second.
		assertEquals(2, heard.size());
		assertSame(bad, heard.elementAt(1));
	}

	@Test
	public void batchRunAndBackground() throws Exception
	{
		// Each inner array holds the bind values of one row for the same SQL text, so two rows are
		// inserted.
		new ExecTransaction(null, true, c).batchRun(new Object[] {
			new Object[] {Long.valueOf(1), "a"}, new Object[] {Long.valueOf(2), "b"}},
			"insert into item (id, name) values (?, ?)");
		assertEquals(2, count(""));

		final Vector returned = new Vector();
		ConnectionManager cm = new ConnectionManager()
		{
			public Connection getConnection() { return c; }
			public void returnConnection(Connection conn) { returned.addElement(conn); }
		};
		// "x" binds to name and 2 to id. The manager hands out the test connection and gets it
		// back afterwards, which returned records.
		ExecTransaction.Background bg = new ExecTransaction.Background(cm, "x", Long.valueOf(2),
			"update item set name = ? where id = ?");
		// The work runs on its own thread, and join waits for it before the state is read.
		bg.join();
		assertEquals(ExecTransaction.OK, bg.getTransaction().getState());
		assertSame(c, returned.elementAt(0));
		assertEquals(1, count("where name = 'x'"));

		// array data: the key follows the values
		bg = new ExecTransaction.Background(cm, new Object[] {"y"}, Long.valueOf(1),
			"update item set name = ? where id = ?");
		bg.join();
		assertEquals(ExecTransaction.OK, bg.getTransaction().getState());
		assertEquals(1, count("where id = 1 and name = 'y'"));
	}

	@Test
	public void listTransaction() throws Exception
	{
		for (int i = 4; i <= 9; i++)
			c.createStatement().execute("insert into item (id, name) values (" + i + ", 'old')");
		// Two deletes, one update and one insert. Each row carries a sequence key and a Point as
		// its SQL data.
		DifferentialStorageState dss = new DifferentialStorageState();
		dss.delete(row(4, 0));
		dss.delete(row(9, 0));
		dss.update(row(5, 55));
		dss.insert(row(10, 100));

		ExecTransaction et = new ExecTransaction(null, false, c);
		// The templates are insert, update and delete. The ids to delete are appended to the
		// delete text as "(4,9)". Three statements come back, the delete first.
		Object[] list = ListTransactionSupport.ref.run(new String[] {
			"insert into item (obj, id) values (?, 10)",
			"update item set obj = ? where id = ?",
			"delete from item where id in"}, dss, et);
		assertEquals("delete from item where id in (4,9)", ((TransactionStatement)list[0]).statementValue);
		assertEquals(3, list.length);
		et.run();
		assertEquals(ExecTransaction.OK, et.getState());
		// Six old rows, minus two deleted, plus one inserted, gives five.
		assertEquals(5, count(""));
		assertEquals(0, count("where id in (4, 9)"));
		TableDataSet t = TableDataSet.select(c, "select obj from item where id in (5, 10) order by id");
		// The stored Points come back with the x values given to the update (id 5) and to the
		// insert (id 10).
		assertEquals(55, ((SQLStatementTest.Point)t.getCell(0, 0)).x);
		assertEquals(100, ((SQLStatementTest.Point)t.getCell(1, 0)).x);
	}

	/**
	 * Builds a row whose sequence field holds seq as text and whose SQL data is a Point (x, 0).
	 */
	Attributes row(long seq, int x)
	{
		Attributes a = new Attributes();
		a.addSequenceField("" + seq, null);
		a.setSQLData(new SQLStatementTest.Point(x, 0));
		return a;
	}
}
