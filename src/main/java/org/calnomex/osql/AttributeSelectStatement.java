package org.calnomex.osql;

import org.calnomex.store.Attributes;
import org.calnomex.store.FieldData;
import org.calnomex.store.SQLMappable;

/**
 * This is a SQL Select Statement whose results are formatted into
 * Attributes according to a given select schema.
 */
public class AttributeSelectStatement extends SQLStatement
{
	private SQLMappable[] fieldList;
	
	public AttributeSelectStatement(StatementType t)
	{
		super(t);
	}
		
	public Attributes[] execute(FieldData[] selectSchema, String statement, SQLParameterProvider provider, java.sql.Connection conn)
		throws Exception
	{
		statementValue = statement;
		StatementResult result = null;
		
		// Without a provider the statement runs as is. With one, the provider binds its ?
		// parameters.
		if (provider == null)
			result = execute(conn);
		else
			result = executePreparedStatement(conn, provider);
		// Assumes the result of either path is a TableDataSet.
		return ((TableDataSet)result).formatAttributes(selectSchema);
	}
}
