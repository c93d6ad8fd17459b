package org.calnomex.osql;

/**
 * Hands out sequence numbers, increasing and unique within the process. They
 * start from the clock at load time, so a later run normally starts above
 * the numbers of an earlier one.
 */
public class SequenceServer
{
	public static final SequenceServer ref = new SequenceServer();

	/**
	 * Starts at the load time in milliseconds.
	 */
	private long last = System.currentTimeMillis();

	private SequenceServer()
	{
	}

	public synchronized long nextSequence()
	{
		// Pre-increment: the first call returns the load time plus 1.
		return ++last;
	}
}
