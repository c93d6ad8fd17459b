package org.calnomex.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * OutputStream that writes into a RandomAccessFile at its current file pointer, so a
 * FastOutputStream over it can seek. Closing the stream closes the file.
 */
public class RAFOutputStream extends OutputStream {
    RandomAccessFile file;

    public RAFOutputStream(RandomAccessFile file) {
        this.file = file;
    }

    public void write(int b) throws IOException {
        // RandomAccessFile.write(int) writes only the low 8 bits of b.
        file.write(b);
    }

    public void write(byte b[], int off, int len) throws IOException {
        file.write(b, off, len);
    }

    public void seek(long p) throws IOException {
        // Later writes land at p and overwrite the bytes already there. Writing after seeking past
        // the end extends the file.
        file.seek(p);
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public void close() throws IOException {
        file.close();
    }
}
