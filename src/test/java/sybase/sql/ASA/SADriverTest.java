/*
 * Drives the driver through DriverManager with the default connection URL: connecting, plain and
 * prepared statements, text from a Reader, callable results with date and time types, the
 * isolation level, transactions, batches, and binary columns read as seekable streams. The server
 * is started once before any test, so the driver is registered by the time connect() runs. Each
 * test opens its own connections. Tables live in one shared database, as the two connections in
 * commitsAndRollsBack show, so tests that create tables each use a different table name.
 */
package sybase.sql.ASA;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Server;

/**
 * The driver's jobs, run as Java code inside the server runs them. Driver types stay out of
 * fields and signatures, so that no driver class loads before the stand-in server supplies its
 * natives.
 */
class SADriverTest {
    /**
     * Must run before connect(), because DriverManager can only resolve the default URL once the
     * driver is registered.
     */
    @BeforeAll
    static void startServer() throws Exception {
        Server.start();
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:default:connection");
    }

    /**
     * Consumes the result set and returns column 1 of each row in order. An empty result gives an
     * empty list, and a SQL NULL gives a null element.
     */
    static List<String> column(ResultSet rs) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return values;
    }

    @Test
    void connectsToTheCurrentDatabase() throws Exception {
        try (Connection conn = connect()) {
            // The class is compared by name, so the test never references the driver's connection
            // type.
            assertEquals("sybase.sql.ASA.SAConnection", conn.getClass().getName());
            assertFalse(conn.isClosed());
        }
        // getDriver("") succeeds only if some registered driver accepts an empty URL. connect
        // returns null for another subprotocol instead of throwing. DriverManager throws when no
        // driver takes the URL.
        Driver driver = DriverManager.getDriver("");
        assertEquals("sybase.sql.ASA.SADriver", driver.getClass().getName());
        assertNull(driver.connect("jdbc:h2:mem:other", null));
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:none:connection"));
    }

    @Test
    void runsPlainStatements() throws Exception {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE plain(id INT, name VARCHAR(20))");
            // A multi-row insert reports its total row count, here 2, and ORDER BY id fixes the
            // order the list is compared in.
            assertEquals(2, stmt.executeUpdate("INSERT INTO plain VALUES(1, 'a'), (2, 'b')"));
            assertEquals(List.of("a", "b"), column(stmt.executeQuery("SELECT name FROM plain ORDER BY id")));
        }
    }

    @Test
    void bindsPreparedParameters() throws Exception {
        try (Connection conn = connect()) {
            conn.createStatement().execute("CREATE TABLE prepared(id INT, note VARCHAR(20))");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO prepared VALUES(?, ?)");
            insert.setInt(1, 1);
            insert.setNull(2, Types.VARCHAR, "VARCHAR");
            insert.executeUpdate();
            PreparedStatement query = conn.prepareStatement("SELECT ?, note FROM prepared WHERE id = ?");
            // Before the query runs, getMetaData gives null, while describe() already yields the
            // column names. After executeQuery, getMetaData returns them too.
            assertNull(query.getMetaData());
            assertEquals("NOTE", ((SAPreparedStatement) query).describe().getColumnName(2));
            // BigDecimal.equals compares scale, so the value must come back with scale 3. A result
            // of 12.34 would fail.
            query.setObject(1, new BigDecimal("12.340"), Types.NUMERIC);
            query.setInt(2, 1);
            ResultSet rs = query.executeQuery();
            rs.next();
            assertEquals(new BigDecimal("12.340"), rs.getBigDecimal(1));
            // Row 1's note was bound with setNull, so it reads back as null.
            assertNull(rs.getString(2));
            assertEquals("NOTE", query.getMetaData().getColumnName(2));
        }
    }

    @Test
    void storesTextFromAReader() throws Exception {
        // Holds 7 chars, two of them outside ASCII (U+00E9 and U+20AC), so the round trip checks
        // that they survive. The length passed below is counted in chars.
        String text = "caf\u00e9 \u20ac5";
        try (Connection conn = connect()) {
            conn.createStatement().execute("CREATE TABLE texts(body VARCHAR(20))");
            PreparedStatement insert = conn.prepareStatement("INSERT INTO texts VALUES(?)");
            insert.setCharacterStream(1, new StringReader(text), text.length());
            insert.executeUpdate();
            assertEquals(List.of(text), column(conn.createStatement().executeQuery("SELECT body FROM texts")));
        }
    }

    /**
     * Builds the escape {? = CALL expr}, registers parameter 1 as an output of the given type, and
     * executes. The expression is pasted into the SQL text, so it must be valid SQL.
     */
    static CallableStatement call(Connection conn, String value, int type) throws SQLException {
        CallableStatement call = conn.prepareCall("{? = CALL " + value + "}");
        call.registerOutParameter(1, type);
        call.execute();
        return call;
    }

    @Test
    void readsCallableResults() throws Exception {
        try (Connection conn = connect()) {
            // ABS keeps the scale, so 12.50 must come back with scale 2.
            assertEquals(new BigDecimal("12.50"), call(conn, "ABS(-12.50)", Types.NUMERIC).getBigDecimal(1));
            CallableStatement stamp = conn.prepareCall("{? = CALL TIMESTAMP '2024-05-06 07:08:09.1236'}");
            stamp.registerOutParameter(1, Types.TIMESTAMP, "TIMESTAMP");
            stamp.execute();
            // The 4-digit fraction .1236 comes back as milliseconds rounded, not truncated:
            // truncation would give .123. Timestamp.toString then prints 124000000 nanos as .124.
            assertEquals("2024-05-06 07:08:09.124", stamp.getTimestamp(1, Calendar.getInstance()).toString());
            assertEquals("2024-05-06", call(conn, "DATE '2024-05-06'", Types.DATE).getDate(1, Calendar.getInstance()).toString());
            assertEquals("07:08:09", call(conn, "TIME '07:08:09'", Types.TIME).getTime(1, Calendar.getInstance()).toString());
            // A SQL NULL result gives a null Timestamp rather than an exception.
            assertNull(call(conn, "CAST(NULL AS TIMESTAMP)", Types.TIMESTAMP).getTimestamp(1, Calendar.getInstance()));
        }
    }

    @Test
    void setsTheIsolationLevelOption() throws Exception {
        try (Connection conn = connect()) {
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, conn.getTransactionIsolation());
            // JDBC's READ_COMMITTED is 2 and SERIALIZABLE is 8, yet the option reads 1 and 3, so
            // the driver maps JDBC levels to the server's own numbers before setting the option.
            assertEquals(List.of("1"), column(conn.createStatement().executeQuery("SELECT @ISOLATION_LEVEL")));
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
            assertEquals(List.of("3"), column(conn.createStatement().executeQuery("SELECT @ISOLATION_LEVEL")));
        }
    }

    @Test
    void commitsAndRollsBack() throws Exception {
        try (Connection conn = connect(); Connection other = connect()) {
            Statement stmt = conn.createStatement();
            // The table is created while auto-commit is still on, so the rollback below cannot
            // undo it.
            stmt.execute("CREATE TABLE ledger(id INT)");
            conn.setAutoCommit(false);
            stmt.executeUpdate("INSERT INTO ledger VALUES(1)");
            conn.rollback();
            stmt.executeUpdate("INSERT INTO ledger VALUES(2)");
            conn.commit();
            // The second connection sees only committed data: row 1 was rolled back and row 2
            // committed.
            assertEquals(List.of("2"), column(other.createStatement().executeQuery("SELECT id FROM ledger")));
        }
    }

    @Test
    void runsBatches() throws Exception {
        try (Connection conn = connect()) {
            Statement stmt = conn.createStatement();
            stmt.execute("CREATE TABLE batch(id INT PRIMARY KEY)");
            stmt.addBatch("INSERT INTO batch VALUES(1)");
            stmt.addBatch("INSERT INTO batch VALUES(2)");
            // Each statement in a plain batch inserts one row, giving one count per entry.
            assertArrayEquals(new int[] {1, 1}, stmt.executeBatch());
            PreparedStatement insert = conn.prepareStatement("INSERT INTO batch VALUES(?)");
            for (int id : new int[] {3, 1, 4}) {
                insert.setInt(1, id);
                insert.addBatch();
            }
            // Id 1 repeats a key from the first batch, so the middle entry fails. The counts show
            // that execution goes on past the failure, with EXECUTE_FAILED (-3) in its slot and 1
            // for ids 3 and 4.
            SABatchUpdateException e = assertThrows(SABatchUpdateException.class, insert::executeBatch);
            assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED, 1}, e.getUpdateCounts());
        }
    }

    @Test
    void readsLongValuesAsStreams() throws Exception {
        try (Connection conn = connect(); Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE blobs(id INT, data VARBINARY(10))");
            stmt.execute("INSERT INTO blobs VALUES(1, X'0102030405'), (2, X'')");
            ResultSet rs = stmt.executeQuery("SELECT data FROM blobs ORDER BY id");
            rs.next();
            // The cast exposes length() and seek(), which plain InputStream lacks.
            SAInputStream in = (SAInputStream) rs.getBinaryStream(1);
            assertEquals(5, in.length());
            assertEquals(1, in.read());
            assertEquals(4, in.available());
            byte[] buffer = new byte[10];
            // Asking for 10 bytes when 4 remain returns 4. After that, available() is 0 and read
            // returns -1.
            assertEquals(4, in.read(buffer, 0, 10));
            assertArrayEquals(new byte[] {2, 3, 4, 5}, Arrays.copyOf(buffer, 4));
            assertEquals(0, in.available());
            assertEquals(-1, in.read(buffer, 0, 10));
            // The one-argument seek is absolute: position 1 holds byte 2.
            in.seek(1);
            assertEquals(2, in.read());
            // Whence 1 is relative. After reading byte 2 the position is 2, plus 1 gives 3, which
            // holds 4.
            in.seek(1, 1);
            assertEquals(4, in.read());
            // Whence 2 counts from the end: 5 - 1 = 4, which is the last byte, 5.
            in.seek(-1, 2);
            assertEquals(5, in.read());
            in.seek(0);
            in.close();
            // After close, read gives -1 instead of throwing.
            assertEquals(-1, in.read());
            rs.next();
            // An empty VARBINARY yields a stream that is already at its end.
            assertEquals(-1, rs.getBinaryStream(1).read());
        }
    }
}
