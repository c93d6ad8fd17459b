/*
 * A Hashtable whose hash code comes from a private per-instance object, so it stays constant as
 * entries change and costs no walk over the contents.
 */
package org.calnomex.persist;

import java.util.Hashtable;

public class FastHash
	extends Hashtable
{

	private Object proxy = new Object(); // gives a hash code independent of the contents

	public FastHash(int initialCapacity, float loadFactor)
	{
		super(initialCapacity, loadFactor);
	}

	public FastHash(int initialCapacity)
	{
		super(initialCapacity);
	}

	public FastHash()
	{
		super();
	}

	public synchronized int hashCode()
	{
		return proxy.hashCode();
	}
}
