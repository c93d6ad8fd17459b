package org.calnomex.osql;

import java.sql.PreparedStatement;

/**
 * This interface provides abstractive specification to be used for prepared statements.
 * A ParameterProvider can be used with non static/non-immutable parameterization - maybe by
 * building parameters at run time or calling to sources (databases) of external populations. <br>
 */
public interface SQLParameterProvider{

/**
 * Populate this with a valid prepared statement.
 *
 * @return The same prepared statement as the source.
 * @param ps A prepared statement that has unknown parameters.
 */	
public PreparedStatement getSQLParameters(PreparedStatement ps) throws Exception;

}
