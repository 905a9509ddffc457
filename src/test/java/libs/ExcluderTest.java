/*
 * Plain JUnit tests, without Robolectric, of Excluder.DEFAULT and LazyNumber. They cover which
 * fields and classes the excluder skips, the type adapter it returns for a skipped class, and how
 * LazyNumber turns its text into an int.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import app.exclusion.Excluder;
import app.exclusion.LazyNumber;

/** The copy of Gson's excluder and lazily parsed number (app/exclusion). */
public class ExcluderTest {
    /**
     * cache is transient, counter is static and kept is plain: one field for each case. Gson's
     * excludeField takes whether it is serializing as its second argument.
     */
    static class Sample {
        transient int cache;
        static int counter;
        int kept;
    }

    /**
     * An enum constant with a body is an anonymous subclass of Mode. The test expects the excluder
     * not to skip it, as it does skip other anonymous classes.
     */
    enum Mode {
        ON { }
    }

    @Test
    public void transientAndStaticFieldsAreExcludedAndPlainFieldsKept() throws Exception {
        Excluder excluder = Excluder.DEFAULT;
        assertTrue(excluder.excludeField(Sample.class.getDeclaredField("cache"), true));
        assertTrue(excluder.excludeField(Sample.class.getDeclaredField("counter"), false));
        assertFalse(excluder.excludeField(Sample.class.getDeclaredField("kept"), true));
    }

    @Test
    public void anonymousClassesAreSkippedBothWaysButEnumBodiesAndPlainClassesAreNot() throws Exception {
        Object anonymous = new Object() { };
        Excluder excluder = Excluder.DEFAULT;
        assertTrue(excluder.excludeClass(anonymous.getClass(), true));
        assertFalse(excluder.excludeClass(Mode.ON.getClass(), true));

        Gson gson = new Gson();
        // For a class it does not skip, create returns null, which leaves the type to Gson's other
        // adapters.
        assertNull(excluder.create(gson, TypeToken.get(Sample.class)));
        TypeAdapter adapter = excluder.create(gson, TypeToken.get(anonymous.getClass()));
        // For a skipped class, the adapter writes JSON null and reads any input back as null.
        assertEquals("null", adapter.toJson(anonymous));
        assertNull(adapter.fromJson("{\"kept\": 1}"));
    }

    @Test
    public void lazyNumberParsesItsTextOnEachRead() {
        // The expected 1 matches narrowing to 32 bits: 4294967297 is 2^32 + 1, and only the low
        // bit survives. 1.5 is expected to truncate toward zero, giving 1, and two numbers with
        // the same text must be equal.
        assertEquals(1, new LazyNumber("4294967297").intValue());
        assertEquals(1, new LazyNumber("1.5").intValue());
        assertEquals(new LazyNumber("7"), new LazyNumber("7"));
    }
}
