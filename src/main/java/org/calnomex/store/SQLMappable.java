package org.calnomex.store;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 *
 * ! value returned are SQL values (bypasses proxy object wrapper)
 */
public interface SQLMappable
{
        // ! setValue as object. this is used in select processing because
        // we are unable to find class types. Method signatures collide.
        public void setValue(Object inValue);
        /**
         * Binds this field's value as parameter index of ps; indexes are 1-based per JDBC.
         */
        public void getValue(PreparedStatement ps, int index) throws SQLException;
}
