package org.calnomex.osql;

import java.util.ArrayList;
import java.util.Enumeration;

import org.calnomex.store.Attributes;
import org.calnomex.store.DifferentialStorageState;
import org.calnomex.store.MetaField;

/**
 * Supports the "persistence" operations by obtaining an execution list - to populate
 * an ExecTransaction from a DifferentialStorageState object. An execution list is a complete
 * set of the statements (specifically prepared statements) to execute for precise updating of the 
 * objects in the differential storage state. <br>
 */
public class ListTransactionSupport{

	/**
	 * These three positions index both the enumerations from getDifferentials and the
	 * sqlStatements array, so the caller's SQL strings must follow the same order: insert, update,
	 * delete.
	 */
	private static int insertIndex=0;
	private static int updateIndex=1;
	private static int deleteIndex=2;
	
	/**
	 * Shared instance.
	 */
	public static final ListTransactionSupport ref = 
		new ListTransactionSupport();

	/**
	 * Take the differential storage set, and return an execution list. To do this,
	 * the diff state is analyzed - deletes first, then updates, and inserts last. An execution
	 * list is a complete set of the statements (specifically prepared statements) to execute for precise updating of the 
	 * objects in the differential storage state. <br>
	 *
	 * @return An array of Objects - containing TransactionStatement objects.
	 * @param sqlStatements An array of SQL Strings - to use as statements.
	 * @param diffState The differential storage state - which specifies deltas.
	 * @param trans The ExecTransaction to populate - an object that contains a series
	 * of statements to be executed.
	 */
	public Object[] run(String[] sqlStatements,
		DifferentialStorageState diffState, ExecTransaction trans){
		// Statements are collected in the order they must run; the returned array mirrors what was
		// added to trans.
		ArrayList list = new ArrayList();
		
		// go through each element in DSS and put in correct list
		Enumeration[] diffs = diffState.getDifferentials();
		
		// first deletes then updates
		if (diffs[deleteIndex].hasMoreElements()){
			// The delete SQL must end just before an IN-style list, since " (" and the sequence
			// numbers are appended to it; for sequence numbers 4 and 9 the text becomes "<delete
			// sql> (4,9)".
			StringBuffer delSet = 
				new StringBuffer(sqlStatements[deleteIndex]+" (");
			
			// build a single delete over all sequence numbers
			while (diffs[deleteIndex].hasMoreElements()){
				Attributes row = (Attributes)diffs[deleteIndex].nextElement();
				
				// A comma follows every number except the last, which closes the list, so one
				// pending delete yields "(4)".
				if (diffs[deleteIndex].hasMoreElements())
				delSet.append(row.getValue(MetaField.SEQNBR).toString()+",");
				else delSet.append(row.getValue(MetaField.SEQNBR).toString()+")");

			}

			// The sequence numbers are written into the SQL text itself, so this statement has no
			// parameter provider and runs as a plain statement.
			TransactionStatement stmt = 
				new TransactionStatement(delSet.toString(),null);
			
			// A null trans is allowed; the statements are then only returned.
			if (trans != null) trans.add(stmt);
			list.add(stmt);
		}
		// end if delete index list
		
		if (diffs[updateIndex].hasMoreElements()){

			while (diffs[updateIndex].hasMoreElements()){
				Attributes row = (Attributes)diffs[updateIndex].nextElement();

				// The sequence number is passed as the extra parameter, so the update SQL must
				// bind it after all the data parameters, normally in its WHERE clause.
				ObjectProvider op = 
					new ObjectProvider(row.getSQLData(),
						row.getValue(MetaField.SEQNBR).toString());

				TransactionStatement stmt = 
					new TransactionStatement(sqlStatements[updateIndex],
						op);
				
				if (trans != null) trans.add(stmt);
				list.add(stmt);
			}
			
		} // end if update index list	
		
		// finally inserts
		if (diffs[insertIndex].hasMoreElements()){

			while (diffs[insertIndex].hasMoreElements()){
				Attributes row = (Attributes)diffs[insertIndex].nextElement();

				// Inserts carry no sequence number, only the object's data parameters.
				ObjectProvider op = new ObjectProvider(row.getSQLData());
				
				TransactionStatement stmt = 
					new TransactionStatement(sqlStatements[insertIndex],
						op);

				if (trans != null) trans.add(stmt);
				list.add(stmt);
			}
			
		} // end if insert list	

		return list.toArray();
	}
	


}
