/*
 * Buffers bytes for a wrapped output stream. When built without one, it keeps all output in a byte
 * array that doubles when full. Both modes go through flushBuffer, which either writes the buffer
 * out and resets count, or grows the array. The write and print methods do not throw on a failed
 * write; the first IOException is kept and rethrown by flush or close. Built on the buffer are
 * big-endian DataOutput encoders, modified UTF-8, text printing with the platform line separator,
 * and tagged object writing. seek and getFilePointer work only in memory or on a
 * RandomAccessFile-backed stream.
 */
package org.calnomex.io;

import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UTFDataFormatException;

import org.calnomex.persist.BinaryPersistentState;
import org.calnomex.persist.PersistentObject;
import org.calnomex.persist.PropertyObject;

public final
class FastOutputStream extends FilterOutputStream implements DataOutput {
    /**
     * Only the first two chars of line.separator are kept, each cut to its low byte; println
     * writes the second only when the length is exactly 2.
     */
    private static int newlineLength;
    private static byte newlineChar0, newlineChar1;

    static {
        String newline = System.getProperty("line.separator");
        newlineLength = newline.length();
        newlineChar0 = (byte)newline.charAt(0);
        if (newlineLength > 1) {
            newlineChar1 = (byte)newline.charAt(1);
        }
    }

    /**
     * Created on the first writeObject call and reused for later ones on the same stream.
     */
    BinaryPersistentState state;

    /**
     * Holds the first IOException seen; later failures are dropped. Once it is set, write(byte[],
     * int, int) stops copying, and flush and close rethrow it.
     */
    IOException error;

    /**
     * With no wrapped stream this is the whole output, and it is replaced by a larger array when
     * full, so a caller-supplied array may be left behind.
     */
    protected byte buf[];

    /**
        The number of bytes in the buffer. This value is
        always in the range <code>0</code> through <code>buf.length</code>;
        elements <code>buf[0]</code> through <code>buf[count-1]</code>
        contain valid byte data.
    */
    protected int count;

    public FastOutputStream(String path) throws IOException {
        this(new FileOutputStream(path), 4096);
    }

    public FastOutputStream(File file) throws IOException {
        this(new FileOutputStream(file), 4096);
    }

    public FastOutputStream(RandomAccessFile f) throws IOException {
        // Only this constructor gives a wrapped stream that seek and getFilePointer can use, as
        // they cast out to RAFOutputStream.
        this(new RAFOutputStream(f), 4096);
    }

    public FastOutputStream(OutputStream out) {
        this(out, 4096);
    }

    public FastOutputStream(OutputStream out, int size) {
        super(out);
        buf = new byte[size];
    }

    /**
     * The given array is used as the buffer itself; its length sets how much is held before a
     * flush.
     */
    public FastOutputStream(OutputStream out, byte[] buf) {
        super(out);
        this.buf = buf;
    }
    public FastOutputStream() {
        this(4096);
    }
    /**
     * No wrapped stream, so output stays in memory, where size, toByteArray and toString read it.
     */
    public FastOutputStream(int size) {
        super(null);
        buf = new byte[size];
    }

    public FastOutputStream(byte[] buf) {
        super(null);
        this.buf = buf;
    }
    public boolean getError() {
        return error != null;
    }

    /**
     * If the flush fails, count has been reset to 0, so the byte still fits and is buffered.
     */
    public void write(int b) {
      if (count == buf.length) {
        flushBuffer();
      }
      buf[count++] = (byte)b;
    }

    public void write(byte b[], int off, int len) {
        int avail = buf.length - count;
        // Fills the buffer to the brim before each flush. Example: with buffer 4096, count 4000
        // and len 200, it copies 96, flushes, then copies the last 104. In memory mode the flush
        // doubles the buffer instead. Once error is set, the rest of the data is dropped.
        while (len > avail && error == null) {
            System.arraycopy(b, off, buf, count, avail);
            off += avail;
            len -= avail;
            count += avail;
            flushBuffer();
            avail = buf.length - count;
        }
        if (len > 0 && error == null) {
            System.arraycopy(b, off, buf, count, len);
            count += len;
        }
    }

    public void flush() throws IOException {
      // In memory mode there is nothing to push, but a stored error, such as one from writeUTF, is
      // still thrown.
      if (out != null) {
        flushBuffer();
        out.flush();
      }
      if (error != null) {
          throw error;
      }
    }

    /**
     * If the write fails, the buffered bytes are dropped (count goes back to 0), so the callers
     * always find room after a flush; the failure is kept in error.
     */
    private void flushBuffer() {
        // Memory mode: double the array, keeping the count valid bytes.
        if (out == null) {
            byte[] newbuf = new byte[buf.length*2];
            System.arraycopy(buf, 0, newbuf, 0, count);
            buf = newbuf;
        } else if (count > 0) {
          try {
            out.write(buf, 0, count);
            count = 0;
          } catch (IOException e) {
              count = 0;
              if (error == null) {
                  error = e;
              }
          }
        }
    }

    public void close() throws IOException {
        if (out != null) {
            // FilterOutputStream.close flushes through this class's flush, then closes the wrapped
            // stream.
            super.close();
        }
        if (error != null) {
            throw error;
        }
    }

    public void justClose() {
        try {
            // Closes the wrapped stream without flushing, so buffered bytes are discarded; a
            // failure is stored, not thrown.
            out.close();
        } catch (IOException e) {
              if (error == null) {
                  error = e;
              }
        }
    }

    public int size() {
        if (out != null) {
            throw new RuntimeException("not a memory stream");
        }
        return count;
    }

    /**
     * In stream mode, the number of bytes buffered but not yet written.
     */
    public int bufCount() {
        return count;
    }

    /**
     * The live buffer, not a copy; only the first count bytes are valid.
     */
    public byte[] getByteArray() {
        return buf;
    }
    public byte[] toByteArray() {
        if (out != null) {
            throw new RuntimeException("not a memory stream");
        }
        byte newbuf[] = new byte[count];
        System.arraycopy(buf, 0, newbuf, 0, count);
        return newbuf;
    }
    public String toString() {
        if (out == null) {
            // Decodes the bytes with the platform default charset.
            return new String(buf, 0, count);
        } else {
            return getClass().getName() + "[count=" + count + "]";
        }
    }

    // DataOutput implementation
    public void writeBoolean(boolean v) {
        // Each fixed-size write makes room with a single flush; in stream mode that relies on the
        // buffer holding at least the value's size.
        if (count+1 > buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte)(v ? 1 : 0);
    }
    public void writeByte(int v) {
        if (count+1 > buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte)v;
    }
    public void writeShort(int v) {
        if (count+2 > buf.length) {
            flushBuffer();
        }
        // Big-endian: 0x1234 gives 12 34.
        buf[count++] = (byte)((v >>> 8) & 0xFF);
        buf[count++] = (byte)((v >>> 0) & 0xFF);
    }
    public void writeChar(int v) {
        if (count+2 > buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte)((v >>> 8) & 0xFF);
        buf[count++] = (byte)((v >>> 0) & 0xFF);
    }
    public void writeInt(int v) {
        if (count+4 > buf.length) {
            flushBuffer();
        }
        // Most significant byte first: 258 gives 00 00 01 02.
        buf[count++] = (byte)((v >>> 24) & 0xFF);
        buf[count++] = (byte)((v >>> 16) & 0xFF);
        buf[count++] = (byte)((v >>>  8) & 0xFF);
        buf[count++] = (byte)((v >>>  0) & 0xFF);
    }
    public void writeLong(long v) {
        if (count+8 > buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte)((v >>> 56) & 0xFF);
        buf[count++] = (byte)((v >>> 48) & 0xFF);
        buf[count++] = (byte)((v >>> 40) & 0xFF);
        buf[count++] = (byte)((v >>> 32) & 0xFF);
        buf[count++] = (byte)((v >>> 24) & 0xFF);
        buf[count++] = (byte)((v >>> 16) & 0xFF);
        buf[count++] = (byte)((v >>>  8) & 0xFF);
        buf[count++] = (byte)((v >>>  0) & 0xFF);
    }
    public void writeFloat(float v) {
        // Stored as its raw IEEE 754 bits through writeInt.
        writeInt(Float.floatToIntBits(v));
    }
    public void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }
    public void writeBytes(String s) throws IOException {
        // Encodes with the platform default charset via print, not one byte per char.
        print(s);
    }
    public void writeChars(String s) throws IOException {
        int len = s.length();
        for (int i = 0 ; i < len ; i++) {
            int v = s.charAt(i);
            // Two bytes per char, high byte first, each through write(int).
            write((v >>> 8) & 0xFF);
            write((v >>> 0) & 0xFF);
        }
    }
    /**
     * Modified UTF-8 with a two-byte length prefix. Char 0 takes two bytes, and chars above 0x07FF
     * take three. Example: "é" (0xE9) gives 00 02 C3 A9. A string of more than 65535 bytes is not
     * written; a UTFDataFormatException is kept in error instead.
     */
    public void writeUTF(String str) {
        int strlen = str.length();
        int utflen = 0;
        int c;

        /* use charAt instead of copying String to char array */
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
            utflen++;
            } else if (c > 0x07FF) {
            utflen += 3;
            } else {
            utflen += 2;
            }
        }

        if (utflen > 65535) {
            if (error == null) {
                error = new UTFDataFormatException("encoded string too long: " + utflen + " bytes");
            }
            return;
        }
        write((utflen >>> 8) & 0xFF);
        write((utflen >>> 0) & 0xFF);

        // Second pass emits the bytes, each through write(int), which flushes as needed.
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
            write(c);
            } else if (c > 0x07FF) {
            write(0xE0 | ((c >> 12) & 0x0F));
            write(0x80 | ((c >>  6) & 0x3F));
            write(0x80 | ((c >>  0) & 0x3F));
            } else {
            write(0xC0 | ((c >>  6) & 0x1F));
            write(0x80 | ((c >>  0) & 0x3F));
            }
        }
    }
    public void writeObject(PropertyObject obj) {
        // freeze builds the persistent form, and save writes it to this stream.
        if (state == null) {
            state = new BinaryPersistentState();
        }
        PersistentObject frozen = state.freeze(obj);
        state.save(this, frozen);
    }
    public void writePersistentObject(Object obj) {
        // Tag byte: 0 null, 1 Streamable, 2 PropertyObject, 3 Serializable. An object of none of
        // these kinds is also written as 0, like null.
        if (obj == null) {
            write(0);
        } else if (obj instanceof Streamable) {
            write(1);
            // The class name is written before the object's own data.
            writeUTF(obj.getClass().getName());
            ((Streamable)obj).writeObject(this);
        } else if (obj instanceof PropertyObject) {
            write(2);
            writeObject((PropertyObject)obj);
        } else if (obj instanceof  Serializable) {
            write(3);
            try {
                // A new ObjectOutputStream per object writes its own stream header each time. Its
                // flush also flushes this stream, so buffered bytes reach the wrapped one.
                ObjectOutputStream objectOut = new ObjectOutputStream(this);
                objectOut.writeObject(obj);
                objectOut.flush();
            } catch (IOException x) {
                if (error == null) {
                    error = x;
                }
            }
        } else {
            write(0);
        }
    }
//----------- Print routines -------------
    public void print(char ch) {
        // Only the low byte of ch is stored. If the flush failed, the char is dropped, as
        // write(byte[], int, int) drops the rest.
        if (count == buf.length) {
          flushBuffer();
          if (error != null) {
              return;
          }
        }
        buf[count++] = (byte)ch;
    }
    public void println(char ch) {
        print(ch);
        println();
    }
    public void print(String str) {
      // A null string prints as the four letters null.
      if (str == null) {
              str = "null";
      }
      // getBytes uses the platform default charset, so one char may give more than one byte.
      byte[] data = str.getBytes();
      write(data, 0, data.length);
      return;
    }
    public void println(String str) {
        print(str);
        println();
    }
    public void print(Object obj) {
        print(String.valueOf(obj));
    }
    public void println(Object obj) {
        print(obj);
        println();
    }
    private void printDigit(long n) {
		// Recursion emits the most significant digit first: 1234 recurses down to 1, then writes
		// 1, 2, 3, 4. The caller has already made room.
		if (n >= 10) {
	  	    printDigit(n/10);
        }
		buf[count++] = (byte)(n%10 + '0');
    }
    public void print(long n) {
		// Keeps 32 bytes free; a long needs at most 20, that is 19 digits and a sign.
		if (count+32 > buf.length) {
	  	    flushBuffer();
        }
		if (n < 0) {
            buf[count++] = '-';
            // The last digit goes apart, since -n overflows for Long.MIN_VALUE.
            if (n <= -10) {
                printDigit(-(n/10));
            }
            // Example: -123 writes '-', then 12 from -(-123/10), then 3 from -(-123%10).
            n = -(n%10);
		}
		printDigit(n);
    }
    public void println(long n) {
		print(n);
		println();
    }
    public void println() {
		// Leaves room for two newline bytes.
		if (count + 2 >= buf.length) {
	  	    flushBuffer();
		}
		buf[count++] = newlineChar0;
		if (newlineLength == 2) {
	  	    buf[count++] = newlineChar1;
        }
    }

    public void seek(long p) throws IOException {
        if (out != null) {
            // Pending bytes are flushed first, so they land at the old position.
            flush();
            ((RAFOutputStream)out).seek(p);
        } else {
            // Memory mode moves the write position, and p may equal the buffer length. Bytes past
            // p stay in buf but fall outside size and toByteArray.
            if (p < 0 || p > buf.length) {
                throw new IOException("Illegal seek to: " + p);
            }
            count = (int)p;
        }
    }

    public long getFilePointer() throws IOException {
        if (out != null) {
            // The wrapped stream's position plus the bytes still buffered.
            return ((RAFOutputStream)out).getFilePointer() + count;
        } else {
            return count;
        }
    }
}
