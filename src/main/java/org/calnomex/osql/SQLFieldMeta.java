package org.calnomex.osql;

import java.io.Serializable;

/**
 * An abstraction of JDBC metadata. Known more conventionally as database field
 * metadata. <BR><BR>
 */
public class SQLFieldMeta implements Serializable{

	public String fieldName;
	public String owningTable;
	public String nativeType;
	public int length;
	public String nullable;
	public String owningAccount;
	public String comment;
	
	/**
	 * Returns a string representation of the metadata information.
	 *
	 * @return Data stored in string buffer.
	 */
	public String toString(){
		// For example, a field "NAME" of type VARCHAR2, length 30, nullable "Y" renders as "(NAME:
		// VARCHAR2 (30) {Y})".
		return new StringBuffer().append("(").
		append(fieldName).append(": ").append(nativeType).append(" (").
		append(length).append(") {").append(nullable).append("})").
		toString();
	}
	
}
