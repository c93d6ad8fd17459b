/*
 * Stores URL properties relative to the saved location: on save a relative value is resolved
 * against the active directory, then cut back to be relative to the persistent directory when it
 * lies under it, and on load the steps run in reverse.
 */
package org.calnomex.persist;

import java.net.URL;

public class RenamePersistentState extends PersistentState
{

  String activePrefix;
  String persistentPrefix;
  
  public RenamePersistentState(URL active)
  {
    this(active, null);
  }
  
  public RenamePersistentState(URL active, URL persistent) {
    activePrefix = active.toExternalForm();
    activePrefix = activePrefix.substring(0, activePrefix.lastIndexOf('/') + 1);
    if (persistent != null) {
      persistentPrefix = persistent.toExternalForm();
      persistentPrefix = persistentPrefix.substring(0, persistentPrefix.lastIndexOf('/') + 1);
    }
  }
  
  public void setURL(String nm, String val, String def)
  {
    if (val != null && !val.equals(def))
    {
      if (val.indexOf(':') < 0 && !val.startsWith("~")) val = activePrefix + val;
      if (persistentPrefix != null && val.startsWith(persistentPrefix)) val = val.substring(persistentPrefix.length());
      current.add(nm, T_STRING, val);
    }
  }
    
  public String getURL(String nm, String def)
  {
    String val = (String) current.get(nm);
    if (val == null) return def;
    if (persistentPrefix != null && val.indexOf(':') < 0 && !val.startsWith("~")) val = persistentPrefix + val;
    if (val.startsWith(activePrefix)) val = val.substring(activePrefix.length());
    return val;
  }
  
}
