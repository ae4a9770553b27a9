/*
 * Implements JDBC PreparedStatement on top of SAStatement, with parameter binding and execution
 * done natively. A few Java bodies adapt calls before they reach native code. The three-argument
 * setObject derives a scale for the native four-argument form, and setCharacterStream turns a
 * Reader into a two-bytes-per-character stream for setUnicodeStream. setNull with a type name
 * drops the name, and getMetaData answers from the last result set held in the inherited
 * m_lastRSet. Callers bind parameters with the setters, then run the statement with executeQuery,
 * executeUpdate or execute.
 */
package sybase.sql.ASA;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * A driver-specific implementation of the JDBC
 * PreparedStatement interface.
 * 
 * This class is the implmenetation of the interface.
 * It is a subclass of <coding>SAStatement</coding>.
 * 
 *
 * @see PreparedStatement
 */
public class SAPreparedStatement extends SAStatement implements PreparedStatement {
    /**
     * Parameterless execution runs the SQL prepared for this statement with the values bound so
     * far.
     */
    public native ResultSet executeQuery() throws SQLException;
    public native int executeUpdate() throws SQLException;
    /**
     * Index setters bind values by 1-based position; under JDBC a bound value stays until
     * overwritten or until clearParameters runs.
     */
    public native void setNull(int parameterIndex, int sqlType) throws SQLException;
    public native void setBoolean(int parameterIndex, boolean x) throws SQLException;
    public native void setByte(int parameterIndex, byte x) throws SQLException;
    public native void setShort(int parameterIndex, short x) throws SQLException;
    public native void setInt(int parameterIndex, int x) throws SQLException;
    public native void setLong(int parameterIndex, long x) throws SQLException;
    public native void setFloat(int parameterIndex, float x) throws SQLException;
    public native void setDouble(int parameterIndex, double x) throws SQLException;
    public native void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException;
    public native void setString(int parameterIndex, String x) throws SQLException;
    public native void setBytes(int parameterIndex, byte x[]) throws SQLException;
    public native void setDate(int parameterIndex, Date x) throws SQLException;
    public native void setTime(int parameterIndex, Time x) throws SQLException;
    public native void setTimestamp(int parameterIndex, Timestamp x) throws SQLException;
    public native void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException;
    public native void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException;
    public native void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException;
    public native void clearParameters() throws SQLException;
    public native void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException;
    /**
     * Chooses a scale for the native four-argument setObject. A BigDecimal sent as NUMERIC keeps
     * its own scale, so 12.340 passes 3. Any other value or target type uses 0, including a null x
     * or a BigDecimal sent as DECIMAL.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		int scale = 0;
		if(x instanceof BigDecimal && targetSqlType == Types.NUMERIC) {
			BigDecimal bd = (BigDecimal) x;
			scale = bd.scale();
		}
		setObject(parameterIndex, x, targetSqlType, scale);
	}
	public native void setObject(int parameterIndex, Object x) throws SQLException;

    /**
     * Returns true when the first result is a result set, as JDBC defines execute.
     */
    public native boolean execute() throws SQLException;

    /**
     * The string-taking execution methods inherited from Statement are redeclared here as native
     * on the prepared statement as well.
     */
    public native ResultSet executeQuery(String sql) throws SQLException;
    public native int executeUpdate(String sql) throws SQLException;
    public native boolean execute(String sql) throws SQLException;

    /**
     * Native per-statement setup and teardown; __uninit runs from finalize.
     */
    private native void __init(int s_ptr) throws SQLException;
    private native void __uninit() throws SQLException;
    

    /**
     * Construct an SAPreparedStatement from a native pointer
     *
     * @throws SQLException
     */
    protected SAPreparedStatement(int s_ptr) throws SQLException {
        super(s_ptr);
    }

    /**
     * Releases native state only when the garbage collector finalizes the object; an exception
     * thrown here is ignored by the finalizer thread.
     */
    protected void finalize() throws SQLException {
        __uninit();
    }

    /**
     * Get a <coding>ResultSetMetaData</coding> object for th eprepared statement.
     */
    public native ResultSetMetaData describe() throws SQLException;

    /**
     * Add a batch of commands
     */
    public native void addBatch() throws SQLException;

    /**
     * Add a Character stream.
     * @param parameterIndex the parameterIndex
     * @param reader A Reader.
     * @param length the length of the stream
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        // Reading this static flag triggers SADriver's class initialization if it has not run yet.
        // That initialization probes for SAReaderInputStream and also registers the driver with
        // DriverManager.
        if (SADriver.ReaderInputStreamInstalled) {
            // SAReaderInputStream emits each character as two bytes, high byte first, so the byte
            // length is twice the character count: 10 characters become 20 bytes. The doubling
            // uses int arithmetic, so lengths above Integer.MAX_VALUE / 2 wrap.
            setUnicodeStream(parameterIndex, new SAReaderInputStream(reader), length*2);
        } else {
            // The failure is an Error rather than an SQLException, so handlers that catch only
            // SQLException do not see it.
            throw new NoClassDefFoundError("sybase.sql.ASA.SAReaderInputStream");
        }
    }

    /**
     * Get the Metadata for the prepared statement
     * @return The metadata for the prepared statement
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // Metadata comes from the last result set recorded in the inherited m_lastRSet; until one
        // exists this returns null.
        if (m_lastRSet == null) {
            return null;
        } else {
            return m_lastRSet.getMetaData();
        }
    }
     
    public native void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException;
    public native void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException;
    public native void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException;
    /**
     * typeName is dropped, and the null is bound using only the SQL type.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
    {
        setNull(paramIndex, sqlType);
    }

    public native void setRef(int parameterIndex, Ref x) throws SQLException;
    public native void setBlob(int parameterIndex, Blob x) throws SQLException;
    public native void setClob(int parameterIndex, Clob x) throws SQLException;
    public native void setArray(int parameterIndex, Array x) throws SQLException;
    public native void setURL(int parameterIndex, URL x) throws SQLException;
    public native ParameterMetaData getParameterMetaData() throws SQLException;
    public native void setRowId(int parameterIndex, RowId x) throws SQLException;
    public native void setNString(int parameterIndex, String value) throws SQLException;
    public native void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException;
    public native void setNClob(int parameterIndex, NClob value) throws SQLException;
    public native void setClob(int parameterIndex, Reader reader, long length) throws SQLException;
    public native void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException;
    public native void setNClob(int parameterIndex, Reader reader, long length) throws SQLException;
    public native void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException;
    public native void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException;
    public native void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException;
    /**
     * This long-length overload is native and separate from the int-length Java overload above,
     * which goes through SAReaderInputStream.
     */
    public native void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException;
    public native void setAsciiStream(int parameterIndex, InputStream x) throws SQLException;
    public native void setBinaryStream(int parameterIndex, InputStream x) throws SQLException;
    public native void setCharacterStream(int parameterIndex, Reader reader) throws SQLException;
    public native void setNCharacterStream(int parameterIndex, Reader value) throws SQLException;
    public native void setClob(int parameterIndex, Reader reader) throws SQLException;
    public native void setBlob(int parameterIndex, InputStream inputStream) throws SQLException;
    public native void setNClob(int parameterIndex, Reader reader) throws SQLException;
}
