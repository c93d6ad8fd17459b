package org.calnomex.persist;

import java.io.IOException;

/**
  An interface for services that write and read
  property objects by name.
*/

public interface PersistService
{
    void writePropertyObject( PropertyObject state, String name )
        throws IOException;

    PropertyObject readPropertyObject( String name )
        throws IOException;

}
