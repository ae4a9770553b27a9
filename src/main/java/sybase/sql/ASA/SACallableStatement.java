/*
 * Exposes stored-procedure calls through the JDBC CallableStatement interface on top of
 * SAPreparedStatement, with most operations declared native so the driver's native library does
 * the work. The few Java bodies are thin adapters. The index-based Calendar getters fetch the
 * plain value through the native getter and rebuild it field by field from the supplied Calendar.
 * The scale-less getBigDecimal and the typeName-taking index registerOutParameter forward to
 * native overloads. A caller registers OUT parameters, runs the call through the inherited execute
 * methods, then reads values back by index or by name, and native state is released from finalize.
 */
package sybase.sql.ASA;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * An implementation of SAPreparedStatement for SQL CALL statements.
 *
 * @see SAPreparedStatement
 */
public class SACallableStatement extends SAPreparedStatement implements CallableStatement {
    /**
     * Index getters read OUT or INOUT values after execution, with parameters numbered from 1 as
     * in JDBC. The Calendar overloads below build on these plain getters.
     */
    public native String getString(int parameterIndex) throws SQLException;
    public native boolean getBoolean(int parameterIndex) throws SQLException;
    public native byte getByte(int parameterIndex) throws SQLException;
    public native short getShort(int parameterIndex) throws SQLException;
    public native int getInt(int parameterIndex) throws SQLException;
    public native long getLong(int parameterIndex) throws SQLException;
    public native float getFloat(int parameterIndex) throws SQLException;
    public native double getDouble(int parameterIndex) throws SQLException;
    /**
     * Scale-taking BigDecimal getter; the one-argument overload reaches it with a scale of -1, and
     * the native code decides how that value is handled.
     */
    public native BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException;
    public native byte[] getBytes(int parameterIndex) throws SQLException;
    public native Date getDate(int parameterIndex) throws SQLException;
    public native Time getTime(int parameterIndex) throws SQLException;
    public native Timestamp getTimestamp(int parameterIndex)throws SQLException;
    public native Object getObject(int parameterIndex) throws SQLException;
    /**
     * Each OUT parameter to be read back is registered before execution; sqlType takes
     * java.sql.Types constants.
     */
    public native void registerOutParameter(int parameterIndex, int sqlType) throws SQLException;
    public native void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException;
    /**
     * Reports whether the last value read was SQL NULL; for primitive getters such as getInt this
     * is the only way to tell NULL from 0, because they cannot return null.
     */
    public native boolean wasNull() throws SQLException;

    /**
     * Native setup and teardown of per-statement state; __uninit is reached from finalize.
     */
    private native void __init(int s_ptr) throws SQLException;
    private native void __uninit() throws SQLException;

    /**
     * Runs only when the garbage collector reclaims the object, so native release timing depends
     * on GC; an exception thrown here is ignored by the finalizer thread.
     */
    protected void finalize() throws SQLException {
        __uninit();
    }

    /**
     * Construct an SACallableStatement object given a native pointer.
     *
     * @throws SQLException
     */
    protected SACallableStatement(int statement_id) throws SQLException {
        // The native statement identifier is handed straight to SAPreparedStatement; this subclass
        // keeps no Java-side fields of its own.
        super(statement_id);
    }

    /**
     * Forwards with scale -1, so both index overloads go through the same native conversion.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return getBigDecimal(parameterIndex, -1);
    }

    /**
     * Reads the plain DATE through the native getter, then reinterprets its instant in cal's time
     * zone to pick year, month and day.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        Date lo_d = getDate(parameterIndex);
        
        // SQL NULL yields null without touching cal, and wasNull can still confirm it.
        if (null == lo_d) {
            return null;
        }
        
        // Loading the instant mutates the caller's Calendar, and its fields are then read in cal's
        // zone: an instant at 23:30 on 1 March UTC reads as 2 March through a cal set to UTC+2.
        cal.setTime(lo_d);
        
        // The deprecated Date constructor takes years since 1900 and a 0-based month, and builds
        // local midnight in the JVM default zone: YEAR 2024 and MONTH 2 become new Date(124, 2,
        // 2), which is 2 March 2024. Any time of day in the fetched value is dropped.
        return new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
    
    /**
     * Same pattern as getDate: fetch the plain TIME, then read hour, minute and second from it in
     * cal's zone.
     */
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        Time lo_t = getTime(parameterIndex);
        
        if (null == lo_t) {
            return null;
        }
        
        // As in getDate, this overwrites the time held by the caller's Calendar.
        cal.setTime(lo_t);
        
        
        // The deprecated Time constructor places these fields on 1 January 1970 in the JVM default
        // zone; milliseconds are not carried over.
        return new Time(cal.get(Calendar.HOUR_OF_DAY), 
                        cal.get(Calendar.MINUTE), 
                        cal.get(Calendar.SECOND));
    }
    
    /**
     * Fetches the plain TIMESTAMP, then re-reads every date and time field in cal's zone, keeping
     * precision only to the millisecond.
     */
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        Timestamp lo_ts = getTimestamp(parameterIndex);
        
        if (null == lo_ts) {
            return null;
        }
        
        // Calendar.setTime keeps only whole milliseconds, so the millisecond field is reset from
        // the nanos. For example, 123,600,000 ns gives 123.6 + 0.5 = 124.1, truncated to 124. With
        // a lenient cal, a result of 1000 (from 999,600,000 ns) rolls into the next second when
        // the fields are read.
        cal.setTime(lo_ts);
        // round the nanoseconds to the nearest millisecond
        cal.set(Calendar.MILLISECOND, (int)((((float)lo_ts.getNanos())/1000000.0) + 0.5));
                        
        // Builds a fresh Timestamp from cal's fields with the deprecated constructor (years since
        // 1900, 0-based month) in the JVM default zone. The last argument turns milliseconds back
        // into nanos, so 124 ms becomes 124,000,000 ns and sub-millisecond digits are lost.
        return new Timestamp(cal.get(Calendar.YEAR) -1900, 
                             cal.get(Calendar.MONTH), 
                             cal.get(Calendar.DAY_OF_MONTH), 
                             cal.get(Calendar.HOUR_OF_DAY), 
                             cal.get(Calendar.MINUTE), 
                             cal.get(Calendar.SECOND), 
                             cal.get(Calendar.MILLISECOND) * 1000000);
    }

    /**
     * typeName is ignored; the call becomes a plain registration by index and SQL type.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * From here on every method is native, including the name-based variants, which identify a
     * parameter by its declared name instead of its position.
     */
    public native Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException;
    public native Ref getRef(int parameterIndex) throws SQLException;
    public native Blob getBlob(int parameterIndex) throws SQLException;
    public native Clob getClob(int parameterIndex) throws SQLException;
    public native Array getArray(int parameterIndex) throws SQLException;
    /**
     * Unlike the index form with typeName, the name-based registration with typeName reaches
     * native code with typeName intact.
     */
    public native void registerOutParameter(String parameterName, int sqlType) throws SQLException;
    public native void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException;
    public native void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException;
    public native URL getURL(int parameterIndex) throws SQLException;
    /**
     * Name-based setters bind IN values by parameter name, complementing the index setters
     * inherited from SAPreparedStatement.
     */
    public native void setURL(String parameterName, URL val) throws SQLException;
    public native void setNull(String parameterName, int sqlType) throws SQLException;
    public native void setBoolean(String parameterName, boolean x) throws SQLException;
    public native void setByte(String parameterName, byte x) throws SQLException;
    public native void setShort(String parameterName, short x) throws SQLException;
    public native void setInt(String parameterName, int x) throws SQLException;
    public native void setLong(String parameterName, long x) throws SQLException;
    public native void setFloat(String parameterName, float x) throws SQLException;
    public native void setDouble(String parameterName, double x) throws SQLException;
    public native void setBigDecimal(String parameterName, BigDecimal x) throws SQLException;
    public native void setString(String parameterName, String x) throws SQLException;
    public native void setBytes(String parameterName, byte x[]) throws SQLException;
    public native void setDate(String parameterName, Date x) throws SQLException;
    public native void setTime(String parameterName, Time x) throws SQLException;
    public native void setTimestamp(String parameterName, Timestamp x) throws SQLException;
    public native void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException;
    public native void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException;
    public native void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException;
    public native void setObject(String parameterName, Object x, int targetSqlType) throws SQLException;
    public native void setObject(String parameterName, Object x) throws SQLException;
    public native void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException;
    public native void setDate(String parameterName, Date x, Calendar cal) throws SQLException;
    public native void setTime(String parameterName, Time x, Calendar cal) throws SQLException;
    public native void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException;
    public native void setNull(String parameterName, int sqlType, String typeName) throws SQLException;
    /**
     * Name-based getters return OUT values by name; as with the index getters, wasNull reports on
     * whichever getter ran last.
     */
    public native String getString(String parameterName) throws SQLException;
    public native boolean getBoolean(String parameterName) throws SQLException;
    public native byte getByte(String parameterName) throws SQLException;
    public native short getShort(String parameterName) throws SQLException;
    public native int getInt(String parameterName) throws SQLException;
    public native long getLong(String parameterName) throws SQLException;
    public native float getFloat(String parameterName) throws SQLException;
    public native double getDouble(String parameterName) throws SQLException;
    public native byte[] getBytes(String parameterName) throws SQLException;
    public native Date getDate(String parameterName) throws SQLException;
    public native Time getTime(String parameterName) throws SQLException;
    public native Timestamp getTimestamp(String parameterName) throws SQLException;
    public native Object getObject(String parameterName) throws SQLException;
    public native BigDecimal getBigDecimal(String parameterName) throws SQLException;
    public native Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException;
    public native Ref getRef(String parameterName) throws SQLException;
    public native Blob getBlob(String parameterName) throws SQLException;
    public native Clob getClob(String parameterName) throws SQLException;
    public native Array getArray(String parameterName) throws SQLException;
    /**
     * These Calendar-taking name getters are native, so the Java field-by-field rebuilding used by
     * the index overloads above does not apply to them.
     */
    public native Date getDate(String parameterName, Calendar cal) throws SQLException;
    public native Time getTime(String parameterName, Calendar cal) throws SQLException;
    public native Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException;
    public native URL getURL(String parameterName) throws SQLException;
    public native RowId getRowId(int parameterIndex) throws SQLException;
    public native RowId getRowId(String parameterName) throws SQLException;
    public native void setRowId(String parameterName, RowId x) throws SQLException;
    public native void setNString(String parameterName, String value) throws SQLException;
    public native void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException;
    public native void setNClob(String parameterName, NClob value) throws SQLException;
    public native void setClob(String parameterName, Reader reader, long length) throws SQLException;
    public native void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException;
    public native void setNClob(String parameterName, Reader reader, long length) throws SQLException;
    public native NClob getNClob(int parameterIndex) throws SQLException;
    public native NClob getNClob(String parameterName) throws SQLException;
    public native void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException;
    public native SQLXML getSQLXML(int parameterIndex) throws SQLException;
    public native SQLXML getSQLXML(String parameterName) throws SQLException;
    public native String getNString(int parameterIndex) throws SQLException;
    public native String getNString(String parameterName) throws SQLException;
    public native Reader getNCharacterStream(int parameterIndex) throws SQLException;
    public native Reader getNCharacterStream(String parameterName) throws SQLException;
    public native Reader getCharacterStream(int parameterIndex) throws SQLException;
    public native Reader getCharacterStream(String parameterName) throws SQLException;
    public native void setBlob(String parameterName, Blob x) throws SQLException;
    public native void setClob(String parameterName, Clob x) throws SQLException;
    public native void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException;
    public native void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException;
    public native void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException;
    public native void setAsciiStream(String parameterName, InputStream x) throws SQLException;
    public native void setBinaryStream(String parameterName, InputStream x) throws SQLException;
    public native void setCharacterStream(String parameterName, Reader reader) throws SQLException;
    public native void setNCharacterStream(String parameterName, Reader value) throws SQLException;
    public native void setClob(String parameterName, Reader reader) throws SQLException;
    public native void setBlob(String parameterName, InputStream inputStream) throws SQLException;
    public native void setNClob(String parameterName, Reader reader) throws SQLException;
    /**
     * Typed getters return the value converted to the requested class, following the JDBC 4.1
     * CallableStatement contract.
     */
    public native <T> T getObject(int parameterIndex, Class<T> type) throws SQLException;
    public native <T> T getObject(String parameterName, Class<T> type) throws SQLException;
}
