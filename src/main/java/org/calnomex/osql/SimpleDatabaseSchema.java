package org.calnomex.osql;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.calnomex.util.Bounds;
import org.calnomex.util.SysEnv;
import org.calnomex.util.TextScanner;

/**SimpleDatabase Schema 
 *
 */
public class SimpleDatabaseSchema implements Serializable{

	/** Table list */
	public Vector tables = new Vector();
	
	/** Schema info per table */
	public Hashtable rowSchema = new Hashtable();

	/** General database dictionary. */
	public Vector fieldDictionary = new Vector();

	/** List of all foreign keys  <br/>*/
	public Vector foreignKeys = new Vector();
	
	/**
	 * Column positions within each row of oracleSchemaByRow; ORACLE_ELEMENT_COUNT is the number of
	 * these positions.
	 */
	public static final int TABLE_INDEX = 0;
	public static final int COLUMN_INDEX = 1;
	public static final int TYPE_INDEX = 2;
	public static final int LENGTH_INDEX = 3;
	public static final int PRECISION_INDEX = 4;
	public static final int SCALE_INDEX = 5;
	public static final int COMMENT_INDEX = 6;	
	public static final int ORACLE_ELEMENT_COUNT = 7;
	
	public Object[][] oracleSchemaByRow = null;
	public Object[][] oracleSchemaByColumn = null;
	/**
	 * Only DatabaseInformation.ORACLE_SCHEMA is handled by getTableSchema; any other value gives null.
	 */
	public int schemaType = -1;
	
	/** 
	 * Takes oracle schema format and returns the rows that belong to the given table.
	 <br/><br/>
	 * (
	 <br/>
	 * (tablename1 , colname1, 
	 <br/>
	 * (tablename1, colname2 .... <br/>
	 *
	 * @param tableName 
	 * @return The schema rows of the table, or null if the schema type is not supported.
	 */
	public String[][] getTableSchema(String tableName){
		
		String[][] tableSchema = null;

		switch (schemaType){
			case DatabaseInformation.ORACLE_SCHEMA:
			
				System.out.println("col length="+oracleSchemaByColumn.length);
			
				for (int x=0;x<oracleSchemaByColumn.length;x++)
					System.out.println("v="+oracleSchemaByColumn[x]);
			
				// The match is run on the table-name column, so this array must hold one entry per
				// schema row, in the same order as oracleSchemaByRow, with the rows of each table
				// adjacent.
				Bounds m = TextScanner.match(oracleSchemaByColumn[TABLE_INDEX],
					tableName, 1);
											
				// The bounds are inclusive, so lower 3 and upper 5 produce three rows.
				tableSchema = new String[m.upper-m.lower+1][ORACLE_ELEMENT_COUNT];
				
				System.out.println("Schema Bound. Lower="+m.lower+ " upper="+m.upper);
				
				for (int x=0;x<(m.upper-m.lower+1);x++)
				for (int y=0;y<ORACLE_ELEMENT_COUNT;y++){
					// Null cells become empty strings, so callers never see null inside a returned
					// row.
					if (oracleSchemaByRow[x + m.lower][y] != null)
					tableSchema[x][y] = oracleSchemaByRow[x + m.lower][y].toString();
					else tableSchema[x][y] = "";
				}

				break;	
		} //end switch statement.

		return tableSchema;
		
	}

	public String[] getTableArray(){
		String[] tbls = new String[tables.size()];
		// The result is a copy, so changing it does not change tables; getTables, by contrast,
		// returns the live vector.
		tables.copyInto(tbls);
		return tbls;
	}
	
	/** 
	 * Returns a vector of tables (strings) that represents the database tables
	 * associated with it.<br/><br/>
	 *
	 */
	public Vector getTables(){
		return tables;
	}
	
	/** 
	 * Returns a string of tables that represents the database tables
	 * associated with it.<br/><br/>
	 *
	 */
	public String listTables(){
		StringBuffer tableText = new StringBuffer(1024);
		int max = tables.size();
		for (int t=0;t<max;t++)
		tableText.append(tables.elementAt(t)).append(SysEnv.lineSeparator);
		return tableText.toString();
	}

	public String toString(){
		return tables.toString() + rowSchema.toString() + fieldDictionary.toString();
	}

}
