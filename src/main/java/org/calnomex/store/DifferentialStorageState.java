package org.calnomex.store;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The rows (Attributes) to insert, update and delete to bring stored data up
 * to date. ListTransactionSupport turns them into statements.
 */
public class DifferentialStorageState
{
	/**
	 * Rows are kept as given, duplicates included, in the order they were recorded.
	 */
	protected Vector inserts = new Vector();
	protected Vector updates = new Vector();
	protected Vector deletes = new Vector();

	public void insert(Attributes row)
	{
		inserts.addElement(row);
	}

	public void update(Attributes row)
	{
		updates.addElement(row);
	}

	public void delete(Attributes row)
	{
		deletes.addElement(row);
	}

	/**
	 * The rows recorded so far, in the order they were recorded: index 0
	 * inserts, 1 updates, 2 deletes.
	 */
	public Enumeration[] getDifferentials()
	{
		// The enumerations read the vectors themselves, not a copy.
		Enumeration[] diffs = new Enumeration[3];
		diffs[0] = inserts.elements();
		diffs[1] = updates.elements();
		diffs[2] = deletes.elements();
		return diffs;
	}
}
