package org.calnomex.store;

import java.math.BigDecimal;

/**
 * An amount (a BigDecimal value) in a currency, the currency being a member of
 * a reference domain.
 */
public class MoneyData extends NumberData
{
	static final long serialVersionUID = 0L;

	protected ReferenceData currency;

	public MoneyData(MetaField metaField)
	{
		super(metaField);
	}

	/**
	 * Sets amount and currency together. The inherited setValue(Object) leaves the currency
	 * unchanged.
	 */
	public void setValue(BigDecimal amount, ReferenceData currency)
	{
		this.value = amount;
		this.currency = currency;
	}

}
