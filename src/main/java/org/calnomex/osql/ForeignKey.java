/*
 * Pairs a referenced column with its referencing column, each as schema.table.column.
 */
package org.calnomex.osql;

class ForeignKey
{
  String primaryKey;

  String foreignKey;

  public String toString()
  {
    return primaryKey + " referenced by " + foreignKey;
  }
}
