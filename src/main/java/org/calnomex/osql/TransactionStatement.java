package org.calnomex.osql;

import java.sql.Connection;

/**
 * This implementation of a statement is dedicated to working within
 * an ExecTransaction. Result set data that may be returned is not saved.
 * Such executions are fire-and-forget operations. <br>
 */
public class TransactionStatement extends SQLStatement{

	protected SQLParameterProvider provider;
	
	/**
	 * Pass in a provider and a statement for use inside a transaction.
	 *
	 * @param statement A valid SQL based statement.
	 * @param provider A parameter provider.
	 */
	public TransactionStatement(String statement, SQLParameterProvider provider){
		super(StatementType.DML);
		this.provider = provider;
		setStatementValue(statement);
	}
	
	/**
	 * Run this execution on a valid conection. The statement is disposed afterwards,
	 * and any exception raised by the execution is rethrown. <br>
	 *
	 * @throws Exception All non-conformant exceptions.
	 * @param con A valid JDBC connection.
	 */
	public void executeElement(Connection con) throws Exception{
		// The exception is held until dispose has run, so the provider and SQL are released
		// whether or not execution fails, and the original exception still reaches the caller.
		Exception failure = null;
		try {
			// Without a provider the SQL text runs as is; with one, its parameters are bound into
			// a prepared statement.
			if (provider == null) execute(con);
			else executePreparedStatement(con, provider);
		} catch (Exception e){
			failure = e;
		} finally {
			dispose();
		}
		if (failure != null) throw failure;
	}
	
	/**
	 * Releases the parameter provider, the statement type and the statement value.
	 */
	protected void dispose(){
		provider =  null;
		type = null;
		statementValue = null;
	}

}
