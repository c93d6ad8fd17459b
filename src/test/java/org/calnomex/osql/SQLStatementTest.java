/*
 * Checks SQLStatement execution by statement type against in-memory HSQLDB databases. DDL
 * execution returns null. DML runs either plainly or prepared, with an ObjectProvider supplying
 * the bind values. A DQL statement returns a TableDataSet, which is read by cell, by row and,
 * after transpose, by column. Objects are stored both as serialized bytes through a BlobProvider
 * and as a SQLData Point in an OTHER column, and both kinds are read back.
 */
package org.calnomex.osql;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.sql.*;
import java.util.Arrays;

import org.calnomex.util.SysEnv;
import org.junit.Test;

public class SQLStatementTest
{
	/** A row object mapped through SQLData, kept in an OTHER column. */
	public static class Point implements SQLData, Serializable
	{
		int x, y;
		Point(int x, int y) { this.x = x; this.y = y; }
		public String getSQLTypeName() { return "POINT"; }
		/**
		 * readSQL must read the fields in the order writeSQL writes them, x then y.
		 */
		public void readSQL(SQLInput in, String t) throws SQLException { x = in.readInt(); y = in.readInt(); }
		public void writeSQL(SQLOutput out) throws SQLException { out.writeInt(x); out.writeInt(y); }
	}

	/**
	 * Builds a statement of the given type with its SQL text set; nothing runs until an execute
	 * method is called.
	 */
	static SQLStatement stmt(StatementType t, String sql)
	{
		SQLStatement s = new SQLStatement(t);
		s.setStatementValue(sql);
		return s;
	}

	@Test
	public void statementsAndTableDataSet() throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:osqlstmt", "SA", "");
		assertNull(stmt(StatementType.DDL, "create table item (id int, name varchar(20))").execute(c));
		stmt(StatementType.DML, "insert into item values (1, 'one')").execute(c);
		stmt(StatementType.DML, "insert into item values (?, ?)")
			.executePreparedStatement(c, new ObjectProvider(new Object[] {Integer.valueOf(2), "two"}));

		TableDataSet q = (TableDataSet)stmt(StatementType.DQL, "select name from item where id = ?")
			.executePreparedStatement(c, new ObjectProvider(Integer.valueOf(2)));
		assertEquals(1, q.getRowCount());
		assertEquals("two", q.getCell(0, 0));

		TableDataSet t = TableDataSet.select(c, "select id, name from item order by id");
		assertEquals(2, t.getRowCount());
		assertEquals("one", t.getCell(0, 1));
		// The row data set is indexed [row][column], and the int id comes back as an Integer.
		assertEquals(Integer.valueOf(2), t.getRowDataSet()[1][0]);
		// After transpose, getColumnDataSet is indexed [column][row], so index 1 holds every name.
		t.transpose();
		assertEquals(Arrays.asList("one", "two"), Arrays.asList(t.getColumnDataSet()[1]));

		try
		{
			// A query on a missing table surfaces from execute as an SQLException.
			stmt(StatementType.DQL, "select * from missing").execute(c);
			fail();
		}
		catch (SQLException expected) {}
		c.close();
	}

	@Test
	public void selectInstanceAndObject() throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:osqlobjs", "SA", "");
		stmt(StatementType.DDL, "create table objs (oid varchar(10), data blob, obj other)").execute(c);
		Object v1 = Arrays.asList("a", "b");
		stmt(StatementType.DML, "insert into objs (oid, data) values (?, ?)").executePreparedStatement(c,
			new BlobProvider("k1", SysEnv.iceObjectAsByteArray(v1), true));
		assertEquals(v1, ObjectProvider.selectInstance(c, "select data from objs where oid = ?", "k1"));

		stmt(StatementType.DML, "insert into objs (oid, obj) values (?, ?)")
			.executePreparedStatement(c, new ObjectProvider(new Object[] {"k3", new Point(3, 4)}));
		// selectObject returns the OTHER column value as a Point with both fields intact.
		Point p = (Point)ObjectProvider.selectObject(c, "select obj from objs where oid = ?", "k3");
		assertEquals(3, p.x);
		assertEquals(4, p.y);
		c.close();
	}
}
