package org.calnomex.osql;

import java.sql.PreparedStatement;

import org.calnomex.store.Attributes;
import org.calnomex.store.FieldData;
import org.calnomex.store.SQLMappable;

/**
 * This is a SQL Insert Statement whose fields are taken from the
 * SQL-Mappable fields of an Attributes set.
 */
public class AttributeInsertStatement extends SQLStatement implements SQLParameterProvider
{
	/**
	 * Set by execute and read by format and getSQLParameters, so those two are valid only after
	 * execute. One instance serves one statement at a time.
	 */
	private SQLMappable[] fieldList;
	
	public AttributeInsertStatement(StatementType t)
	{
		super(t);
	}
	
	/**
	 * Sets the attributes to be used in this insert statement. Formats the
	 * statement into it's complete query as an insert statement and executes it.
	 * @param attributes Set of attributes to be populated in the affected row.
	 * @param table Table as a longhand String (including account dot qualifier)
	 * @param conn Connection to execute against.
	 */	
	public void execute(Attributes attributes, String table, java.sql.Connection conn) throws Exception
	{			
		fieldList = attributes.getSQLMappable();
		statementValue = format(table);
		executePreparedStatement(conn, this);
	}
	
	/**
	 * Formats the statement into it's complete query as an insert statement,
	 * with one parameter placeholder per field.
	 */
	protected String format(String table)
	{		
		StringBuffer field = new StringBuffer(" (");
		StringBuffer param = new StringBuffer(" values (");

		// Fields a and b on table S.T give "insert into S.T (a,b) values (?, ?)".
		for (int index = 0; index < fieldList.length; index++)
		{
			// Every SQLMappable must also be a FieldData, or this throws ClassCastException.
			String name = ((FieldData)fieldList[index]).getName(); 
			if (index == fieldList.length - 1)
			{
				field.append(name).append(")");
				param.append("?)");
			}
			else
			{
				field.append(name).append(",");
				param.append("?, ");
			}
		}
		
		String value = "insert into " + table + field.toString() + param.toString();
		System.out.println("Formatted=" + value);
		return value;
	}

	/**
	 * @see org.calnomex.osql.SQLParameterProvider#getSQLParameters(PreparedStatement)
	 */
	public PreparedStatement getSQLParameters(PreparedStatement incompleteStatement)
		throws Exception
	{				
		for (int index = 0; index < fieldList.length; index++)
		{
			// JDBC parameters start at 1. Values are bound in the same order as the column names
			// in format.
			fieldList[index].getValue(incompleteStatement, (index+1));
		}
		return incompleteStatement;
	}					
}
