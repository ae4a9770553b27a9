/*
 * Stand-in for the database server that hosts the driver: no such server runs here. It supplies
 * every native method of sybase.sql.ASA through a ByteBuddy agent and hands the SQL work on to an
 * in-memory H2 database, which plays the current database.
 */
package standin;

import static net.bytebuddy.matcher.ElementMatchers.isDeclaredBy;
import static net.bytebuddy.matcher.ElementMatchers.isNative;
import static net.bytebuddy.matcher.ElementMatchers.nameStartsWith;
import static net.bytebuddy.matcher.ElementMatchers.named;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.This;
import sybase.sql.ASA.SABatchUpdateException;

public class Server {
    private static final String DRIVER = "sybase.sql.ASA.";
    private static final String DATABASE = "jdbc:h2:mem:current;DB_CLOSE_DELAY=-1";
    /** The server's objects by handle: H2 connections and statements, and long values' bytes. */
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();
    private static boolean s_started;

    /** Supplies the driver's natives, then loads SADriver so that it registers itself. */
    public static synchronized void start() throws ClassNotFoundException {
        if (!s_started) {
            new AgentBuilder.Default().with(AgentBuilder.TypeStrategy.Default.REDEFINE)
                .type(nameStartsWith(DRIVER))
                .transform((builder, type, loader, module, domain) -> builder.method(isNative().and(isDeclaredBy(type)))
                    .intercept(MethodDelegation.withDefaultConfiguration().filter(named("dispatch")).to(Server.class)))
                .installOn(ByteBuddyAgent.install());
            s_started = true;
        }
        Class.forName(DRIVER + "SADriver");
    }

    /** Runs each argument as SQL on the current database and prints its rows or update count. */
    public static void main(String... sql) throws Throwable {
        start();
        try (Connection conn = DriverManager.getConnection("jdbc:default:connection")) {
            for (String text : sql) {
                Statement stmt = conn.createStatement();
                if (!stmt.execute(text)) {
                    System.out.println(stmt.getUpdateCount());
                    continue;
                }
                ResultSet rs = stmt.getResultSet();
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    StringJoiner row = new StringJoiner("\t");
                    for (int i = 1; i <= columns; i++) {
                        row.add(rs.getString(i));
                    }
                    System.out.println(row);
                }
            }
        }
    }

    @RuntimeType
    public static Object dispatch(@Origin Method method, @This(optional = true) Object self, @AllArguments Object[] args) throws Throwable {
        String name = method.getName();
        Class<?>[] types = method.getParameterTypes();
        switch (name) {
        case "getConnection":
            if (self == null) {
                return peer("SAConnection", new org.h2.Driver().connect(DATABASE, new Properties()));
            }
            break;
        case "__init":
            field(self, "m_(conn|stmt)").setInt(self, (Integer) args[0]);
            return null;
        case "__uninit":
            Object peer = OBJECTS.remove(handle(self));
            if (peer != null) {
                ((AutoCloseable) peer).close();
            }
            return null;
        case "privateRead":
            ByteBuffer bytes = stream((Long) args[0]);
            return bytes.hasRemaining() ? bytes.get() & 255 : -1;
        case "privateTrunkRead":
            bytes = stream((Long) args[0]);
            if (!bytes.hasRemaining()) {
                return -1;
            }
            int count = Math.min((Integer) args[3], bytes.remaining());
            bytes.get((byte[]) args[1], (Integer) args[2], count);
            return count;
        case "privateSeek":
            bytes = stream(handle(self));
            int whence = (Integer) args[1];
            bytes.position((Integer) args[0] + (whence == 0 ? 0 : whence == 1 ? bytes.position() : bytes.limit()));
            return null;
        case "privateClose":
            OBJECTS.remove(args[0]);
            return null;
        case "native_setTransactionIsolation":
            name = "setTransactionIsolation";
            break;
        case "describe":
            name = "getMetaData";
            break;
        case "getBigDecimal":
            if (types.length == 2 && (Integer) args[1] == -1) {
                types = new Class<?>[] {int.class};
                args = new Object[] {args[0]};
            }
            break;
        case "setUnicodeStream":
            name = "setString";
            types = new Class<?>[] {int.class, String.class};
            byte[] text = ((InputStream) args[1]).readNBytes((Integer) args[2]);
            args = new Object[] {args[0], new String(text, StandardCharsets.UTF_16BE)};
            break;
        default:
            if (name.startsWith("execute") && args.length > 0 && args[0] instanceof String) {
                args[0] = ((String) args[0]).replaceFirst("(?is)^\\s*SET\\s+TEMPORARY\\s+OPTION\\s+\"(\\w+)\"\\s*=\\s*(\\S.*)", "SET @$1 = $2");
            }
        }
        Object target = OBJECTS.get(handle(self));
        Object result = invoke(target, target.getClass().getMethod(name, types), args);
        if (result instanceof CallableStatement) {
            return peer("SACallableStatement", result);
        } else if (result instanceof PreparedStatement) {
            return peer("SAPreparedStatement", result);
        } else if (result instanceof Statement) {
            return peer("SAStatement", result);
        } else if (result instanceof ResultSet) {
            ResultSet rs = proxy((ResultSet) result);
            if (self instanceof Statement) {
                field(self, "m_lastRSet").set(self, rs);
            }
            return rs;
        }
        return result;
    }

    /** Keeps an H2 object under a new handle and hands it out as the driver class that wraps it. */
    private static Object peer(String cls, Object h2) throws Throwable {
        return make(cls, new Class<?>[] {int.class}, (int) keep(h2));
    }

    private static long keep(Object object) {
        long handle = HANDLES.incrementAndGet();
        OBJECTS.put(handle, object);
        return handle;
    }

    private static Object make(String cls, Class<?>[] types, Object... args) throws Throwable {
        Constructor<?> constructor = Class.forName(DRIVER + cls).getDeclaredConstructor(types);
        constructor.setAccessible(true);
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof BatchUpdateException b) {
                throw new SABatchUpdateException(b.getMessage(), b.getSQLState(), b.getErrorCode(), b.getUpdateCounts());
            }
            throw e.getCause();
        }
    }

    /** Passes every call on, but hands long values out as SAInputStream over their bytes. */
    private static ResultSet proxy(ResultSet rs) {
        return (ResultSet) Proxy.newProxyInstance(Server.class.getClassLoader(), new Class<?>[] {ResultSet.class}, (p, method, args) -> {
            Object value = invoke(rs, method, args);
            if (value == null || !method.getName().matches("get(Binary|Ascii)Stream")) {
                return value;
            }
            byte[] bytes = ((InputStream) value).readAllBytes();
            long handle = bytes.length == 0 ? 0 : keep(ByteBuffer.wrap(bytes));
            return make("SAInputStream", new Class<?>[] {long.class, int.class}, handle, bytes.length);
        });
    }

    private static ByteBuffer stream(long handle) {
        return handle == 0 ? ByteBuffer.allocate(0) : (ByteBuffer) OBJECTS.get(handle);
    }

    /** The handle that the server's __init or the stream's constructor stored in the object. */
    private static long handle(Object self) throws IllegalAccessException {
        return ((Number) field(self, "m_(conn|stmt|strm)").get(self)).longValue();
    }

    private static Field field(Object self, String regex) {
        for (Class<?> c = self.getClass(); ; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().matches(regex)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
    }
}
