package org.calnomex.osql;

/**
 * An empty interface.<br>
 */
public interface StatementResult{

}
