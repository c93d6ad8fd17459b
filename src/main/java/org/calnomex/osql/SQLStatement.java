package org.calnomex.osql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One SQL statement of a given StatementType, run on a JDBC connection either
 * as written or as a prepared statement whose parameters come from a
 * SQLParameterProvider. A DQL statement returns its rows as a TableDataSet;
 * DDL and DML statements return null. The JDBC statement is closed before
 * returning.
 */
public class SQLStatement
{
	protected StatementType type;

	protected String statementValue;

	public SQLStatement(StatementType type)
	{
		this.type = type;
	}

	public void setStatementValue(String statementValue)
	{
		this.statementValue = statementValue;
	}

	/**
	 * Runs the statement text as is.
	 */
	public StatementResult execute(Connection con) throws SQLException
	{
		Statement stmt = con.createStatement();
		try
		{
			// TableDataSet reads every row before the finally closes stmt, and closing stmt also
			// closes its result set.
			if (type == StatementType.DQL)
				return new TableDataSet(stmt.executeQuery(statementValue));

			// The update count is dropped.
			stmt.executeUpdate(statementValue);
			return null;
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Runs the statement as a prepared statement, its parameters set by
	 * provider.
	 */
	public StatementResult executePreparedStatement(Connection con,
		SQLParameterProvider provider) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(statementValue);
		try
		{
			// Parameters are set before execution; the provider decides their order and types.
			provider.getSQLParameters(ps);

			if (type == StatementType.DQL)
				return new TableDataSet(ps.executeQuery());

			ps.executeUpdate();
			return null;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Runs the query as a prepared statement and returns the first column of
	 * the first row as the driver gives it, or null when there is no row.
	 */
	public Object executeObjectSelect(Connection con,
		SQLParameterProvider provider) throws Exception
	{
		PreparedStatement ps = con.prepareStatement(statementValue);
		try
		{
			provider.getSQLParameters(ps);

			ResultSet rs = ps.executeQuery();
			// Rows after the first are never read.
			if (!rs.next())
				return null;

			// JDBC columns count from 1. Closing ps in the finally also closes rs.
			return rs.getObject(1);
		}
		finally
		{
			ps.close();
		}
	}
}
