package sybase.sql.ASA;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Registers itself with DriverManager when the class loads. It accepts only URLs that point to the
 * current in-process connection.
 */
final class SADriver implements Driver
{
    /**
     * Name of the jdbc driver.
     */
    protected static final String DRIVER_NAME = "ASAJDBC";

    /**
     * Identifies the driver's major version number.
     */
    protected static final int DRIVER_VERSION_MAJOR = 1;

    /**
     * Identifies the driver's minor version number.
     */
    protected static final int DRIVER_VERSION_MINOR = 0;
  
    /**
     * Determines if this driver is JDBC compliant.
     */
    protected static final boolean DRIVER_JDBC_COMPLIANT = false;

    /**
     * Whether or not we can use the SAReaderInputStream.
     */
    static boolean ReaderInputStreamInstalled;

    // STATIC INITIALIZATION BLOCK -------------------------------------------
    static {
        try {
            // Checks whether the optional reader adapter is present. setCharacterStream depends on
            // this flag.
            Class.forName("sybase.sql.ASA.SAReaderInputStream");
            ReaderInputStreamInstalled = true;
        } catch (ClassNotFoundException e) {
            ReaderInputStreamInstalled = false;
        }
        try {
            // A registration failure is printed and swallowed, so class loading still succeeds
            // without the driver being registered.
            DriverManager.registerDriver(new SADriver());
        } catch (SQLException e) {
            System.out.println("Error registering internal JDBC driver:");
            if (e.getMessage() == null) {
                System.out.println("  SQLState " + 
                    e.getSQLState());
            } else {
                System.out.println("  " + e.getMessage());
            }
        }
    } // end SQLDRIVER STATIC INITIALIZATION BLOCK

    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Determines whether this driver can open a connection to the database
     * specified by a given url.
     *
     * @param p_url              database URL; <code>null</code>, an empty
     *                           string or <code>jdbc:default:connection</code>.
     *
     * @return                   whether this driver can connect to the database
     *                           represented by the given URL.
     */
    public boolean acceptsURL(String p_url) {
        // A null URL, an empty URL or jdbc:default:connection are accepted. Anything else is left
        // to other drivers.
        if ((p_url == null) 
            || p_url.equals("")
            || (p_url.equals("jdbc:default:connection"))) {
            return true;
        } else {
            return false;
        }
    } // end acceptsURL()

    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Establishes a connection to the given URL.
     *
     * @param p_url              Database URL; <code>null</code>, an empty
     *                           string or <code>jdbc:default:connection</code>.
     * @param p_info             <code>String.tag.value</code> pairs as
     *                           coonnection arguments.
     *
     * @return                   Connection to the URL.
     */
    public Connection connect(String p_url, Properties p_info) throws SQLException {
        if (!acceptsURL(p_url)) {
            // Returning null, not throwing, tells DriverManager to try the next registered driver,
            // as the Driver contract requires.
            return null;
        }

        // p_info is ignored. Every connection comes from the native current-database connection.
        return getConnection();
    } // end connect()
    
    /**
     * Retrieves the driver's property information.
     *
     * @param p_url              database URL.
     * @param p_info             <code>String.tag.value</code> pairs as
     *                           coonnection arguments.
     *
     * @return                   Array of <code>DriverPropertyInfo</code>
     *                           objects with possible values of the arguments
     *                           to connect.
     */
    public DriverPropertyInfo[] getPropertyInfo(String p_url, Properties p_info) {
        return new DriverPropertyInfo[0]; // Return nothing for the driver
    } // end getPropertyInfo()

    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Retrieves the driver's major version number.
     *
     * @return                   Driver's major version number.
     */
    public int getMajorVersion() {
        return DRIVER_VERSION_MAJOR;
    } // end getMajorVersion()
    
    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Retrieves the driver's minor version number.
     *
     * @return                   Driver's minor version number.
     */
    public int getMinorVersion() {
        return DRIVER_VERSION_MINOR;
    } // end getMinorVersion()
    
    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Reports whether this driver is JDBC compliant.
     *
     * @return                   Whether the driver is JDBC compliant.
     */
    public boolean jdbcCompliant() {
        return DRIVER_JDBC_COMPLIANT;
    } // end jdbcCompliant()
    
    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * The driver logs nothing through java.util.logging, so it has no parent logger.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    } // end getParentLogger()

    // METHOD ANNOTATION -----------------------------------------------------
    /**
     * Retrieves an object connection to the current database.
     */
    private static synchronized native Connection getConnection() throws SQLException;
} // end SADriver
