/*
 * Executable that prints its parameter plus a space to standard output and returns it unchanged.
 */
package org.calnomex.net.svc.util;

import java.io.Serializable;

import org.calnomex.net.intf.Executable;

public class PingService implements Executable, Serializable
{
	/* (non-Javadoc)
	 * @see org.calnomex.net.intf.Executable#execute(java.lang.Object)
	 */
	public Object execute(Object parameter)
	{
		System.out.print(parameter.toString() + " ");
		return parameter;
	}
}
