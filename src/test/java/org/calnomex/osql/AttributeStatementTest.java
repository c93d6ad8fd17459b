/*
 * Checks the attribute insert, update and select statements against an in-memory HSQLDB table of
 * sequence number and name. It runs two inserts, an update keyed on the sequence field, and a
 * select that maps columns through a schema array, then an update with no key array and a select
 * with a parameter.
 */
package org.calnomex.osql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;

import org.calnomex.store.*;
import org.junit.Test;

public class AttributeStatementTest
{
	static final MetaField NAME = new MetaField("NAME", true);

	Attributes row(long seq, String name)
	{
		Attributes a = new Attributes();
		a.addSequenceField(MetaField.SEQNBR, seq, null);
		a.addStringField(NAME, name);
		return a;
	}

	@Test
	public void insertUpdateSelect() throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:osqlattr", "SA", "");
		c.createStatement().execute("create table person (seqnbr bigint, name varchar(20))");
		new AttributeInsertStatement(StatementType.DML).execute(row(1, "ann"), "person", c);
		new AttributeInsertStatement(StatementType.DML).execute(row(2, "bob"), "person", c);

		Attributes upd = row(2, "robert");
		// The array names the SEQNBR field as the key, so only row 2 changes, from bob to robert.
		new AttributeUpdateStatement(StatementType.DML).execute(upd, "person",
			new SQLMappable[] {(SQLMappable)upd.get(MetaField.SEQNBR)}, c);

		// In the order of the selected columns, seqnbr then name.
		FieldData[] schema = {new SeqNbr(0, null), new StringData(NAME)};
		AttributeSelectStatement sel = new AttributeSelectStatement(StatementType.DQL);
		Attributes[] rows = sel.execute(schema, "select seqnbr, name from person order by seqnbr", null, c);
		assertEquals(2, rows.length);
		assertEquals("ann", rows[0].getValue(NAME));
		assertEquals("robert", rows[1].getValue(NAME));
		assertEquals(Long.valueOf(2), rows[1].getValue(MetaField.SEQNBR));

		Attributes all = new Attributes();
		all.addStringField(NAME, "same");
		// With null keys every row is updated, so both rows take the name same, as the row count
		// of 2 shows.
		new AttributeUpdateStatement(StatementType.DML).execute(all, "person", null, c);
		rows = sel.execute(schema, "select seqnbr, name from person where seqnbr = ?",
			new ObjectProvider(Long.valueOf(1)), c);
		assertEquals(1, rows.length);
		assertEquals("same", rows[0].getValue(NAME));
		assertEquals(2, TableDataSet.select(c, "select * from person where name = 'same'").getRowCount());
		c.close();
	}
}
