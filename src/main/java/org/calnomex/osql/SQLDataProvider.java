package org.calnomex.osql;

import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * No overlappings with java.sql.SQLData interface. This is just a dummy class that
 * can be extended when working with SQL Input and Output streams - chiefly retrieved
 * from and native sql type storage mechanisms. That is, its used to store data. <br>
 *
 * @see java.sql.SQLData
 */
public abstract class SQLDataProvider implements SQLInput, SQLOutput{}
