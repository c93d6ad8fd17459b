package org.calnomex.osql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLData;

import org.calnomex.util.SysEnv;

/**
 * This class determines the actual parameters of a set of statements that it can
 * be created/released - e.g such as in prepared statements (PreparedStatement). All
 * sort of DataSource that is implemented by this class - which synthesizes the
 * parameters of a text statement.
 */
public class ObjectProvider implements SQLParameterProvider{

	/**
	 * Will consist of an array or just a single object. These will represent
	 * the input parameters.
	 */
	Object data;
	
	/**
	 * An extra Object consisting of ... the parameter that may need to appended to the
	 * others. Having an extra object here just makes programming easier - to add something. 
	 * Its comparable to just using data, but sometimes having an extra append parameter can
	 * simplify things a bit without a rebuild of the 'fluffed' data object - data plus extra
	 * object. <br>
	 */
	Object seq;
	
/**
 * Creates a provider for the given input parameters.
 */
public ObjectProvider(Object data){
	this.data = data;
}

/**
 * Creates a provider for the given input parameters plus one extra appended parameter.
 */
public ObjectProvider(Object data, Object seq){
	this.data = data;
	this.seq = seq;
}

/**
 * Run this grab method to grab a stored object from a select operation.
 *
 * @throws Exception Standard exception when there are unexpected inconsistencies.
 * @return The object thawed from the first cell of the result.
 * @param connection A valid JDBC connection object.
 * @param sql A valid SQL based statement that implies a select statement.
 * @param oid The object identifier for the object lookup.
 */
static public Object selectInstance(Connection connection, String sql, String oid)
	throws Exception{
	
	ObjectProvider op = new ObjectProvider(oid);
	
	SQLStatement seldata = new SQLStatement(StatementType.DQL);
	seldata.setStatementValue(sql);

	TableDataSet tds = 
		(TableDataSet)seldata.executePreparedStatement(connection,op);
	
	// Only the first cell of the first row is used; it must hold the serialized bytes of the
	// object, and an empty result fails here.
	return SysEnv.thawObjectByteArray((byte[])tds.getCell(0,0));
}

/**
 * Run this grab method to grab a stored object from a select operation.
 *
 * @throws Exception Standard exception when there are unexpected inconsistencies.
 * @return Compatible SQLData object - found in the database table.
 * @param connection A valid JDBC connection object.
 * @param sql A valid SQL based statement that implies a select statement.
 * @param oid The object identifier for the object lookup.
 */
static public Object selectObject(Connection connection, String sql, String oid)
	throws Exception{
	
	ObjectProvider op = new ObjectProvider(oid);
	
	SQLStatement seldata = new SQLStatement(StatementType.DQL);
	seldata.setStatementValue(sql);

	// The cast requires the select to yield an SQLData instance; anything else raises
	// ClassCastException.
	return (SQLData)seldata.executeObjectSelect(connection,op);
}

/**
 * Takes a valid prepared statement and places it parameters in it and returns it.
 * This code introspects the parameters and applies the relevant SQL lib mappings -
 * i.e. a setter. <br>
 *
 * @return The same prepared statement that was passed in - but populated with its
 * parameters.
 * @param ps A prepared statement.
 */
public PreparedStatement getSQLParameters(PreparedStatement ps) throws Exception{
	// A single non-array object fills position 1, so an appended seq goes to position 2.
	int pos=2;
	
	if (data instanceof Object[]){
		// For an array of length n, the values take positions 1 to n, and pos comes back as n + 1.
		pos = processArray((Object[])data, ps);
	}
	else {
		process(data, ps, 1);
	}
	
	// The extra value goes right after the data: position n + 1 for array data.
	if (seq != null) process(seq, ps, pos);
	
	return ps;
}


/**
 * Takes the object in an array and processes it. <br>
 *
 * @throws Exception All non-conformant exception are reported.
 * @return An index position to be used to process other objects.
 * @param values The array to process.
 * @param ps The prepared statement to populate.
 */		
protected int processArray(Object[] values, PreparedStatement ps) throws Exception{
	int pos = 0;
	
	// JDBC parameter indexes start at 1, hence pos + 1.
	for (pos=0;pos<values.length;pos++)
	process(values[pos],ps,pos+1);
	
	// returns the array length plus one
	return pos + 1;
}

protected void process(String data, PreparedStatement ps, int pos) throws Exception{
	ps.setString(pos,data);
}

protected void process(byte[] data, PreparedStatement ps, int pos) throws Exception{
	ps.setBytes(pos,data);
}

/**
 * Strings and byte arrays get their typed setters; everything else, including null, goes through
 * setObject.
 */
protected void process(Object data, PreparedStatement ps, int pos) throws Exception{
	
	if (data instanceof java.lang.String)
		process((String)data, ps, pos);		
	else if (data instanceof byte[])
		process((byte[])data, ps, pos);	
	else ps.setObject(pos, data);
	
}

}
