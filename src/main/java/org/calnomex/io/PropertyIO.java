package org.calnomex.io;

import java.io.IOException;

import org.calnomex.persist.PersistService;
import org.calnomex.persist.PropertyObject;

/**
 * I/O for saving and loading property-objects on and back from the disk.
 * Objects are persisted by PropertyIO using a key which maps onto the
 * filename under which the object is persisted, optionally located in
 * a base directory.
 */
public abstract class PropertyIO implements PersistService {
    /**
     * The base directory in which to locate the files where the
     * objects are persisted. This base directory is obtained by
     * concrete subclasses via the getDirBase-method. If it is
     * null, no base directory is used.
     */
    protected String dirBase = getDirBase();

    /**
     * The platform's file.separator, used to join dirBase and the key.
     */
    private static final String separator = System.getProperty("file.separator");

    /**
     * Returns the base-directory where to locate the files containing
     * the persisted objects.
     *
     * @return the base-directory string or null, if there is no base-directory
     */
    protected abstract String getDirBase();
    /**
     * Writes an object in a property-representation to the disk.
     *
     * @param obj the object to be persisted
     * @param identifier a key, that uniquely identifies the object to be persisted.
     *                   this key must be suitable for being a filename. In case that
     *                   a base-directory is used, the persisted file will be
     *                   <tt>dirBase + separator + identifier</tt>
     */
    public void writePropertyObject(PropertyObject obj, String identifier) throws IOException {
        // dirBase is set by this class's field initializer, which runs before subclass fields are
        // initialized, so getDirBase must not depend on them.
        String fileName = identifier;
            if (dirBase != null) {
                fileName = dirBase + separator + identifier;
            }
        // close() rethrows any write error recorded during writeObject, so a failed save surfaces
        // here.
        FastOutputStream out = new FastOutputStream(fileName);
        out.writeObject(obj);
        out.close();
    }
    /**
     * Reads an object back from the disk.
     *
     * @param identifier a key, that uniquely identifies the object to be read back.
     *                   this key must be suitable for being a filename. In case that
     *                   a base-directory is used, the object will be read from the file
     *                   <tt>dirBase + separator + identifier</tt>
     */
    public PropertyObject readPropertyObject(String identifier) throws IOException {
        // Builds the same path as writePropertyObject, so a key written there is read back from
        // the same file.
        String fileName = identifier;
        if (dirBase != null) {
            fileName = dirBase + separator + identifier;
        }
        FastInputStream in = new FastInputStream(fileName);
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
