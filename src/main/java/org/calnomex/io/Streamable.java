/*
 * Self-serializing objects; writePersistentObject tags them 1 and writes the class name first.
 */
package org.calnomex.io;

interface Streamable
{
	public void writeObject(FastOutputStream s);
	public void readObject(FastInputStream s);
}
