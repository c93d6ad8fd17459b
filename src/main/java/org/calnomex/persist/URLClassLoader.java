package org.calnomex.persist;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class loader that loads from a URL.
 */
public class URLClassLoader extends ClassLoader implements PersistentStateClassLoader
{
	/** 
	 * saved source for reload
	 */
	protected URL url;

	/** 
	 * Hashtable to store cache of classes loaded
	 */
	protected Hashtable classes= new FastHash ();

	/** 
	 * parent class loader (i.e. the shared loader for all persistent classes)
	 */
	protected URLClassLoader parent;
	/**
	 * When true, findClass asks the parent chain and then the system loader before reading bytes
	 * from this loader's own URL.
	 */
	protected boolean parentFirst= true;

	/** 
	 * class loader for scripts (i.e. only used by one application)
	 */
	private Hashtable scriptClasses = null;

	/** 
	 * the root path that this loader was loaded from
	 */
	private String rootPath;

	/**
	 * constructs a simple class loader for one unit
	 * 
	 * @param	parent	the base class loader
	 * @param	url		the Uniform Resource Locator
	 */
	public URLClassLoader (URLClassLoader parent, URL url)
	{
		this (parent, url, null);
	}

	/**
	 * constructs a simple class loader for one unit
	 * 
	 * @param	parent		the base class loader
	 * @param	url			the Uniform Resource Locator
	 * @param	rootPath	the root path that this loader was loaded from
	 */
	public URLClassLoader (URLClassLoader parent, URL url, String rootPath)
	{
		// The URL is cut back to its directory, so "file:/dir/x.jar" becomes "file:/dir/". Class
		// names are later resolved against that directory.
		String s = url.toExternalForm();

		int lastSlash = s.lastIndexOf('/');
		if (lastSlash >= 0 && lastSlash < s.length())
			s = s.substring(0, lastSlash + 1);

		// A doubled slash just before the last segment is collapsed, so "file:/dir//a/" becomes
		// "file:/dir/a/"; the scheme's "//", as in "http://host/", is kept.
		int prevSlash = s.lastIndexOf('/', lastSlash - 1);
		if (prevSlash > 1 && s.charAt(prevSlash - 1) == '/' && s.charAt(prevSlash - 2) != ':')
			s = s.substring(0, prevSlash)
				+ s.substring(prevSlash + 1);

		this.parent = parent;
		this.rootPath = rootPath;

		// On a malformed result the stack trace is printed and url stays null.
		try
		{
			this.url = new URL (s);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * returns this URLClassLoader's url
	 * 
	 * @return  url
	 */
	public URL getUrl()
	{
		return this.url;
	}

	/**
	 * returns this URLClassLoader's rootPath
	 * 
	 * @return  rootPath
	 */
	public String getRootPath()
	{
		return this.rootPath;
	}

	/**
	 * returns this URLClassLoader's parent class loader
	 * 
	 * @return  parent
	 */
	public URLClassLoader getURLParent()
	{
		return this.parent;
	}

	/**
	 * Report message
	 */
	protected void report (String msg)
	{
		System.out.println ("  [" + msg + "]");
	}

	/**
	 * Load a class from this loader using URLConnector
	 */
	protected Class load (String className)
		throws IOException, ClassNotFoundException
	{
		try
		{
			// The class file is resolved relative to the directory URL, so "a.b.C" is read from
			// "a/b/C.class" under url.
			URL classUrl = new URL (url, className.replace(
				'.', '/') + ".class");
			URLConnection connection = classUrl.openConnection ();
			InputStream input = connection.getInputStream ();

			try
			{
				// getContentLength can be -1 when the length is unknown. The stream loader then
				// grows its buffer instead of reading a fixed size.
				Class c = load (input, connection.getContentLength ());

				if (c != null)
				{
					setClassSigner(c);
				}

				return c;
			}
			finally
			{
				if (input != null)
				{
					input.close ();
				}
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace ();
		}
		catch (SecurityException e)
		{
			// If the connection is refused for security reasons, the class is looked up with
			// Class.forName through the loader that defined this class.
			return Class.forName(className);
		}
		catch (FileNotFoundException fnf)
		{
			// class not found
		}

		return null;
	}

	/**
	 * Loads an InputStream into the JVM
	 * 
	 * @param	in		the InputStream
	 * @param	len		length of the InputStream
	 * @return	the loaded Class
	 */
	protected Class load (InputStream in, int len) throws IOException
	{
		byte data[];

		// With an unknown length the buffer starts at 4096 bytes and doubles each time it fills:
		// 4096, 8192, 16384.
		data = new byte[len <= 0 ? 4096 : len];

		int n, p = 0;

		while ((n = in.read(data, p, data.length - p)) >= 0)
		{
			p += n;

			if (p == data.length)
			{
				// A known length stops the read once that many bytes have arrived.
				if (len >= 0) break;

				byte tmp[] = data;
				data = new byte[tmp.length * 2];
				System.arraycopy(tmp, 0, data, 0, p);
			}
		}

		// With a null name the JVM takes the name from the bytes. findClass then checks it against
		// the requested name.
		return defineClass (null, data, 0, p);
	}

	/**
	 * Load a class from the store.
	 */
	public Class loadClass (String className) throws ClassNotFoundException
	{
		return loadClass(className, true);
	}

	/**
	 * Loads a class, optionally not linking it
	 *
	 * @param	className	the name of the Class to load
	 * @param	resolve		true = link the Class
	 * @return	the Class loaded
	 */
	protected Class loadClass (String className, boolean resolve)
		throws ClassNotFoundException
	{
		Hashtable classes;
		Class c;

		// If close() was called on the object while we were in the middle
		// of this find, this will break out of it and turn this into a
		// secondary type of check.
		classes = this.classes;

		if (classes == null)
			throw new ClassNotFoundException (className);

		// Check the cache first.  If the class has been loaded
		// already, we don't have to do the work to find it again.
		c = (Class)classes.get(className);

		if (c == null)
		{
			// Perform elaborate search for the class.

			// classes in java.* package automatically go to
			// the system class loader
			if (className.startsWith("java."))
			{
				return findSysClass(className);
			}

			// make sure this is not a base class copy...
			if (this.parent != null && this.url != null
				&& this.url.equals(this.parent.url))
			{
				c = this.parent.loadClass(className, false);
			}
			else
			{
				c = findClass (className);
			}
		}

		// No class found, throw exception.
		if (c == null)
			throw new ClassNotFoundException (className);

		// Nested calls to the parent pass false, so linking happens once, in the outermost call.
		if (resolve)
			resolveClass (c);

		return c;
	}

	/**
	 * Find a class from this loader.  This will not resolve or
	 * prep the class in case you just want provide the ClassLoader.
	 */
	protected synchronized Class findClass (String className)
	{
		Class c = (Class)this.classes.get(className);

		if (c != null)
			return c;

		try
		{
			// Try the parent first.
			try
			{
				if (this.parentFirst)
				{
					if (this.parent != null)
						c = this.parent.loadClass(className, false);

					if (c == null)
					{
						c = findSysClass(className);
					}
				}
			}
			catch (ClassNotFoundException e)
			{
			}

			if (c == null)
			{
				// do a simple load...
				c = load(className);

				if (c != null)
				{
					SecurityManager sm = System.getSecurityManager();

					if (sm != null)
					{
						int lastDot = className.lastIndexOf('.');

						if (lastDot >= 0)
							sm.checkPackageDefinition(
								className.substring(0, lastDot));
					}
				}
				else if (this.parent != null)
				{
					c = this.parent.loadClass(className, false);
				}
				else
				{
					try
					{
						c = findSysClass(className);
					}
					catch (ClassNotFoundException ignore)
					{
						c = Class.forName(className);
					}

					if (c == null)
					{
						throw new ClassNotFoundException (className);
					}
				}
			}

			// c is cleared before the throw, so the catch below returns null rather than the class
			// with the wrong name.
			if (!className.equals(c.getName()))
			{
				Class oldClass = c;
				c = null;
				throw new ClassFormatError
					(className + " != " + oldClass.getName ());
			}

			// Only classes whose defined name matches the requested name reach the cache.
			this.classes.put(className, c);
		}
		catch (ClassNotFoundException e)
		{
			report("Class " + e.getMessage() + " not found while loading: "
				+ className);
		}
		catch (ClassFormatError e)
		{
			report("Class format exception while loading: " + className);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			report(e + " exception while loading: " + className);
		}
		catch (ThreadDeath e)
		{
			report(e + " killed while loading: " + className);
			// Must punt.
			throw e;
		}
		catch (Throwable e)
		{
			report(e + " error while loading: " + className);
		}

		return c;
	}

	/**
	 * Find a system class.
	 */
	Class findSysClass (String className) throws ClassNotFoundException
	{
		// Admit that the system class loader will individually
		// handle a request for java.* classes.
		//
		// Still, some security managers disallow even the system
		// class loader from looking for core classes, ie. "java.*".
		//
		SecurityManager sm = System.getSecurityManager();

		if (sm != null)
		{
			int lastDot = className.lastIndexOf('.');

			if (lastDot >= 0)
				sm.checkPackageAccess(className.substring(0, lastDot));
		}

		return findSystemClass(className);
	}

	/**
	 * Load a <em>persistent</em> class from this loader.
	 * 
	 * @param	className	the name of the Class to load
	 * @return	the Class loaded
	 */
	public Class loadPersistentClass (String className)
		throws ClassNotFoundException
	{
		return loadClass(className);
	}

	/**
	 * Load a class and store it in the script collection
	 * 
	 * @param	className		the name of the Class to load
	 * @param	scriptSource	the script to load
	 */
	public synchronized Class loadScriptClass (String className, byte[] scriptSource)
	{
		Class scriptClass;

		// The script cache is created lazily, on first use.
		synchronized (this)
		{
			if (this.scriptClasses == null)
			{
				this.scriptClasses = new FastHash();
			}
		}

		// The cache key is a copy of the bytes, so the same script read again into a new array
		// finds the class already defined.
		String scriptKey = new String(scriptSource, StandardCharsets.ISO_8859_1);

		scriptClass = (Class)scriptClasses.get(scriptKey);

		if (scriptClass == null)
		{
			scriptClass = defineClass
				(null, scriptSource, 0, scriptSource.length);

			// The class is linked before it is cached and signed.
			resolveClass (scriptClass);

			scriptClasses.put(scriptKey, scriptClass);

			setClassSigner(scriptClass);
		}

		return scriptClass;
	}

	/**
	 * Flush all the persistent variables, such as 
	 * scripts and classes, from this ClassLoader.
	 */
	public synchronized void flushScripts()
	{
		this.scriptClasses = null;
	}

	/**
	 * Flush the persistent state.
	 */
	protected synchronized void flush()
	{
		// Both caches are emptied, so the next request for any name runs findClass again.
		flushScripts();

		this.classes.clear();
	}

	/**
	 * Flush classes that have a specific prefix.
	 */
	public void flush(String prefix)
	{
		flushPrefix(prefix);

		if (this.parent != null)
		{
			this.parent.flush(prefix);
		}
	}

	/** Flush all keys and values cached that have this prefix.
	 */
	synchronized void flushPrefix (String prefix)
	{
		Enumeration e;
		Vector matchedClasses = new Vector();

		// Keys are gathered first and removed in a second pass, so the table is not changed while
		// its keys are being enumerated.
		e = this.classes.keys();

		while (e.hasMoreElements())
		{
			String nm = (String)e.nextElement();
			if (nm.startsWith(prefix))
				matchedClasses.addElement(nm);
		}

		e = matchedClasses.elements();

		while (e.hasMoreElements())
		{
			String nm = (String)e.nextElement();
			classes.remove(nm);
		}
	}

	/**
	 * Explicit close of loader
	 */
	public synchronized void close ()
	{
		// After close, loadClass throws ClassNotFoundException because it sees a null cache.
		this.classes = null;
		this.parent = null;
		this.url = null;
		this.rootPath = "bogus";
	}

	/**
	 * to a String, for debug
	 */
	public String toString()
	{
		return getClass().getName() + "[url=" + this.url
			+ ",parent=" + this.parent + ",rootPath=" + this.rootPath + "]";
	}

	/**
	 * Resources are requested from the outermost URLClassLoader in the chain. A loader with no
	 * parent returns null.
	 */
	public InputStream getResourceAsStream (String name)
	{
		if(  this.parent == null ){
			return null;
		}
		// Make sure that we are in the top most URLClassLoader
		URLClassLoader topLoader = this.parent;
		while( topLoader.getURLParent() != null ){
			topLoader = topLoader.getURLParent();
		}
		
		return topLoader.getResourceAsStream( name );
	}
	
	public URL getResource( String name ){
		if(  this.parent == null ){
			return null;
		}
		// Make sure that we are in the top most URLClassLoader
		URLClassLoader topLoader = this.parent;
		while( topLoader.getURLParent() != null ){
			topLoader = topLoader.getURLParent();
		}
		
		return topLoader.getResource( name );
	}
	
	/**
	 * On backslash-separator systems a file URL path is turned into a native path, so "/C|/dir/"
	 * becomes "C:\dir\".
	 */
	private void setClassSigner(Class c)
	{
		String protocol = this.url.getProtocol();
		String file = this.url.getFile();
	
		if ("file".equals(protocol)
			&& File.separatorChar == '\\')
		{
			if (file.length() > 2
				&& (file.charAt(0) == '/'
					|| file.charAt(0) == '\\')
				&&	(file.charAt(2) == '|'
					|| file.charAt(2) == ':'))
			{
				file = file.substring(1, 2)
					+ ":" + file.substring(3);
			}
			
			if (file.indexOf('/') != -1)
			{
				file = file.replace('/', '\\');
			}
		}
		
		setClassSigner(file, c);
	}

    /**
     * Delegates to the outermost URLClassLoader in the parent chain. With no parent the call has
     * no effect.
     */
    protected void setClassSigner(String path, Class c)
    {
    	// Test and see if we are in the top most URLClassLoader
    	URLClassLoader topLoader = this.parent;

    	while( topLoader != null && topLoader.getURLParent() != null ){
    		topLoader = topLoader.getURLParent();
    	}

    	if( topLoader != null ){
    		topLoader.setClassSigner( path, c );
    	}
    }

}
