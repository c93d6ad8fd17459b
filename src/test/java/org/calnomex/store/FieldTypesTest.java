/*
 * Checks field types that turn user input arrays into values. Reference fields are checked against
 * a sequence set or a choice list. Dates are entered as day, zero-based month and year. URL fields
 * render as HTML, and string fields match patterns with a trailing star. An array field binds its
 * elements to consecutive statement parameters. Rejected input raises IllegalArgumentException and
 * leaves the raw input and an error flag on the field.
 */
package org.calnomex.store;

import static org.junit.Assert.*;

import org.junit.Test;

public class FieldTypesTest
{
	static final MetaField CUR = new MetaField("CURRENCY", false);

	/**
	 * Besides the exception, the field must have inputError set and inputValue holding the very
	 * array passed in.
	 */
	static void rejects(FieldData f, Object[] input)
	{
		try
		{
			f.toValue(input);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
			assertTrue(f.inputError);
			assertSame(input, f.inputValue);
		}
	}

	@Test
	public void seqSetAndReferenceData()
	{
		// Each row is seqnbr, set name, value and reference text. Both CURRENCY rows share seqnbr
		// 1, so lookup("CURRENCY") yields one set with two entries.
		SeqSet.parse(new Object[][] {
			{"1", "CURRENCY", "10", "USD"}, {"1", "CURRENCY", "11", "EUR"},
			{"2", "COLOR", "20", "red"}});
		SeqSet cur = SeqSet.lookup("CURRENCY");
		assertEquals("1", cur.getSeqnbr());
		assertEquals("EUR", cur.lookup(11).getReferenceValue());
		assertEquals(1, SeqSet.lookup("COLOR").getOrderedSet().length);
		// 20 belongs to COLOR, not to CURRENCY.
		assertNull(cur.lookup(20));

		ReferenceData r = new ReferenceData(CUR, cur);
		// A field built from the set starts at its first parsed entry, USD.
		assertEquals("USD", r.getReferenceValue());
		r.toValue(new Object[] {"11"});
		assertEquals(Long.valueOf(11), r.getValue());
		assertEquals("EUR", r.getReferenceValue());
		// "20" is a number outside the set, and "x" is not a number.
		rejects(r, new Object[] {"20"});
		rejects(r, new Object[] {"x"});

		// Built from the ordered set, the choice list has two entries; 12 is not among them. A
		// field with neither set nor list rejects even 10.
		ReferenceData c = new ReferenceData(CUR, cur.getOrderedSet());
		assertEquals(2, c.getChoiceList().length);
		c.toValue(new Object[] {"11"});
		assertEquals("EUR", c.getReferenceValue());
		rejects(c, new Object[] {"12"});
		rejects(new ReferenceData(CUR), new Object[] {"10"});
	}

	@Test
	public void datesUrlsAndPatterns()
	{
		SQLDateData d = new SQLDateData(new MetaField("DAY", false));
		// The month is zero-based: "0" is January, giving 2024-01-15, and "12" is out of range.
		d.toValue(new Object[] {"15", "0", "2024"});
		assertEquals(java.sql.Date.valueOf("2024-01-15"), d.getValue());
		rejects(d, new Object[] {"15", "12", "2024"});
		rejects(d, new Object[] {"32", "0", "2024"});
		// Year 1899 is rejected for a timestamp field.
		rejects(new SQLTimestampData(new MetaField("AT", false)), new Object[] {"1", "1", "1899"});

		MetaField link = new MetaField("LINK", true);
		URLData u = new URLData(link, new Object[] {"http://h/?a=1&b=2", "Home"});
		// The ampersand is escaped in both the href and the link text, target="_blank" is on by
		// default, and the description follows after a space.
		assertEquals("<a href=\"http://h/?a=1&amp;b=2\" target=\"_blank\">http://h/?a=1&amp;b=2</a> Home", u.toString());
		u.setTarget(false);
		assertEquals("<a href=\"http://h/?a=1&amp;b=2\">http://h/?a=1&amp;b=2</a> Home", u.toString());
		// A JavaScript: value is not turned into a link; it and the description are written as
		// escaped text.
		assertEquals("JavaScript:alert(1) &lt;b&gt;", new URLData(link, new Object[] {"JavaScript:alert(1)", "<b>"}).toString());

		MetaField name = new MetaField("NAME", true);
		StringData s = new StringData(name, "abcdef");
		// A trailing star matches any rest, and an exact string matches itself. A different
		// MetaField name never matches, and an empty field matches neither.
		assertTrue(s.equalsPattern(new StringData(name, "abc*")));
		assertTrue(s.equalsPattern(new StringData(name, "abcdef")));
		assertFalse(s.equalsPattern(new StringData(name, "abd*")));
		assertFalse(s.equalsPattern(new StringData(new MetaField("OTHER", true), "abcdef")));
		assertFalse(new StringData(name).equalsPattern(new StringData(name, "abc*")));
		assertFalse(new StringData(name).equalsPattern(new StringData(name, "abc")));
	}

	@Test
	public void arrayBindsEveryElement() throws Exception
	{
		java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:fieldtypes", "SA", "");
		c.createStatement().execute("create table pair (a int, b varchar(5))");
		java.sql.PreparedStatement ps = c.prepareStatement("insert into pair values (?, ?)");
		// The elements bind to parameters 1 and 2 in array order.
		new ArrayData(CUR, new Object[] {Integer.valueOf(1), "x"}).getValue(ps, 1);
		ps.execute();
		java.sql.ResultSet rs = c.createStatement().executeQuery("select a, b from pair");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("x", rs.getString(2));
		c.close();
	}
}
