package org.calnomex.osql;

/**
 * Makes it such that something can be refreshed. In a database sense, this means that
 * loaded objects can be refreshed with current data. <br>.
 */
public interface Refreshable{

	/**
	 * Sets the filter value that a later sqlRefreshAction is expected to use.
	 */
	public void setSQLFilter(long sq);
	public void sqlRefreshAction();

}
