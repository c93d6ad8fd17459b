/*
 * Field holding an Object[] value, which binds each element to its own consecutive
 * PreparedStatement parameter.
 */
package org.calnomex.store;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class ArrayData extends ObjectData implements SQLMappable{

	static final long serialVersionUID = 1;
	
	public ArrayData(MetaField metaField)
	{
		super(metaField);
	}

	public ArrayData(MetaField metaField, Object[] value)
	{
		super(metaField);
		this.value = value;
	}

	/**
	 * The clone gets its own array, so replacing an element in one copy does not affect the other,
	 * though the element objects themselves are shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		
		ArrayData other = (ArrayData)super.clone();

		if(this.value == null){
			return other;
		}

		Object[] thisValue = (Object[])this.value;

		other.value = new Object[thisValue.length];

		System.arraycopy(thisValue, 0, other.value, 0, thisValue.length);
		
		return other;
	}

	@Override
	public void getValue(PreparedStatement pstmt, int index)
		throws SQLException {

		// A null value binds SQL NULL at index; else the elements take index, index + 1, ...
		if(this.value == null){
			pstmt.setNull( index, Types.NULL );
		}else{
			Object[] v = (Object[])this.value;
	
			for(int i=0; i<v.length; i++){
				pstmt.setObject(index + i, v[i]);
			}
		}
	}	

	public void toValue(Object[] object) {
		// The error flag is set first so that if allowNullValue throws, the field stays marked as
		// in error; on success the array is stored and the flag cleared.
		this.inputError = true;
		allowNullValue( object );
		this.value = object;
		this.inputValue = null;
		this.inputError = false;
	}

}
