package org.calnomex.osql;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.calnomex.store.Attributes;
import org.calnomex.store.FieldData;

/**
 * The rows of a query, read in full so the set outlives its result set and
 * can be serialized. Rows hold only data (no header row); cells are the
 * driver's objects, except BLOBs and CLOBs, which are read into a byte[] and
 * a String. Cells are indexed from 0.
 */
public class TableDataSet implements StatementResult, Serializable
{
	static final long serialVersionUID = 0L;

	private int columnCount;

	private Object[][] rows;

	/** The same cells by column, built by transpose. */
	private Object[][] columns;

	/**
	 * Reads every row of rs and closes it.
	 */
	TableDataSet(ResultSet rs) throws SQLException
	{
		try
		{
			// Read before the loop, so an empty result still knows its width. transpose then gives
			// columnCount empty columns.
			columnCount = rs.getMetaData().getColumnCount();

			Vector v = new Vector();
			while (rs.next())
			{
				Object[] row = new Object[columnCount];
				for (int c = 0; c < columnCount; c++)
				{
					// JDBC columns count from 1; cells count from 0.
					Object cell = rs.getObject(c + 1);
					// LOB contents are copied out, so the cell holds plain data rather than a
					// driver object. LOB positions start at 1.
					if (cell instanceof Blob)
						cell = ((Blob)cell).getBytes(1, (int)((Blob)cell).length());
					else if (cell instanceof Clob)
						cell = ((Clob)cell).getSubString(1, (int)((Clob)cell).length());
					row[c] = cell;
				}
				v.addElement(row);
			}

			rows = new Object[v.size()][];
			v.copyInto(rows);
		}
		finally
		{
			// Closed even when reading a row fails.
			rs.close();
		}
	}

	/**
	 * Runs a query on conn and returns its rows.
	 */
	public static TableDataSet select(Connection conn, String sql) throws SQLException
	{
		SQLStatement stmt = new SQLStatement(StatementType.DQL);
		stmt.setStatementValue(sql);
		return (TableDataSet)stmt.execute(conn);
	}

	public Object getCell(int row, int col)
	{
		// Throws ArrayIndexOutOfBoundsException outside 0..getRowCount()-1 or 0..columnCount-1.
		return rows[row][col];
	}

	public int getRowCount()
	{
		return rows.length;
	}

	/**
	 * The cells as rows: [row][column].
	 */
	public Object[][] getRowDataSet()
	{
		// The internal array, not a copy: changes made through it show in getCell.
		return rows;
	}

	/**
	 * The cells as columns: [column][row].
	 */
	public Object[][] getColumnDataSet()
	{
		// Built once. Later changes to the rows reach the cached columns only if transpose runs
		// again.
		if (columns == null)
			transpose();

		return columns;
	}

	/**
	 * Builds the column view of the rows, which getColumnDataSet returns.
	 */
	public void transpose()
	{
		// Example: 2 rows of 3 columns give 3 column arrays of 2 cells each.
		Object[][] cols = new Object[columnCount][rows.length];

		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < columnCount; c++)
				cols[c][r] = rows[r][c];

		columns = cols;
	}

	/**
	 * Returns one Attributes a row. Column i goes into a copy of
	 * selectSchema[i] through its setValue, which SQLMappable fields use to
	 * convert the driver's object (e.g. SeqNbr takes a BigDecimal as a Long).
	 */
	public Attributes[] formatAttributes(FieldData[] selectSchema)
		throws CloneNotSupportedException
	{
		Attributes[] result = new Attributes[rows.length];

		for (int r = 0; r < rows.length; r++)
		{
			result[r] = new Attributes();
			// selectSchema[i] takes column i. A longer schema throws
			// ArrayIndexOutOfBoundsException; a shorter one ignores the remaining columns.
			for (int i = 0; i < selectSchema.length; i++)
			{
				// Each row gets its own field copy, so rows share no FieldData.
				FieldData field = (FieldData)selectSchema[i].clone();
				field.setValue(rows[r][i]);
				result[r].put(field);
			}
		}

		return result;
	}
}
