package org.calnomex.osql;

/**
 * Used to discern the type of statement - and to perform procedural operations
 * on that statement.  
 * Yet, its just a simple abstraction to handle various SQL statement 
 * categories consistently. <br>
 */
public class StatementType{

	/**
	 * Each type is a single shared instance created here, so types can be compared by reference or
	 * by these values.
	 */
	private static final int DDLValue=1;
	private static final int DMLValue=2;
	private static final int DQLValue=3;
	
	/** Data definition language (prefix DD). */
	public static final StatementType DDL = new StatementType(DDLValue);

	/** Data manipulation language (prefix DM). */	
	public static final StatementType DML = new StatementType(DMLValue);

	/** Data query language (prefix DQ). */	
	public static final StatementType DQL = new StatementType(DQLValue);
	
	/** Value used for comparisons internally. */
	private int value;
		
	/**
	 * Create with a known statement.
	 *
	 * @param value
	 */
	protected StatementType(int value){
		this.value = value;
	}
	
	/**
	 * Get the predefined value.
	 *
	 */
	public int getValue(){
		return value;
	}
}
