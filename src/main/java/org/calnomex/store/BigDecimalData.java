/*
 * Number field adding nothing to NumberData but its meta-field constructor.
 */
package org.calnomex.store;

public class BigDecimalData extends NumberData {

	static final long serialVersionUID = 5803869569649066898L;
	
	public BigDecimalData(MetaField metaField) {
		super(metaField);
	}
}
