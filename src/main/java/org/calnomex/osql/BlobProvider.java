/*
 * Binds one string and one byte array to the first two placeholders of a prepared statement, in
 * either order.
 */
package org.calnomex.osql;

import java.sql.PreparedStatement;

public class BlobProvider implements SQLParameterProvider
{
	private String value;
	private byte[] blob;
	private boolean declaredOrder = true;
	
	public BlobProvider(String value, byte[] blob, boolean declaredOrder)
	{
		this.value = value;
		this.blob = blob;
		this.declaredOrder = declaredOrder;
	}
	
	/**
	 * @see org.calnomex.osql.SQLParameterProvider#getSQLParameters(PreparedStatement)
	 */
	public PreparedStatement getSQLParameters(PreparedStatement ps)	throws Exception
	{			
		// True puts the string at index 1 and the bytes at 2; false swaps them.
		if (declaredOrder)
		{
		  ps.setString(1, value);					
		  ps.setBytes(2, blob);
		}
		else
		{
		  ps.setBytes(1, blob);					
		  ps.setString(2, value);
		}
		return ps;
	}			
}
