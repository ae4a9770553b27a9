package sybase.sql.ASA;

import java.sql.DatabaseMetaData;

/**
 * The type of a connection's cached metadata. The metadata itself is what the native
 * SAConnection.getMetaData returns.
 */
public abstract class SADatabaseMetaData implements DatabaseMetaData {
}
