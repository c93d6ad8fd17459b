/*
 * Base for date fields: subclasses turn epoch millis or a year/month/day into the stored value,
 * while this class sets relative defaults, parses day-month-year input arrays and formats the
 * value, cast to java.sql.Date, as dd-MMM-yyyy.
 */
package org.calnomex.store;

import java.sql.Date;
import java.text.SimpleDateFormat;

public abstract class AbstractSQLDateData extends ObjectData {

	static final long serialVersionUID = 0L;

	static int YEAR_LOW = 1900;
	static int YEAR_HIGH = 2300;

	public static final int TOMORROW = 1;
	public static final int TODAY_PLUS_MONTH = 2;
	public static final int TODAY_PLUS_YEAR = 3;
	
	/**
	 * A month is a fixed 30 days and a year 365 days, so TODAY_PLUS_MONTH is exactly 30 ×
	 * 86,400,000 ms ahead, not the same date next month.
	 */
	private static long millisPerDay = 24 * 60 * 60 * 1000;
	private static long millisPerMonth = millisPerDay * 30;
	private static long millisPerYear = millisPerDay * 365;

	public AbstractSQLDateData(MetaField metaField) {

		super(metaField);
		
		this.value = new Date(System.currentTimeMillis()); 
	}
	
	public AbstractSQLDateData(MetaField metaField, int systemDate) {
		
		super(metaField);
		
		this.setValue( systemDate );
	}
	
	public void setValue( int systemDate ){
		
		switch( systemDate ){
		case TOMORROW:
			this.value = toValue( System.currentTimeMillis() + millisPerDay );
			break;
		case TODAY_PLUS_MONTH:
			this.value = toValue( System.currentTimeMillis() + millisPerMonth );
			break;
		case TODAY_PLUS_YEAR:
			this.value = toValue( System.currentTimeMillis() + millisPerYear );
			break;
		// Any code other than the three constants leaves the value unchanged.
		default:
			return;
		}
	}
	
	public abstract Object toValue( long date );
	
	public abstract Object toValue( int year, int month, int day );

	public void toValue(Object[] object) {

		try{
			int d = Integer.parseInt(object[0].toString());
			int m = Integer.parseInt(object[1].toString());
			int y = Integer.parseInt(object[2].toString());

			// Month is zero-based (0–11), while day is 1–31 and year 1900–2300; a day such as 31
			// is not checked against the month's length.
			if (m < 0 || m > 11 || d < 1 || d > 31
				|| y < YEAR_LOW || y > YEAR_HIGH)
			{
				throw new IllegalArgumentException
					("Month or Day or Year is invalid");
			}

			// The year is passed as an offset from 1900, so the input {"5", "0", "2024"} becomes
			// toValue(124, 0, 5).
			this.setValue( toValue( y - 1900, m, d ) );
			
			this.inputValue = null;
			this.inputError = false;
		}catch(Exception e){
			this.inputValue = object;
			this.inputError = true;
			throw new IllegalArgumentException(e.toString());			
		}
	}

	public String toString() {

		if( value == null ){return "";}
		
		SimpleDateFormat f = new SimpleDateFormat( "dd-MMM-yyyy" );
		
		return f.format( (Date)value );
	}
}
