/*
 * Implements PropertyList by flattening graphs of PropertyObjects into PersistentObjects and
 * rebuilding them. freeze and thaw are the synchronized entry points. Each points current at the
 * state being filled or read, then calls the object's getProperties or setProperties, which call
 * back into the setters or getters here. current is restored afterwards, so nested objects work on
 * their own state. The shared hash links objects and states so that a repeated or cyclic reference
 * yields one state or one instance. Failures set error and are printed rather than thrown.
 */
package org.calnomex.persist;

import java.awt.Color;
import java.awt.Font;
import java.util.IdentityHashMap;

public class PersistentState extends PropertyList implements PersistentConstants {

	PersistentStateClassLoader	loader;

	/**
	 * objects mapped to PersistentObjects and vice versa, plus
	 * parsed colors and fonts keyed by their string form; keyed by identity,
	 * so cyclic and equal but distinct states stay apart
	 */
	protected IdentityHashMap	hash;
	protected PersistentObject	current;
	int		index;
	public boolean error;

	/**
	 * When true, setters drop values equal to their default, and the getter's default rebuilds
	 * them; for example, setInteger("x", 0, 0) adds nothing.
	 */
	private boolean	optimize;

	{
		optimize = true;
		hash = new IdentityHashMap();
	}

	/**
	 * Picks up a loader only when the current thread's group itself implements
	 * PersistentStateClassLoader; otherwise loader stays null and thawing uses Class.forName.
	 */
	public PersistentState ()
	{
		try {
			ThreadGroup group = Thread.currentThread().getThreadGroup();
			if (group instanceof PersistentStateClassLoader)
				loader = (PersistentStateClassLoader) group;
		}
		catch (Exception e) {
			loader = null;
		}
	}

	public void setOptimize (boolean state) {
		optimize = state;
	}

	public void setClassLoader (PersistentStateClassLoader loader) {
		this.loader = loader;
	}

	public PersistentStateClassLoader getPersistentStateClassLoader () {
		return loader;
	}

	public void setClassLoader (URLClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * Returns the loader itself if it is a URLClassLoader, asks a ClassLoaderThreadGroup for its
	 * URLClassLoader, and returns null otherwise or on any error.
	 */
	public URLClassLoader getClassLoader () {
		try {
			if (loader instanceof URLClassLoader)
				return (URLClassLoader) loader;
			if (loader instanceof ClassLoaderThreadGroup)
				return ((ClassLoaderThreadGroup) loader).getURLClassLoader();
			return null;
		}
		catch (Throwable e) {
			return null;
		}
	}

	protected void reportException (Throwable e, String msg) {
		error = true;
		System.out.println(e.getClass().getName() + " " + msg);
	}

	protected void reportException (Throwable e) {
		error = true;
		e.printStackTrace();
	}

	public synchronized PersistentObject freeze (PropertyObject obj) {
		return freezeObject(obj);
	}

	protected PersistentObject freezeObject (PropertyObject obj) {
		PersistentObject state;

		state = (PersistentObject) hash.get(obj);
		if (state == null) {
			PersistentObject old = current;
	
			state = new PersistentObject(obj);
			// The state is registered before getProperties runs, so a cycle back to obj returns
			// this partly filled state instead of recursing forever.
			hash.put(obj, state);
			current = state;
	
			try {
				obj.getProperties(this);
			}
			catch (ThreadDeath e) {
				// ThreadDeath is rethrown so a stopped thread still ends; any other failure only
				// sets error and keeps the partial state.
				throw e;
			}
			catch (Throwable e) {
				reportException(e, "while getting properties.");
			}
	
			current = old;
		}

		return state;
	}

	public void setBoolean (String nm, boolean val, boolean def) {
		if (val != def || !optimize)
			current.add(nm, T_STRING, val ? "true" : "false");
	}

	public void setInteger (String nm, int val, int def) {
		if (val != def || !optimize)
			current.add(nm, T_INTEGER, new Long(val));
	}

	public void setLong (String nm, long val, long def) {
		if (val != def || !optimize)
			current.add(nm, T_INTEGER, new Long(val));
	}

	public void setString (String nm, String val, String def) {
		if (val != null && (!val.equals(def) || !optimize))
			current.add(nm, T_STRING, val);
	}

	/**
	 * An option is written as the string opts gives for val; with optimize on, a value that has no
	 * string is dropped.
	 */
	public void setOption (String nm, Options opts, int val, int def) {
		if (val != def || !optimize) {
			String str = opts.get(val);
			if (str != null || !optimize)
				current.add(nm, T_STRING, opts.get(val));
		}
	}

	/**
	 * Stored as "red/green/blue", for example "255/128/0", the form getColor parses.
	 */
	public void setColor (String nm, Color val, Color def) {
		if (val != null && (!val.equals(def) || !optimize)) {
			current.add(nm, T_STRING,
				  "" + val.getRed()
				+ "/" + val.getGreen()
				+ "/" + val.getBlue());
		}
	}

	/**
	 * Stored as "name/style/size", for example "Dialog/1/12", which getFont splits at the first
	 * and last slash.
	 */
	public void setFont (String nm, Font val, Font def) {
		if (val != null && (!val.equals(def) || !optimize)) {
			current.add(nm, T_STRING,
				  "" + val.getName()
				+ "/" + val.getStyle()
				+ "/" + val.getSize());
		}
	}

	public void setURL (String nm, String val, String def) {
		if (val != null && (!val.equals(def) || !optimize)) {
			current.add(nm, T_STRING, val);
		}
	}

	/**
	 * Only PropertyObject values are stored, as their frozen state; def is not consulted, and any
	 * other value is dropped.
	 */
	public void setObject (String nm, Object val, Object def) {
		if (val instanceof PropertyObject)
			current.add(nm, T_OBJECT, freezeObject((PropertyObject) val));
	}

	public void setByteArray (String nm, byte[] val, byte[] def) {
		// The default is compared by reference, so a copy of def with equal contents is still
		// written.
		if (val != null && (val != def || !optimize)) {
			current.add(nm, T_BYTE_ARRAY, val);
		}
	}

	/**
	 * Only the first len entries are frozen; entries that are not PropertyObjects stay null in the
	 * stored array.
	 */
	public void setObjectArray (String nm, int len, Object[] val) {
		if (val != null) {
			PersistentObject[] objs = new PersistentObject[len];

			for (int i = 0; i < len; i++) {
				if (val[i] instanceof PropertyObject)
					objs[i] = freezeObject((PropertyObject) val[i]);
			}
			current.add(nm, T_OBJECT_ARRAY, objs);
		}
	}

	public synchronized PropertyObject thaw (PersistentObject state) {
		return thawObject(state);
	}

	protected PropertyObject thawObject (PersistentObject state) {
		PropertyObject obj;
		
		if (hash == null)
			hash = new IdentityHashMap();

		obj = (PropertyObject) hash.get(state);
		if (obj == null) {
			PersistentObject old = current;
	
			current = state;

			String className = getString("class", "unknown");
			byte[] clazz = getByteArray("clazz", null);
	
			try {
				Class c = null;
	
				// A class carried as bytes under "clazz" and named by "sclass" is tried first
				// through the loader. If that yields null, the "class" name is resolved by the
				// loader or, when there is none, by Class.forName.
				if (clazz != null && loader != null)
					c = loader.loadScriptClass(getString("sclass", null), clazz);
				if (c == null) {
					if (loader != null)
						c = loader.loadPersistentClass(className);
					else c = Class.forName(className);
				}
				obj = (PropertyObject) c.newInstance();
				// The object is registered before setProperties runs, so references back to this
				// state get the same instance.
				hash.put(state, obj);
			}
			catch (NoClassDefFoundError e) {
				reportException(e, "while loading "
					+ (clazz != null ? "scripted " : "") + className
					+ ", make sure the class is accessible or in the CLASSPATH.");
			}
			catch (NoSuchMethodError e) {
				reportException(e, "while loading "
					+ (clazz != null ? "scripted " : "") + className
					+ ", make sure there is a public default constructor.");
			}
			catch (ClassNotFoundException e) {
				reportException(e, "while loading "
					+ (clazz != null ? "scripted " : "") + className
					+ ", make sure the class is accessible or in the CLASSPATH.");
			}
			catch (IllegalAccessException e) {
				reportException(e, "while loading "
					+ (clazz != null ? "scripted " : "") + className
					+ ", make sure the class is public.");
			}
			catch (InstantiationException e) {
				reportException(e, "while loading "
					+ (clazz != null ? "scripted " : "") + className
					+ ", make sure the class is public and has a public default constructor.");
			}

			try {
				// If loading failed, obj is null, setProperties is skipped, and null is returned
				// with error set.
				if (obj != null)
					obj.setProperties(this);
			}
			catch (ThreadDeath e) {
				throw e;
			}
			catch (Throwable e) {
				reportException(e);
			}
	
			current = old;
		}

		return obj;
	}

	public boolean getBoolean (String nm, boolean def) {
		Object obj = current.get(nm);
		// Booleans are stored as strings, so only "true" reads as true.
		return obj != null ? obj.equals("true") : def;
	}

	public int getInteger (String nm, int def) {
		Long val = (Long) current.get(nm);
		return val != null ? val.intValue() : def;
	}

	public long getLong (String nm, long def) {
		Long val = (Long) current.get(nm);
		return val != null ? val.longValue() : def;
	}

	public String getString (String nm, String def) {
		String val = (String) current.get(nm);
		return val != null ? val : def;
	}

	public int getOption (String nm, Options opts, int def) {
		String val = (String) current.get(nm);
		return val != null ? opts.get(val) : def;
	}

	/**
	 * Parses "r/g/b" around the first and last slash: for "255/128/0", first is 3 and last is 7,
	 * giving 255, 128 and 0. The result, or null after a NumberFormatException, is cached in hash
	 * under this String instance, so only a later lookup with the same instance hits the cache.
	 */
	public Color getColor (String nm, Color def) {
		String val = (String) current.get(nm);
		if (val != null) {
			Color col = (Color) hash.get(val);
			if (col == null) {
				int first = val.indexOf('/');
				int last = val.lastIndexOf('/');
				try {
					col = new Color(Integer.parseInt(val.substring(0, first)),
					                Integer.parseInt(val.substring(first + 1, last)),
					                Integer.parseInt(val.substring(last + 1)));
				}
				catch (NumberFormatException e) {
					reportException(e);
				}
				hash.put(val, col);
			}
			return col;
		}
		return def;
	}

	public Font getFont (String nm, Font def) {
		String val = (String) current.get(nm);
		if (val != null) {
			Font fnt = (Font) hash.get(val);
			if (fnt == null) {
				int first = val.indexOf('/');
				int last = val.lastIndexOf('/');
				try {
					// For "Dialog/1/12" the name is "Dialog", the style is 1 and the size is 12.
					fnt = new Font(val.substring(0, first),
					               Integer.parseInt(val.substring(first + 1, last)),
					               Integer.parseInt(val.substring(last + 1)));
				}
				catch (NumberFormatException e) {
					reportException(e);
				}
				hash.put(val, fnt);
			}
			return fnt;
		}
		return def;
	}

	public String getURL (String nm, String def) {
		String val = (String) current.get(nm);
		return val != null ? val : def;
	}

	public Object getObject (String nm, Object def) {
		PersistentObject val = (PersistentObject) current.get(nm);
		return val != null ? thawObject(val) : def;
	}

	public byte[] getByteArray (String nm, byte[] def) {
		byte[] val = (byte[]) current.get(nm);
		return val != null ? val : def;
	}

	/**
	 * Null slots, such as entries that were not PropertyObjects at freeze time, stay null in the
	 * result.
	 */
	public Object[] getObjectArray (String nm, Object[] def) {
		PersistentObject[] val = (PersistentObject[]) current.get(nm);
		if (val != null) {
			Object[] objs = new Object[val.length];
			for (int i = 0; i < val.length; i++) {
				if (val[i] != null)
					objs[i] = thawObject(val[i]);
			}
			return objs;
		}
		return def;
	}
}

// end of PersistentState.java
