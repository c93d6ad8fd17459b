package org.calnomex.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.calnomex.persist.BinaryPersistentState;
import org.calnomex.persist.PropertyObject;

/**
 * Buffered input stream that reads what FastOutputStream writes: big-endian ints, shorts and longs,
 * modified UTF-8 strings, PropertyObjects and tagged persistent objects. Read failures are not
 * thrown by the read methods: the first IOException is kept in error, reading then sees end of
 * input, and close() throws it. Reads that run out of input in the middle of a value throw
 * SyntaxError.
 */
public class FastInputStream extends InputStream {
    /**
     * Created on the first readObject call and reused by every later call, so back-references
     * written by a FastOutputStream that reused its own state resolve the same way.
     */
    BinaryPersistentState state;

    /**
     * Holds only the first failure; once set, no more bytes are read from in.
     */
    IOException error;

    protected InputStream in;

    protected byte buf[];

    /**
     * buf[pos] through buf[count-1] are the bytes read from in but not yet returned.
     */
    protected int pos, count;

    public FastInputStream(String path) throws IOException {
        this(new FileInputStream(path));
    }

    public FastInputStream(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public FastInputStream(InputStream in) {
        this.in = in;
        // 4096-byte buffer; each refill asks in for up to that many bytes.
        buf = new byte[4096];
    }

    /**
     * Refills the buffer with one read from in. Returns false at end of input or after a failure.
     */
    private boolean fillBuffer() {
        // Emptied first, so a refill that fails or ends leaves pos == count and reads keep seeing
        // end of input.
        pos = count = 0;
        if (error != null) {
            return false;
        }
        try {
            int n = in.read(buf, 0, buf.length);
            // A read of 0 bytes is treated as end of input too.
            if (n > 0) {
                count = n;
            }
        } catch (IOException e) {
            // From here on fillBuffer returns at once, so no later failure replaces this one.
            error = e;
        }
        return count > 0;
    }

    /**
     * Returns the next byte as 0-255, or -1 at end of input.
     */
    public int read() {
        if (pos == count && !fillBuffer()) {
            return -1;
        }
        // The mask maps the signed byte to 0-255, so byte FF reads as 255 and is not taken for -1
        // (end of input).
        return buf[pos++] & 0xFF;
    }

    /**
     * Returns at most the bytes left in the buffer, refilling it first when empty, or -1 at end of
     * input.
     */
    public int read(byte b[], int off, int len) {
        // A zero-length request returns 0 without refilling, as InputStream requires.
        if (len == 0) {
            return 0;
        }
        if (pos == count && !fillBuffer()) {
            return -1;
        }
        // Returns after at most one refill. Callers that need exactly len bytes must loop, as
        // readUTF does.
        int n = count - pos;
        if (n > len) {
            n = len;
        }
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    /**
     * Closes in, then throws the recorded read failure, if any.
     */
    public void close() throws IOException {
        // in is closed before the recorded failure is thrown, so a failure does not leave it open.
        in.close();
        if (error != null) {
            throw error;
        }
    }

    public int readInt() throws SyntaxError {
        int c1 = read();
        int c2 = read();
        int c3 = read();
        int c4 = read();
        // Any -1 makes the OR negative; real bytes are 0-255 and keep it non-negative.
        if ((c1 | c2 | c3 | c4) < 0) {
            throw new SyntaxError("unexpected EOF");
        }
        // Example: bytes 00 00 01 02 give 258.
        return (c1 << 24) | (c2 << 16) | (c3 << 8) | c4;
    }

    public short readShort() throws SyntaxError {
        // Narrowing keeps the bit pattern: FF FE is 65534 unsigned and -2 as a short.
        return (short)readUnsignedShort();
    }

    public int readUnsignedShort() throws SyntaxError {
        int c1 = read();
        int c2 = read();
        if ((c1 | c2) < 0) {
            throw new SyntaxError("unexpected EOF");
        }
        return (c1 << 8) | c2;
    }

    public long readLong() throws SyntaxError {
        // The mask stops the low int from sign-extending into the high half. Example: high 1, low
        // -1 gives 0x1FFFFFFFF.
        return ((long)readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /**
     * Reads the two-byte length and the modified UTF-8 bytes that FastOutputStream.writeUTF
     * writes: one, two or three bytes a char, char 0 as C0 80.
     */
    public String readUTF() throws SyntaxError {
        // The length counts bytes, not chars, and is 0-65535.
        int utflen = readUnsignedShort();
        byte[] data = new byte[utflen];
        for (int n = 0, i; n < utflen; n += i) {
            i = read(data, n, utflen - n);
            if (i < 0) {
                throw new SyntaxError("unexpected EOF");
            }
        }
        // Each char takes at least one byte, so utflen chars always suffice; strlen is the real
        // count.
        char[] str = new char[utflen];
        int strlen = 0;
        for (int i = 0; i < utflen; ) {
            int c = data[i++] & 0xFF;
            if (c < 0x80) {
                str[strlen++] = (char)c;
            } else if ((c & 0xE0) == 0xC0 && i < utflen
                    && (data[i] & 0xC0) == 0x80) {
                // Two-byte form 110xxxxx 10xxxxxx. Example: C3 A9 gives 0xE9, and C0 80 gives char
                // 0.
                str[strlen++] = (char)(((c & 0x1F) << 6) | (data[i++] & 0x3F));
            } else if ((c & 0xF0) == 0xE0 && i + 1 < utflen
                    && (data[i] & 0xC0) == 0x80 && (data[i+1] & 0xC0) == 0x80) {
                // Three-byte form 1110xxxx 10xxxxxx 10xxxxxx. Example: E2 82 AC gives 0x20AC.
                str[strlen++] = (char)(((c & 0x0F) << 12) | ((data[i] & 0x3F) << 6)
                                       | (data[i+1] & 0x3F));
                i += 2;
            } else {
                // Lone continuation bytes, lead bytes from F0 up and sequences cut off at the end
                // of data all end up here.
                throw new SyntaxError("malformed UTF string");
            }
        }
        return new String(str, 0, strlen);
    }

    /**
     * Reads one object written by FastOutputStream.writeObject.
     */
    public PropertyObject readObject() throws SyntaxError {
        if (state == null) {
            state = new BinaryPersistentState();
        }
        return (PropertyObject)state.loadObject(this);
    }

    /**
     * Reads what FastOutputStream.writePersistentObject wrote, by its tag byte: 0 null, 1
     * Streamable (a new instance of the named class reads its own state), 2 PropertyObject, 3 Java
     * serialization. A failure of the serialized object is recorded like a read failure and also
     * thrown as a SyntaxError, since no object can be returned.
     */
    public Object readPersistentObject() throws SyntaxError {
        // At end of input, read gives -1, which falls to default and reports tag -1.
        int tag = read();
        switch (tag) {
            case 0:
                return null;
            case 1:
                {
                    String className = readUTF();
                    Streamable obj;
                    try {
                        // Needs a public no-argument constructor. Any failure to load or create
                        // the class becomes a SyntaxError.
                        obj = (Streamable)Class.forName(className).newInstance();
                    } catch (Exception e) {
                        throw new SyntaxError("cannot create " + className + ": " + e);
                    }
                    obj.readObject(this);
                    return obj;
                }
            case 2:
                return readObject();
            case 3:
                try {
                    // Each object starts with its own serialization header, as the writer makes a
                    // fresh ObjectOutputStream per call.
                    ObjectInputStream oin = new ObjectInputStream(this);
                    // oin is left open, since closing an ObjectInputStream closes the stream
                    // beneath it, this one.
                    return oin.readObject();
                } catch (ClassNotFoundException e) {
                    throw new SyntaxError("class not found: " + e.getMessage());
                } catch (IOException x) {
                    // An earlier read failure stays the one that close() throws.
                    if (error == null) {
                        error = x;
                    }
                    throw new SyntaxError("bad serialized object: " + x);
                }
            default:
                throw new SyntaxError("unexpected tag: " + tag);
        }
    }
}
