/*
 * Checks the persist URLClassLoader with a class compiled at test time into a temp directory. The
 * compiled Probe implements PropertyObject. The loader defines it, and the text reader can thaw
 * "{class=...}" into a Probe when the reading thread belongs to a ClassLoaderThreadGroup that
 * holds this loader. The tests also check that getUrl gives the host root for a jar URL, and that
 * defining the same script bytes twice yields one Class.
 */
package org.calnomex.persist;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.calnomex.io.ScannerInputStream;
import org.junit.Test;

public class URLClassLoaderTest
{
  static File compileProbe() throws Exception
  {
    File dir = Files.createTempDirectory("classes").toFile();
    File src = new File(dir, "Probe.java");
    Files.write(src.toPath(), ("package probe; import org.calnomex.persist.*;"
      + " public class Probe implements PropertyObject { public String s;"
      + " public void getProperties(PropertyList l) { l.setString(\"s\", s, null); }"
      + " public void setProperties(PropertyList l) { s = l.getString(\"s\", null); } }").getBytes());
    // The compiler's class path is the location PropertyObject was loaded from, so the probe
    // source can see the persist package. A return code of 0 means compilation succeeded.
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
      "-cp", new File(PropertyObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(), "-d", dir.getPath(), src.getPath());
    assertEquals(0, rc);
    // Only the compiled class file stays in the directory the loader reads.
    src.delete();
    assertTrue(new File(dir, "probe/Probe.class").exists());
    return dir;
  }

  @Test
  public void loadsFromDirectoryAndThawsThroughThreadGroup() throws Exception
  {
    URLClassLoader loader = new URLClassLoader(null, compileProbe().toURI().toURL());
    Class c = loader.loadClass("probe.Probe");
    // The class is defined by this loader itself, and loadPersistentClass answers with the same
    // Class.
    assertSame(loader, c.getClassLoader());
    assertSame(c, loader.loadPersistentClass("probe.Probe"));

    final Object[] result = new Object[1];
    // The thread's group carries the loader that the text reader uses to find probe.Probe. Any
    // exception is stored in result, so the getClass check below fails on it.
    Thread t = new Thread(new ClassLoaderThreadGroup("persist", loader), new Runnable() {
      public void run()
      {
        try {
          result[0] = new TextPersistentState().loadObject(new ScannerInputStream(
            new ByteArrayInputStream("{class=\"probe.Probe\",s=\"hi\"}".getBytes())));
        }
        catch (Exception e) {
          result[0] = e;
        }
      }
    });
    t.start();
    t.join();
    assertSame(c, result[0].getClass());
    assertEquals("hi", c.getField("s").get(result[0]));
  }

  @Test
  public void keepsHostUrlsAndReusesScriptClasses() throws Exception
  {
    // For a jar URL, getUrl returns the host root.
    assertEquals("http://host/", new URLClassLoader(null, new java.net.URL("http://host/archive.jar")).getUrl().toString());
    File dir = compileProbe();
    URLClassLoader loader = new URLClassLoader(null, dir.toURI().toURL());
    File cls = new File(dir, "probe/Probe.class");
    Class c = loader.loadScriptClass("probe.Probe", Files.readAllBytes(cls.toPath()));
    // Loading the same bytes a second time returns the Class defined the first time.
    assertSame(c, loader.loadScriptClass("probe.Probe", Files.readAllBytes(cls.toPath())));
  }
}
