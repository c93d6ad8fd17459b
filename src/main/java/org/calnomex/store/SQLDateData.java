/*
 * Supplies AbstractSQLDateData with java.sql.Date values built either from milliseconds or from
 * year, month and day.
 */
package org.calnomex.store;

import java.sql.Date;

public class SQLDateData
 extends
	AbstractSQLDateData

{
        static final long serialVersionUID = 3664819843393330580L;
        
        public SQLDateData(MetaField field)
        {
                super(field);
        }

        public SQLDateData(MetaField metaField, int systemDate)
        {
                super(metaField);

                this.setValue(systemDate);
        }
        
        public Object toValue(long dateInMilliSecs)
        {
                return new Date(dateInMilliSecs);
        }

        public Object toValue(int year, int month, int day)
        {
                // This constructor reads the year as an offset from 1900 and the month as counted
                // from 0, so callers must pass those forms.
                return new Date(year, month, day);
        }
}
