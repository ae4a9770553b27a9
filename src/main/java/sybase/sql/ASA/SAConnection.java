/*
 * Implements the JDBC Connection interface over a native connection handle, with almost every
 * operation declared native. The one Java method, setTransactionIsolation, calls the native setter
 * and then issues a SET TEMPORARY OPTION statement through a statement from createStatement. It
 * translates JDBC isolation constants into the server's option values 0 to 3. The constructor
 * hands the native pointer to __init, and finalize releases it through __uninit.
 */
package sybase.sql.ASA;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A driver-specific implementation of the JDBC Connection interface.
 *
 * @see Connection
 */
public class SAConnection implements Connection {
	/**
	 * Server ISOLATION_LEVEL option values; they differ from the JDBC constants 1, 2, 4 and 8, and
	 * setTransactionIsolation writes them into its SQL text.
	 */
	static final int SA_TRANSACTION_READ_UNCOMMITTED = 0;
	static final int SA_TRANSACTION_READ_COMMITTED = 1;
	static final int SA_TRANSACTION_REPEATABLE_READ = 2;
	static final int SA_TRANSACTION_SERIALIZABLE = 3;

  	/**
  	 * Native connection handle; transient keeps it out of Java serialization.
  	 */
  	private transient int m_conn;
    
    private SADatabaseMetaData m_mdata;

    public native Statement createStatement() throws SQLException;

    public native void setCatalog(String catalog) throws SQLException;

    public native String getCatalog() throws SQLException;

    public native DatabaseMetaData getMetaData() throws SQLException;

    public native boolean isReadOnly() throws SQLException;

    public native void setReadOnly(boolean readOnly) throws SQLException;

    public native int getTransactionIsolation() throws SQLException;
    
	/**
	 * Native half of the isolation change, called first inside setTransactionIsolation with the
	 * raw JDBC level.
	 */
	public native void native_setTransactionIsolation(int level) throws SQLException;
	/**
	 * Runs two steps in order: the native setter, then the SQL option statement. If the native
	 * call throws, no SQL is sent and the helper statement is still closed.
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		// Created before the try, so a failure here leaves nothing to close; once it exists,
		// finally closes it on every path.
		Statement sqlStmt = createStatement();
		try {
			String stmtString = "SET TEMPORARY OPTION \"ISOLATION_LEVEL\" = ";
			native_setTransactionIsolation(level);
		
			// map the JDBC isolation level to the server's ISOLATION_LEVEL option value
			switch(level) {
				// TRANSACTION_NONE shares the READ UNCOMMITTED value 0. For example,
				// TRANSACTION_SERIALIZABLE (8) yields SET TEMPORARY OPTION "ISOLATION_LEVEL" = 3.
				case TRANSACTION_NONE:
				case TRANSACTION_READ_UNCOMMITTED:
					stmtString += SA_TRANSACTION_READ_UNCOMMITTED;
					break;
				case TRANSACTION_READ_COMMITTED:
					stmtString += SA_TRANSACTION_READ_COMMITTED;
					break;
				case TRANSACTION_REPEATABLE_READ:
					stmtString += SA_TRANSACTION_REPEATABLE_READ;
					break;
				case TRANSACTION_SERIALIZABLE:
					stmtString += SA_TRANSACTION_SERIALIZABLE;
					break;
				default:
					break;
			}

			// The boolean returned by execute is not read; the statement is run only for its
			// effect.
			sqlStmt.execute(stmtString);
		} finally {
			// Releases the helper statement even when execute throws, and the exception still
			// propagates.
			sqlStmt.close();
		}
	}
    
    public native void setAutoCommit(boolean b) throws SQLException;

    public native boolean getAutoCommit() throws SQLException;

    public native SQLWarning getWarnings() throws SQLException;

    public native void clearWarnings() throws SQLException;

    public native void commit() throws SQLException;

    public native void rollback() throws SQLException;

    public native void close() throws SQLException;

    public native boolean isClosed() throws SQLException;

    public native PreparedStatement prepareStatement(String sql)throws SQLException;

    public native CallableStatement prepareCall(String sql) throws SQLException;

    public native String nativeSQL(String sql) throws SQLException;

    private native void __init(int s_ptr) throws SQLException;
    private native void __uninit() throws SQLException;

    /**
     * Native release happens only when the garbage collector finalizes this object; an exception
     * thrown here is ignored by the finalizer thread.
     */
    protected void finalize() throws SQLException {
        __uninit();
    }
    
    /**
     * Construct an SAConnection object given a native pointer.
     *
     * @throws SQLException
     */
    protected SAConnection(int s_ptr) throws SQLException {
        // Binds this object to the native connection given by the pointer; a failure surfaces as
        // SQLException from construction.
        __init(s_ptr);
    }

    public native Statement createStatement(int resultSetType, int resultSetConcurrency)    throws SQLException;
    
    public native PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;
    
    public native CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    public native Map<String, Class<?>> getTypeMap() throws SQLException;
    public native void setTypeMap(Map<String, Class<?>> map) throws SQLException;
    public native void setHoldability(int holdability) throws SQLException;
    public native int getHoldability() throws SQLException;
    public native Savepoint setSavepoint() throws SQLException;
    public native Savepoint setSavepoint(String name) throws SQLException;
    public native void rollback(Savepoint savepoint) throws SQLException;
    public native void releaseSavepoint(Savepoint savepoint) throws SQLException;
    public native Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
    public native PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
    public native CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException;
    public native PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException;
    public native PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException;
    public native PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException;
    public native Clob createClob() throws SQLException;
    public native Blob createBlob() throws SQLException;
    public native NClob createNClob() throws SQLException;
    public native SQLXML createSQLXML() throws SQLException;
    public native boolean isValid(int timeout) throws SQLException;
    public native void setClientInfo(String name, String value) throws SQLClientInfoException;
    public native void setClientInfo(Properties properties) throws SQLClientInfoException;
    public native String getClientInfo(String name) throws SQLException;
    public native Properties getClientInfo() throws SQLException;
    public native Array createArrayOf(String typeName, Object[] elements) throws SQLException;
    public native Struct createStruct(String typeName, Object[] attributes) throws SQLException;
    public native void setSchema(String schema) throws SQLException;
    public native String getSchema() throws SQLException;
    public native void abort(Executor executor) throws SQLException;
    public native void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException;
    public native int getNetworkTimeout() throws SQLException;
    public native <T> T unwrap(Class<T> iface) throws SQLException;
    public native boolean isWrapperFor(Class<?> iface) throws SQLException;
}
