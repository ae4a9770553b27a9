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
    public native String getString(int parameterIndex) throws SQLException;
    public native boolean getBoolean(int parameterIndex) throws SQLException;
    public native byte getByte(int parameterIndex) throws SQLException;
    public native short getShort(int parameterIndex) throws SQLException;
    public native int getInt(int parameterIndex) throws SQLException;
    public native long getLong(int parameterIndex) throws SQLException;
    public native float getFloat(int parameterIndex) throws SQLException;
    public native double getDouble(int parameterIndex) throws SQLException;
    public native BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException;
    public native byte[] getBytes(int parameterIndex) throws SQLException;
    public native Date getDate(int parameterIndex) throws SQLException;
    public native Time getTime(int parameterIndex) throws SQLException;
    public native Timestamp getTimestamp(int parameterIndex)throws SQLException;
    public native Object getObject(int parameterIndex) throws SQLException;
    public native void registerOutParameter(int parameterIndex, int sqlType) throws SQLException;
    public native void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException;
    public native boolean wasNull() throws SQLException;

    /**
     * Hooks into the native statement peer. __init is declared here but this class never calls it,
     * and the finalizer releases the peer through __uninit.
     */
    private native void __init(int s_ptr) throws SQLException;
    private native void __uninit() throws SQLException;

    protected void finalize() throws SQLException {
        __uninit();
    }

    /**
     * Construct an SACallableStatement object given a native pointer.
     *
     * @throws SQLException
     */
    protected SACallableStatement(int statement_id) throws SQLException {
        super(statement_id);
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        // A scale of -1 is passed to the native two-argument getter in place of an explicit scale.
        return getBigDecimal(parameterIndex, -1);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        Date lo_d = getDate(parameterIndex);
        
        if (null == lo_d) {
            return null;
        }
        
        // The value's instant is read in the Calendar's time zone, and a new Date is built from
        // those field values using the deprecated year-1900, zero-based month constructor.
        cal.setTime(lo_d);
        
        return new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
    
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        Time lo_t = getTime(parameterIndex);
        
        if (null == lo_t) {
            return null;
        }
        
        cal.setTime(lo_t);
        
        
        return new Time(cal.get(Calendar.HOUR_OF_DAY), 
                        cal.get(Calendar.MINUTE), 
                        cal.get(Calendar.SECOND));
    }
    
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        Timestamp lo_ts = getTimestamp(parameterIndex);
        
        if (null == lo_ts) {
            return null;
        }
        
        cal.setTime(lo_ts);
        // round the nanoseconds to the nearest millisecond
        cal.set(Calendar.MILLISECOND, (int)((((float)lo_ts.getNanos())/1000000.0) + 0.5));
                        
        // The nanos argument is milliseconds times 1,000,000, so 124 ms becomes 124,000,000 ns.
        return new Timestamp(cal.get(Calendar.YEAR) -1900, 
                             cal.get(Calendar.MONTH), 
                             cal.get(Calendar.DAY_OF_MONTH), 
                             cal.get(Calendar.HOUR_OF_DAY), 
                             cal.get(Calendar.MINUTE), 
                             cal.get(Calendar.SECOND), 
                             cal.get(Calendar.MILLISECOND) * 1000000);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        // typeName is ignored, so user-defined and REF types register only by sqlType.
        registerOutParameter(parameterIndex, sqlType);
    }
}
