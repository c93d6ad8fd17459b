package org.calnomex.osql;

import java.sql.PreparedStatement;

import org.calnomex.store.Attributes;
import org.calnomex.store.FieldData;
import org.calnomex.store.SQLMappable;

public class AttributeUpdateStatement extends SQLStatement implements SQLParameterProvider
{
	private SQLMappable[] fieldList;
	private SQLMappable[] whereValues;
	
	public AttributeUpdateStatement(StatementType t)
	{
		super(t);
	}
	
	/**
	 * Sets the attributes to be used in this update statement. Formats the
	 * statement into it's complete query as an update statement.
	 * @param attributes Set of attributes to be populated in the affected row.
	 * @param table Table as a longhand String (including account dot qualifier)
	 * @param whereValues Fields used as conditions of the where clause, or null.
	 * @param conn Connection to execute against.
	 */	
	public void execute(Attributes attributes, String table, SQLMappable[] whereValues, java.sql.Connection conn) throws Exception
	{			
		this.fieldList = attributes.getSQLMappable();
		this.whereValues = whereValues;
		statementValue = format(table);
		executePreparedStatement(conn, this);
	}
	
	/**
	 * Formats the statement into a string using the typical SQL 
	 * update statement format. Adds where clause in the final step
	 * if any such condition exists.
	 */
	protected String format(String table)
	{		
		// Fields a and b with where field k give "update S.T set a= ?,b= ? where k=?".
		StringBuffer value = new StringBuffer("update ").append(table) .append(" set ");
		for (int index = 0; index < fieldList.length; index++)
		{
			String name = ((FieldData)fieldList[index]).getName(); 
			if (index == fieldList.length - 1)
			{
				value.append(name).append("= ?");
			}
			else
			{
				value.append(name).append("= ?,");
			}
		}

		// A null whereValues adds no where clause, so every row of the table is updated.
		if (whereValues != null)
		{
			value.append(" where ");
			for (int index = 0; index < whereValues.length; index++)
			{
			  if (index == whereValues.length - 1)
				  value.append(((FieldData)whereValues[index]).getName()).append("=?");
			  else
				  value.append(((FieldData)whereValues[index]).getName()).append("=? and ");
			}
		}
		
		System.out.println("Formatted=" + value);
		return value.toString();
	}

	/**
	 * @see org.calnomex.osql.SQLParameterProvider#getSQLParameters(PreparedStatement)
	 */
	public PreparedStatement getSQLParameters(PreparedStatement incompleteStatement)
		throws Exception
	{			
    	int index;
		for (index = 0; index < fieldList.length; index++)
		{
			fieldList[index].getValue(incompleteStatement, (index+1));
		}
		
		if (whereValues != null)
		{
			for (int windex = 0; windex < whereValues.length; windex++)
			{
				// After the loop index equals fieldList.length, so where values are numbered after
				// the set values. With a, b and k, k is bound at 3.
				whereValues[windex].getValue(incompleteStatement, (index + windex + 1));		
			}
		}
		return incompleteStatement;
	}					
}
