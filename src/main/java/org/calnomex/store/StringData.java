/*
 * String-valued field that binds itself to a SQL parameter as VARCHAR, writing SQL NULL for a null
 * value. It also matches itself against pattern fields by name and value.
 */
package org.calnomex.store;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class StringData
  extends
    ObjectData
  implements
    SQLMappable
{
        static final long serialVersionUID = 3401429164789103887L;

        public StringData(MetaField metaField)
        {
                super(metaField);
        }

        public void getValue(PreparedStatement ps, int index) throws SQLException
        {
                if (value == null)
                {
                        ps.setNull(index, Types.VARCHAR);
                } else
                {
                        ps.setString(index, (String) value);
                }
        }

        public StringData(MetaField metaField, String value)
        {
                super(metaField);
                this.value = value;
        }

        /**
         * The target holds the pattern. A trailing "*" makes it a prefix match, and otherwise the
         * values must be equal. For example, "ab*" matches "ab" and "abc", "*" matches any
         * non-null value, and "a*b" is compared literally.
         */
        public boolean equalsPattern(StringData target)
        {
                String targetName = target.metaField.name;
                String targetValue = (String) target.getValue();

                // first check name
                if (metaField.name.equals(targetName) == false)
                        return false;

                // A null target matches only a null value.
                if (targetValue == null)
                        return (value == null);

                // A null value matches no non-null target.
                if (value == null)
                        return false;

                // do a direct compare if no wildcard
                if (targetValue.endsWith("*") == false)
                        return value.equals(targetValue);

                String value = (String) this.value;
                String pattern = targetValue.substring(0, targetValue.length() - 1);

                return value.startsWith(pattern);
        }

}
