package org.calnomex.osql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Generates meta information from a database. This class provides
 * a SimpleDatabaseSchema needed by the SQLDictionary. Multiple databases
 * may be maintained, each stored under its alias in <code>databases</code>.
 * Oracle databases get additional vendor-specific schema information.
 * @see SimpleDatabaseSchema
 */
public class DatabaseInformation
{
  public static final int GENERIC_SCHEMA = 1;

  public static final int ORACLE_SCHEMA = 2;

  /**
   * Joins columns with their comments for the connected user's tables only, ordered by table and
   * then column.
   */
  public static final String generateOracleSchema = "select user_tab_columns.table_name, user_tab_columns.column_name, data_type, data_length, data_precision, data_scale, comments "
      + " from user_tab_columns, user_col_comments "
      + " where  user_tab_columns.table_name = user_col_comments.table_name and user_tab_columns.column_name = user_col_comments.column_name order by user_tab_columns.table_name, user_tab_columns.column_name";

  private static final String generateOracleViews = "select view_name, text from sys.all_views where owner = ? order by view_name";

  /**
   * Shared by all callers. A refresh under an existing alias replaces its schema.
   */
  public static Hashtable databases = new Hashtable();

  private DatabaseInformation()
  {
  }

  /**
   * Static method to generate an updated schema for a given connection.
   * @param conn JDBC database connection to the database in question.
   * @param aliasTag Unique alias for the reference read
   * @param databaseType Currently supported: 1) GENERIC_SCHEMA and 2) ORACLE_SCHEMA
   * @return A complete database schema
   * @see SimpleDatabaseSchema
   * @see #databases
   */
  public static SimpleDatabaseSchema refresh(Connection conn, String aliasTag,
      int databaseType) throws Exception
  {
    DatabaseMetaData metaData = conn.getMetaData();

    SimpleDatabaseSchema local = new SimpleDatabaseSchema();

    // Get tables from meta data.
    String[] type = new String[1];
    type[0] = "TABLE";

    // JDBC getTables: column 2 is TABLE_SCHEM and 3 is TABLE_NAME. Only type TABLE is listed, not
    // views.
    ResultSet r = metaData.getTables(null, null, null, type);

    while (r.next())
    {
      String schema = r.getString(2);
      String table = r.getString(3);

      // Key format "schema.table", e.g. "HR.EMP". A null schema gives "null.EMP", the same string
      // that fullTableName builds below.
      local.tables.addElement(schema + "." + table);

      // JDBC getExportedKeys: 2-4 are the primary key's schema, table and column; 6-8 are the same
      // for the referencing column. This gives e.g. "HR.DEPT.ID".
      ResultSet fr = metaData.getExportedKeys(null, schema, table);
      while (fr.next())
      {
        ForeignKey fk = new ForeignKey();
        fk.primaryKey = fr.getString(2) + "." + fr.getString(3) + "."
            + fr.getString(4);
        fk.foreignKey = fr.getString(6) + "." + fr.getString(7) + "."
            + fr.getString(8);
        local.foreignKeys.addElement(fk);
      }
      fr.close();
    }
    r.close();

    // Initialize the hash tables. Each index should serve as a reference
    // the hash holder for each field.
    Enumeration e = local.tables.elements();
    while (e.hasMoreElements())
    {
      String tableName = (String) e.nextElement();
      local.rowSchema.put(tableName, new Hashtable());
    }

    // Store all columns
    r = metaData.getColumns(null, null, null, null);
    ResultSetMetaData columnMetaData = r.getMetaData();

    columnMetaData.getColumnCount();
    // JDBC getColumns positions: TABLE_SCHEM 2, TABLE_NAME 3, COLUMN_NAME 4, TYPE_NAME 6,
    // COLUMN_SIZE 7, IS_NULLABLE 18 ("YES", "NO" or "").
    int COLNAME = 4;
    int TABLENAME = 3;
    int TABLESCHEMA = 2;
    int COLUMNSIZE = 7;
    int NULLABLE = 18;
    int TYPENAME = 6;

    while (r.next())
    {
      SQLFieldMeta f = new SQLFieldMeta();
      f.fieldName = r.getString(COLNAME);
      f.owningTable = r.getString(TABLENAME);
      f.nativeType = r.getString(TYPENAME);
      f.length = r.getInt(COLUMNSIZE);
      f.nullable = r.getString(NULLABLE);
      f.owningAccount = r.getString(TABLESCHEMA);

      // Every column, including view columns, goes into fieldDictionary.
      local.fieldDictionary.addElement(f);

      String fullTableName = f.owningAccount + "." + f.owningTable;
      Hashtable h = (Hashtable) local.rowSchema.get(fullTableName);
      // Columns of tables not listed above, such as views, are left out of rowSchema.
      if (h != null)
        h.put(f.fieldName, f);
    }
    r.close();

    // Apply vendor-specific schema information
    switch (databaseType)
    {
    case GENERIC_SCHEMA:
      local.schemaType = GENERIC_SCHEMA;
      break;

    case ORACLE_SCHEMA:
      oracleSchema(conn, local);
      local.schemaType = ORACLE_SCHEMA;
      break;
    }

    // Add to the databases hash table.
    databases.put(aliasTag, local);

    return local;
  }

  /**
   * Stores the Oracle query's result both by row and by column in the schema.
   */
  protected static void oracleSchema(Connection conn,
      SimpleDatabaseSchema schemaContainer) throws Exception
  {
    TableDataSet td = TableDataSet.select(conn, generateOracleSchema);
    schemaContainer.oracleSchemaByRow = td.getRowDataSet();
    schemaContainer.oracleSchemaByColumn = td.getColumnDataSet();
  }
}
