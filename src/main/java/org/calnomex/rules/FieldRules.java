/*
 * Validation checks on strings, each returning false rather than throwing: non-blank text, a loose
 * email shape, and an integer not below a bound.
 */
package org.calnomex.rules;

public class FieldRules {

	public final boolean notNull(String field) {
		
		if(field == null){
			return false;
		}

		if(field.trim().length() == 0){
			return false;
		}	
		return true;
	}

	public final boolean isEmail(String field) {
		
		if(field == null){
			return false;
		}

		if(field.trim().length() == 0){
			return false;
		}	
		// Only the presence of '@' and '.' anywhere is checked, not their order, so "a.b@c"
		// passes.
		if( field.indexOf( "@" ) == -1 ){
			return false;
		}
		if( field.indexOf( "." ) == -1 ){
			return false;
		}
		if( field.length() < 5 ){
			return false;
		}

		return true;
	}

	public final boolean isValidInteger(String field, int lowerValue) {
		
		if(field == null){
			return false;
		}

		int value = 0;
		try{
			value = Integer.parseInt( field );
		}catch( NumberFormatException nfe ){
			return false;
		}
		
		if( value < lowerValue ){
			return false;
		}

		return true;
	}
}
