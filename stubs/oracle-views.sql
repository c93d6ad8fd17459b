-- Stand-in for Oracle's data dictionary, for HSQLDB (Oracle can't be had here).
-- It provides the two views that DatabaseInformation.refresh(conn, alias, ORACLE_SCHEMA)
-- reads, USER_TAB_COLUMNS and USER_COL_COMMENTS, as views over HSQLDB's own catalogue
-- (INFORMATION_SCHEMA) for the tables of the connection's current schema.
-- Apply it once to the database, one statement per ';' (the osql tests do so).
CREATE VIEW user_tab_columns AS
  SELECT table_name, column_name, data_type,
    COALESCE(character_maximum_length, numeric_precision) AS data_length,
    numeric_precision AS data_precision, numeric_scale AS data_scale
  FROM information_schema.columns
  WHERE table_schema = CURRENT_SCHEMA;
CREATE VIEW user_col_comments AS
  SELECT c.table_name, c.column_name, m.comment AS comments
  FROM information_schema.columns c
  LEFT JOIN information_schema.system_comments m
    ON m.object_schema = c.table_schema AND m.object_name = c.table_name
    AND m.object_type = 'COLUMN' AND m.column_name = c.column_name
  WHERE c.table_schema = CURRENT_SCHEMA;
