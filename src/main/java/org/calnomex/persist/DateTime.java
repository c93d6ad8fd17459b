/*
 * Persists a date as its millisecond value under "value". A null date is saved as 0, and loading
 * always builds a Date, so a null date comes back as the time 0.
 */
package org.calnomex.persist;

import java.util.Date;

public class DateTime implements PropertyObject
{
   public Date value;
   public long longValue;

   public DateTime()
   {
   }

   public DateTime( Date value )
   {
      this.value = value;
   }

    public void getProperties( PropertyList props )
    {
       props.setLong( "value", value == null ? 0 : value.getTime(), 0 );
    }

    public void setProperties( PropertyList props )
    {
			longValue = props.getLong( "value", 0 );
       value = new Date( longValue );
    }
}
