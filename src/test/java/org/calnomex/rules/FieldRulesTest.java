/*
 * Checks FieldRules: non-blank strings, an e-mail shape that needs text, an @, and a dot with text
 * on both sides after it, and integers that must parse and meet a bound, where "5" passes against
 * 5 and "4" does not.
 */
package org.calnomex.rules;

import static org.junit.Assert.*;

import org.junit.Test;

public class FieldRulesTest
{
	@Test
	public void rules()
	{
		FieldRules r = new FieldRules();
		assertTrue(r.notNull("x"));
		assertFalse(r.notNull("  "));
		assertFalse(r.notNull(null));
		assertTrue(r.isEmail("a@b.org"));
		assertFalse(r.isEmail("ab.org"));
		assertFalse(r.isEmail("a@borg"));
		assertFalse(r.isEmail("a@b."));
		assertTrue(r.isValidInteger("5", 5));
		assertFalse(r.isValidInteger("4", 5));
		assertFalse(r.isValidInteger("5x", 0));
	}
}
