/*
 * A thread group that carries a URLClassLoader, so code running in any thread of the group can
 * reach it through getCurrentURLClassLoader. The load methods pass straight to that loader. After
 * close clears it, they would throw NullPointerException.
 */
package org.calnomex.persist;

public class ClassLoaderThreadGroup extends ThreadGroup implements PersistentStateClassLoader
{
	URLClassLoader loader;

  public ClassLoaderThreadGroup( String name, URLClassLoader loader )
  {
    super( name );
    this.loader = loader;
  }

  public URLClassLoader getURLClassLoader()
  {
    return( loader );
  }

  public void close()
  {
    loader = null;
  }

  public Class loadPersistentClass( String name )
         throws ClassNotFoundException
  {
     return( loader.loadPersistentClass( name ));
  }

  public Class loadScriptClass( String name, byte[] data )
  {
		return( loader.loadScriptClass( name, data ));
  }

  public static URLClassLoader getCurrentURLClassLoader()
  {
    ThreadGroup g = Thread.currentThread().getThreadGroup();
    // Threads outside such a group get null.
    return( g instanceof ClassLoaderThreadGroup ? ((ClassLoaderThreadGroup)g).getURLClassLoader() : null );
  }

}
