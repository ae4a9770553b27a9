/*
 * Checks two ASAUtils helpers: Java serialization to and from a byte array, and a text description
 * of a class found by name. The description has a declaration line, followed by fields,
 * constructors and methods under comment headers.
 */
package sybase.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ASAUtilsTest {
    /**
     * Has exactly one field, one constructor and one method, so every expected description line is
     * known. The bodies are empty because only signatures are described.
     */
    public static class Sample {
        protected int count;

        public Sample(String name) {
        }

        public void f(int n, String[] names) throws IOException {
        }
    }

    @Test
    void serializesAndRestoresAnObject() throws Exception {
        Map<String, Integer> map = new HashMap<>(Map.of("a", 1, "b", 2));
        assertEquals(map, ASAUtils.fromByteArray(ASAUtils.toByteArray(map)));
        // A plain Object is not Serializable. Five arbitrary bytes lack the serialization stream
        // header. Each case fails with the standard exception.
        assertThrows(NotSerializableException.class, () -> ASAUtils.toByteArray(new Object()));
        assertThrows(StreamCorruptedException.class, () -> ASAUtils.fromByteArray(new byte[] {1, 2, 3, 4, 5}));
    }

    @Test
    void describesAClassByName() throws Exception {
        String description = ASAUtils.retrieveClassDescription(Sample.class.getName());
        List<String> lines = description.lines().toList();
        // Nested classes appear with their $ binary name, and the superclass is written out even
        // when it is Object.
        assertEquals("public static class sybase.sql.ASAUtilsTest$Sample extends java.lang.Object", lines.get(0));
        // containsAll ignores order, and the full description is passed as the failure message.
        assertTrue(lines.containsAll(List.of("{", "    //Properties", "    protected int count;",
                "    //Constructors", "    public sybase.sql.ASAUtilsTest$Sample(java.lang.String);",
                "    //Methods", "    public void f(int, java.lang.String[]) throws java.io.IOException;", "}")), description);
        assertEquals("public abstract interface java.lang.Runnable",
                ASAUtils.retrieveClassDescription("java.lang.Runnable").lines().findFirst().get());
        // An unknown name throws rather than returning null or an empty description.
        assertThrows(ClassNotFoundException.class, () -> ASAUtils.retrieveClassDescription("no.such.Type"));
    }
}
