/*
 * Streams bytes from a native stream handle while counting down m_available, the length announced
 * at construction. close releases the handle once and zeroes it, after which both read forms
 * return -1.
 */
package sybase.sql.ASA;

import java.io.IOException;
import java.io.InputStream;

public final class SAInputStream extends InputStream {
    private native int privateRead(long strm);
    private native int privateTrunkRead(long strm, byte b[], int off, int len);
    private native void privateClose(long strm);
    private native void privateSeek(int offset, int whence);

    private transient long m_strm;
    private transient int m_available;
    private int length;

    private SAInputStream(long s, int len) throws IOException {
        m_strm = s;
		length = len;
        m_available = len;
    }

    public int read() throws IOException {
        if(m_strm == 0) {
            return -1;
        }

        // The count stops at zero, so reads past the announced length still go to native code but
        // leave available() at 0.
        if(m_available > 0) {
            m_available--;
        }

        return privateRead(m_strm);
    }

    public int read(byte b[], int off, int len) throws IOException {
        int actuallyRead;

        if(m_strm == 0) {
            return -1;
        }

        actuallyRead = privateTrunkRead(m_strm, b, off, len);

        // Results of 0 or less, such as end of stream, leave the count unchanged.
        if(m_available > 0 && actuallyRead > 0) {
            m_available -= actuallyRead;
        }

        return actuallyRead;
    }

    public int length() {
        return length;
    }

    public void seek(int position) {
        privateSeek(position, 0);
    }

    public void seek(int offset, int whence) {
        privateSeek(offset, whence);
    }

    public int available() {
        return m_available;
    }

    /**
     * Zeroing m_strm makes repeated close calls harmless and tells read and finalize that the
     * handle is gone.
     */
    public void close() {
        if(m_strm != 0) {
            privateClose(m_strm);
            m_strm = 0;
        }
    }

    /**
     * Releases the native handle if the stream was never closed.
     */
    protected void finalize() {
        if(m_strm != 0) {
            privateClose(m_strm);
        }
    }
}
