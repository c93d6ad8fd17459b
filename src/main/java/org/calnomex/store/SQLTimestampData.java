/*
 * Supplies AbstractSQLDateData with java.sql.Timestamp values built either from milliseconds or
 * from year, month and day at midnight.
 */
package org.calnomex.store;

import java.sql.Timestamp;

public class SQLTimestampData
  extends
    AbstractSQLDateData
{
        static final long serialVersionUID = -5826051430798489069L;

        public SQLTimestampData(MetaField field)
        {
                super(field);
        }

        public SQLTimestampData(MetaField metaField, int systemDate)
        {
                super(metaField);

                this.setValue(systemDate);
        }

        public Object toValue(long dateInMilliSecs)
        {
                return new Timestamp(dateInMilliSecs);
        }

        public Object toValue(int year, int month, int day)
        {
                // The year counts from 1900 and the month from 0. Time and nanoseconds are set to
                // zero.
                return new Timestamp(year, month, day, 0, 0, 0, 0);
        }
}
