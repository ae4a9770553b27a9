package sybase.sql.ASA;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/** Wrap a Reader as an InputStream.
 * Each character is returned as two bytes, high byte first.
 */
public class SAReaderInputStream extends InputStream {

    Reader m_reader;
    boolean m_leftover;
    /**
     * Holds the last char read so its low byte can be returned on the next call.
     */
    int m_lastRead;

    public SAReaderInputStream(Reader r) {
        m_reader = r;
        m_leftover = false;
    }
    public int read() throws IOException {
        if (m_leftover) {
            m_leftover = false;
            // The second read of each char returns its low byte without touching the reader.
            return (m_lastRead & 255);
        }
        m_lastRead = m_reader.read();
        // At end of input -1 is returned at once, so a stream always yields an even number of
        // bytes.
        if (m_lastRead == -1) return -1;
        m_leftover = true;
        return ((m_lastRead >> 8) & 255);
    }

}
