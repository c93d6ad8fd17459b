/*
 * Exercises schema reading and connection pooling against in-memory HSQLDB databases. The schema
 * test builds two linked tables and reads them twice. The first read uses the generic reader. The
 * second uses the Oracle-style reader, after view definitions have been loaded from a script. Both
 * reads are checked for table names, foreign keys, native types and column comments. The pool test
 * counts the connections made through a factory subclass, which shows how the pool grows, how it
 * reuses freed connections and that it refuses requests after destroy.
 */
package org.calnomex.osql;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class DatabaseInformationTest
{
	@Test
	public void genericAndOracleSchema() throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:osqlinfo", "SA", "");
		Statement s = c.createStatement();
		s.execute("create table dept (id int primary key, title varchar(30))");
		s.execute("create table emp (id int primary key, dept int references dept(id))");
		s.execute("comment on column dept.title is 'Department title'");

		// The generic reader keys tables by schema-qualified upper-case names, so a lookup by the
		// bare name "DEPT" returns null further down.
		SimpleDatabaseSchema g = DatabaseInformation.refresh(c, "gen", DatabaseInformation.GENERIC_SCHEMA);
		assertEquals(Arrays.asList("PUBLIC.DEPT", "PUBLIC.EMP"), Arrays.asList(g.getTableArray()));
		assertTrue(g.listTables().contains("PUBLIC.EMP"));
		// A foreign key prints the referenced column first, then the referencing column after
		// "referenced by".
		assertEquals("PUBLIC.DEPT.ID referenced by PUBLIC.EMP.DEPT", g.foreignKeys.elementAt(0).toString());
		assertEquals("VARCHAR", ((SQLFieldMeta)((java.util.Hashtable)g.rowSchema.get("PUBLIC.DEPT")).get("TITLE")).nativeType);
		assertNull(g.getTableSchema("DEPT"));

		// Comment lines are blanked before the split on semicolons. Empty fragments, such as the
		// one after the final semicolon, are skipped by the loop.
		String[] stub = new String(Files.readAllBytes(new File("stubs/oracle-views.sql").toPath()))
			.replaceAll("(?m)^--.*$", "").split(";");
		for (int i = 0; i < stub.length; i++)
			if (stub[i].trim().length() > 0)
				s.execute(stub[i]);
		// The result is registered under the given name in the shared databases map. This reader
		// answers the bare name DEPT with one row per column, read through the
		// SimpleDatabaseSchema index constants.
		SimpleDatabaseSchema o = DatabaseInformation.refresh(c, "ora", DatabaseInformation.ORACLE_SCHEMA);
		assertSame(o, DatabaseInformation.databases.get("ora"));
		String[][] dept = o.getTableSchema("DEPT");
		assertEquals(2, dept.length);
		assertEquals("INTEGER", dept[0][SimpleDatabaseSchema.TYPE_INDEX]);
		assertEquals("TITLE", dept[1][SimpleDatabaseSchema.COLUMN_INDEX]);
		assertEquals("Department title", dept[1][SimpleDatabaseSchema.COMMENT_INDEX]);
		c.close();
	}

	@Test
	public void connectionPool() throws Exception
	{
		// A one-element array lets the anonymous subclass raise a count that the test can read.
		final int[] made = new int[1];
		JDBCConnectionFactory f = new JDBCConnectionFactory()
		{
			public Connection createConnection() throws Exception
			{
				made[0]++;
				return super.createConnection();
			}
		};
		Properties p = new Properties();
		p.setProperty("url", "jdbc:hsqldb:mem:osqlpool");
		p.setProperty("schema", "SA");
		p.setProperty("password", "");
		f.initConnectionFactory(p);
		ConnectionPool pool = new ConnectionPool(f);

		Connection[] got = new Connection[6];
		// Five connections exist after five gets, and the sixth get brings the total to ten. So
		// when none is free, the pool adds five at once.
		for (int i = 0; i < 5; i++)
			got[i] = (Connection)pool.get();
		assertEquals(5, made[0]);
		got[5] = (Connection)pool.get();
		assertEquals(10, made[0]);
		// Six distinct objects in the set show that no connection was handed out twice.
		assertEquals(6, new java.util.HashSet(Arrays.asList(got)).size());

		// A freed connection is the next one handed out.
		pool.free(got[2]);
		assertSame(got[2], pool.get());
		// destroy also closes connections still handed out, such as got[0], and any later get
		// throws IllegalStateException.
		pool.destroy();
		assertTrue(got[0].isClosed());
		try
		{
			pool.get();
			fail();
		}
		catch (IllegalStateException expected) {}
	}
}
