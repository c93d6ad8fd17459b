/*
 * Tests property copying and URL rewriting in the persist package. A PropertyTracker copies typed
 * values out of one AnyPropertyList, keeps them per owner object, hands them back and writes them
 * into another list. A RenamePersistentState freezes and thaws a Link, rewriting its relative URL
 * against the active document and the persistent store. A cloned Options must equal its original.
 */
package org.calnomex.persist;

import static org.junit.Assert.*;

import java.awt.Color;
import java.net.URL;

import org.junit.Test;

public class PropertyTrackerTest
{
  /**
   * A minimal PropertyObject: one URL property, written and read under the key "href" with a null
   * default.
   */
  public static class Link implements PropertyObject
  {
    public String href;
    public void getProperties(PropertyList list) { list.setURL("href", href, null); }
    public void setProperties(PropertyList list) { href = list.getURL("href", null); }
  }

  @Test
  public void applyThenRetrieve()
  {
    AnyPropertyList source = new AnyPropertyList();
    source.setString("title", "report", null);
    source.setInteger("count", 3, 0);
    source.setColor("ink", Color.red, null);
    Object ref = new Object();
    PropertyTracker tracker = new PropertyTracker();
    // Values are stored under ref. The last argument is the default used when the source lacks the
    // key, so "missing" takes true.
    tracker.applyString(ref, source, "title", null);
    tracker.applyInteger(ref, source, "count", 0);
    tracker.applyColor(ref, source, "ink", Color.black);
    tracker.applyBoolean(ref, source, "missing", true);
    assertEquals("report", tracker.getString(ref, "title", null));
    // A different owner object has nothing stored, so the default null comes back.
    assertNull(tracker.getString(new Object(), "title", null));

    AnyPropertyList target = new AnyPropertyList();
    tracker.retrieveString(ref, target, "title", null);
    tracker.retrieveInteger(ref, target, "count", 0);
    tracker.retrieveColor(ref, target, "ink", null);
    tracker.retrieveBoolean(ref, target, "missing", false);
    assertEquals("report", target.getString("title"));
    assertEquals(3, target.getInteger("count"));
    assertEquals(Color.red, target.getColor("ink"));
    assertTrue(target.getBoolean("missing"));
  }

  /**
   * Freezes with one active document and thaws with another, both against the same store. Returns
   * the frozen href and the thawed href, joined by a space.
   */
  static String roundTrip(String href, String active, String persistent, String active2) throws Exception
  {
    Link link = new Link();
    link.href = href;
    PersistentObject state = new RenamePersistentState(new URL(active), new URL(persistent)).freeze(link);
    Link back = (Link) new RenamePersistentState(new URL(active2), new URL(persistent)).thaw(state);
    return state.get("href") + " " + back.href;
  }

  /**
   * Tracing the third case: pics/b.gif resolves against file:/web/page.html to
   * file:/web/pics/b.gif, which is not under file:/data/. So it is frozen absolute, and then made
   * relative to file:/web/index.html as pics/b.gif.
   */
  @Test
  public void renameRewritesRelativeUrls() throws Exception
  {
    // relative to the active document, kept relative to the store when under it
    assertEquals("img/a.gif img/a.gif",
      roundTrip("img/a.gif", "file:/data/doc.html", "file:/data/store.bin", "file:/data/doc2.html"));
    // read back from a document in another folder: absolute against the store
    assertEquals("img/a.gif file:/data/img/a.gif",
      roundTrip("img/a.gif", "file:/data/doc.html", "file:/data/store.bin", "file:/other/doc.html"));
    // outside the store: saved absolute, made relative to a new document beside it
    assertEquals("file:/web/pics/b.gif pics/b.gif",
      roundTrip("pics/b.gif", "file:/web/page.html", "file:/data/store.bin", "file:/web/index.html"));
  }

  @Test
  public void clonedOptionsEqualTheOriginal()
  {
    Options opts = new Options();
    opts.add("left", 1);
    opts.add("center", 2);
    opts.add("right", 3);
    // The synonym maps "middle" to 2 without appearing in getOptionsString, and get(2) still
    // returns "center".
    opts.addSynonym("middle", 2);
    Options copy = (Options) opts.clone();
    assertEquals("left,center,right", copy.getOptionsString());
    assertEquals(opts, copy);
    assertEquals("center", copy.get(2));
  }
}
