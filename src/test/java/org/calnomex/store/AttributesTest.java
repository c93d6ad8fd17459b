/*
 * Tests Attributes as a row of typed fields keyed by MetaField, and TableContainer as a list of
 * such rows. The row test covers creation from matched meta and data arrays, deep cloning,
 * synchronizing client fields from the server copy, copying values in and out, sequence-number
 * assignment and the fields exported for SQL mapping. The container test counts property-change
 * events to show which row operations announce themselves.
 */
package org.calnomex.store;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.junit.Test;

public class AttributesTest
{
	static final MetaField NAME = new MetaField("NAME", false);
	static final MetaField ID = new MetaField("ID", true);

	@Test
	public void attributes() throws Exception
	{
		Attributes a = Attributes.create(new MetaField[] {NAME, ID},
			new FieldData[] {new StringData(NAME, "ann"), new LongData(ID)});
		try
		{
			// One meta field with no data is a size mismatch and is rejected with
			// IllegalArgumentException.
			Attributes.create(new MetaField[] {NAME}, new FieldData[0]);
			fail();
		}
		catch (IllegalArgumentException expected) {}

		// The clone copies the field objects, so changing the copy leaves a unchanged.
		Attributes copy = (Attributes)a.clone();
		((FieldData)copy.get(NAME)).setValue("bob");
		assertEquals("ann", a.getValue(NAME));

		StringData client = new StringData(new MetaField("NAME", true), "stale");
		// The client field gets the row's value and then replaces the row's own field object, even
		// though its MetaField is a separate instance with the same name.
		a.synchronize(new FieldData[] {client});
		assertEquals("ann", client.getValue());
		assertSame(client, a.get(NAME));
		MetaField cur = new MetaField("CUR", true);
		a.addReferenceField(cur, 11, "EUR");
		ReferenceData ref = new ReferenceData(cur);
		ref.setValue(10, "USD");
		// Reference fields take both the value and the reference text from the row, so 10/USD
		// becomes 11/EUR.
		a.synchronize(new FieldData[] {ref});
		assertEquals(new Long(11), ref.getValue());
		assertEquals("EUR", ref.getReferenceValue());
		a.remove(cur);

		a.updateValues(copy);
		assertEquals("bob", a.getValue(NAME));
		StringData mine = new StringData(NAME);
		a.getValues(new FieldData[] {mine});
		assertEquals("bob", mine.getValue());

		// Sequence numbers increase across Attributes objects. A second call on the same row
		// returns the same SeqNbr and only changes its reference text.
		SeqNbr s1 = a.assignSeqNbr("first");
		SeqNbr s2 = new Attributes().assignSeqNbr(null);
		assertTrue(s2.getValueAsLong().longValue() > s1.getValueAsLong().longValue());
		assertSame(s1, a.assignSeqNbr("renamed"));
		assertEquals("renamed", s1.getReferenceValue());
		assertEquals(s1.getValue().toString(), a.getSequenceNumber());

		// Only two of the row's fields are exported, and neither is a LongData.
		SQLMappable[] m = a.getSQLMappable();
		assertEquals(2, m.length);
		for (int i = 0; i < m.length; i++)
			assertFalse(m[i] instanceof LongData);
	}

	@Test
	public void tableContainer() throws Exception
	{
		final int[] events = new int[1];
		TableContainer t = new TableContainer("T");
		t.addChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e) { events[0]++; }
		});
		Attributes[] rows = new Attributes[3];
		for (int i = 0; i < 3; i++)
		{
			rows[i] = new Attributes();
			rows[i].addLongField(ID, 10 + i);
			rows[i].addStringField(NAME, "r" + i);
		}
		// addRow and addRows together fire two events.
		t.addRow(rows[0]);
		t.addRows(new Attributes[] {rows[1], rows[2]});
		assertEquals(2, events[0]);

		Attributes upd = new Attributes();
		upd.addStringField(NAME, "changed");
		// The update row carries only NAME, and row 1 keeps its ID 11, as findRowIndex shows
		// below.
		t.updateRow(upd, 1);
		assertEquals("changed", t.getRow(1).getValue(NAME));
		assertSame(rows[2], t.findRow(ID, 12));
		assertEquals(1, t.findRowIndex(ID, 11));
		assertNull(t.findRow(ID, 99));

		// cloneRow copies the field objects, not only the row.
		Attributes clone = t.cloneRow(0);
		assertNotSame(t.getRow(0).get(ID), clone.get(ID));
		t.replaceRow(clone, 0);
		t.removeRow(1);
		assertEquals(2, t.getAllRows().length);
		assertSame(clone, t.getRow(0));
		assertNull(t.getRow(5));
		// Sets ID to 7 in each remaining row, so the first match is index 0.
		t.updateAllRows(ID, 7);
		assertEquals(0, t.findRowIndex(ID, 7));
		t.removeAllRows();
		assertEquals(0, t.getAllRows().length);
		// Seven in all: two from the adds and five from updateRow, replaceRow, removeRow,
		// updateAllRows and removeAllRows together.
		assertEquals(7, events[0]);
	}
}
