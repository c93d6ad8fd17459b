package org.calnomex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

/**
 * Static helpers for the system environment: serialization of objects to
 * bytes, file handling, properties and object creation by class name.
 */
public final class SysEnv
{
  /**
   * Read once, when the class loads.
   */
  public static final String lineSeparator = System.getProperty("line.separator");

  private SysEnv()
  {
  }

  /**
   * Freezes an object into a byte array by Java serialization.
   * @throws IllegalArgumentException if the object can not be serialized.
   */
  public static byte[] iceObjectAsByteArray(Object object)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(object);
      // close flushes buffered data into bytes before toByteArray reads them.
      out.close();
      return bytes.toByteArray();
    }
    catch (IOException e)
    {
      // The cause survives only as text.
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Thaws an object frozen by <code>iceObjectAsByteArray</code>.
   */
  public static Object thawObjectByteArray(byte[] data)
    throws IOException, ClassNotFoundException
  {
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
    try
    {
      // Reads one object; any bytes after it are ignored.
      return in.readObject();
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Writes the data to the file, creating missing parent folders.
   */
  public static void writeOutputFile(String file, byte[] data) throws IOException
  {
    // The absolute path gives a bare file name a parent too: the working directory.
    File parent = new File(file).getAbsoluteFile().getParentFile();
    // If the folders cannot be made, the FileOutputStream below throws.
    if (parent != null)
      parent.mkdirs();
    // Replaces the content of an existing file.
    FileOutputStream out = new FileOutputStream(file);
    try
    {
      out.write(data);
    }
    finally
    {
      out.close();
    }
  }

  public static void removeFile(String file) throws IOException
  {
    // A missing file also throws, since delete then returns false.
    if (!new File(file).delete())
      throw new IOException("Unable to remove file " + file);
  }

  public static boolean filePresent(String file)
  {
    // False for directories.
    return new File(file).isFile();
  }

  /**
   * @return The number of files in the directory, 0 if it does not exist.
   */
  public static int dirListSize(String dir)
  {
    File[] files = new File(dir).listFiles();
    // listFiles gives null when dir is not a directory or cannot be read.
    if (files == null)
      return 0;
    int count = 0;
    for (int i = 0; i < files.length; i++)
    {
      // Subdirectories are not counted.
      if (files[i].isFile())
        count++;
    }
    return count;
  }

  public static Properties loadPropertiesFromFile(String file) throws IOException
  {
    Properties properties = new Properties();
    FileInputStream in = new FileInputStream(file);
    try
    {
      // Properties.load(InputStream) reads the file as ISO 8859-1.
      properties.load(in);
    }
    finally
    {
      in.close();
    }
    return properties;
  }

  /**
   * Creates a new instance of the named class through its public no-argument
   * constructor.
   */
  public static Object objectFactory(String className) throws Exception
  {
    // Needs an accessible no-argument constructor. An exception thrown by the constructor arrives
    // wrapped in InvocationTargetException.
    return Class.forName(className).getDeclaredConstructor().newInstance();
  }
}
