/*
 * Holds a numeric id as a Long together with an optional display name, and maps it to and from
 * SQL. setValue(Object) accepts the types a select can return, and getValue binds the id as a long
 * parameter. Text and label output use the name whenever one is present.
 */
package org.calnomex.store;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SeqNbr
  extends
    ObjectData
  implements
    SQLMappable
{
        static final long serialVersionUID = -8335036520701138705L;
        protected String referenceValue = null;

        public SeqNbr(MetaField field, long val, String name)
        {
                super(field);
                value = new Long(val);
                referenceValue = name;
        }

        public SeqNbr(long val, String name)
        {
                // Uses the shared MetaField.SEQNBR descriptor.
                super(MetaField.SEQNBR);
                value = new Long(val);
                referenceValue = name;
        }

        public SeqNbr(MetaField field, SeqNbr seqnbr)
        {
                super(field);
                value = seqnbr.value;
                referenceValue = seqnbr.referenceValue;
        }

        public int hashCode()
        {
                if (value == null || metaField == null)
                        return super.hashCode();

                // Adds the field's hash to the id's, so equal ids in different fields usually hash
                // apart.
                return value.hashCode() + metaField.hashCode();
        }

        public void synchronizeValue(FieldData other)
        {
                // Takes the display name with the id, as the copy constructor does.
                super.synchronizeValue(other);
                if (other instanceof SeqNbr)
                        referenceValue = ((SeqNbr) other).referenceValue;
        }

        public void setReferenceValue(String value)
        {
                referenceValue = value;
        }

        public String getReferenceValue()
        {
                return referenceValue;
        }

        public boolean isNull()
        {
                // Never null here. ReferenceData overrides this with its -1 check.
                return false;
        }

        // required for select processing.
        public void setValue(Object inVal)
        {
                if (inVal instanceof BigDecimal) // SQL NUMBER
                {
                        BigDecimal bd = (BigDecimal) inVal;
                        // longValue drops any fraction, so 12.9 becomes 12.
                        value = new Long(bd.longValue());

                } else if (inVal instanceof String)
                {
                        // Throws NumberFormatException for text that is not a decimal long.
                        value = new Long((String) inVal);

                } else if (inVal instanceof Long)
                {
                        value = inVal;

                } else
                {
                        throw new IllegalStateException(
                                inVal + " not a legal type: " + inVal.getClass());
                }
        }

        public void getValue(PreparedStatement ps, int index) throws SQLException
        {
                // The value must be a Long at this point.
                ps.setLong(index, ((Long) value).longValue());
        }

        public Long getValueAsLong()
        {
                // -1 stands for no id, the same placeholder ReferenceData uses.
                return (value == null) ? new Long(-1) : (Long) value;
        }

        public String toString()
        {
                if (referenceValue == null)
                        return value.toString();

                // For example, the name "Red" with id 5 gives "Red 5".
                return referenceValue + " " + value.toString();
        }

        public String getLabel(String locale)
        {
                if (referenceValue == null)
                        return value.toString();

                // The display name serves as the key for the localized label.
                return metaField.getLabel(referenceValue, locale);
        }
}
