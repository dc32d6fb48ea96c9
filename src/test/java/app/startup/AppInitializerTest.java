/*
 * Exercises AppInitializer's discovery of androidx startup components from metadata. discover
 * builds a Bundle from name-value pairs and passes it to discoverComponents. A, C and D extend B,
 * which records its simple name when created and looks up its single dependency in deps. The tests
 * expect dependencies to be created before dependents and each only once, and entries not marked
 * androidx.startup or not initializers to be skipped. An unknown marked class or a dependency
 * cycle must fail with StartupException.
 */
package app.startup;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    /**
     * Static and shared by every test in the class; the exact-list assertion assumes nothing was
     * appended before it.
     */
    static final List<String> created = new ArrayList<>();
    /**
     * Map.of pairs keys with values: A needs B, C needs D and D needs C, the cycle the second test
     * expects.
     */
    static final Map<Class<?>, Class<? extends Initializer<?>>> deps = Map.of(A.class, B.class, C.class, D.class, D.class, C.class);

    public static class B implements Initializer<String> {
        public String create(Context c) {
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        public List<Class<? extends Initializer<?>>> dependencies() {
            // getClass gives the runtime subclass, so one lookup in deps serves A, B, C and D; B
            // has no entry and gets an empty list.
            Class<? extends Initializer<?>> d = deps.get(getClass());
            return d == null ? List.of() : List.of(d);
        }
    }

    public static class A extends B {}

    public static class C extends B {}

    public static class D extends B {}

    static AppInitializer discover(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        AppInitializer ai = new AppInitializer(RuntimeEnvironment.getApplication());
        ai.discoverComponents(b);
        return ai;
    }

    @Test
    public void createsDependenciesFirstAndEachOnce() {
        AppInitializer ai = discover(A.class.getName(), "androidx.startup", B.class.getName(), "androidx.startup",
                "java.lang.String", "androidx.startup", "no.such.Name", "other");
        // B is created first as A's dependency, and listing B itself does not create it again;
        // String and the other entries are skipped.
        assertEquals(List.of("B", "A"), created);
        assertEquals("A", ai.initializedComponents.get(A.class));
    }

    @Test
    public void unknownClassAndCycleFail() {
        StartupException e = assertThrows(StartupException.class, () -> discover("no.such.Name", "androidx.startup"));
        assertTrue(e.getCause() instanceof ClassNotFoundException);
        e = assertThrows(StartupException.class, () -> discover(C.class.getName(), "androidx.startup"));
        // The IllegalStateException sits two causes deep and is compared by toString, since
        // exceptions have no value equality.
        assertEquals(new IllegalStateException("Cannot initialize " + C.class.getName() + ". Cycle detected.").toString(),
                e.getCause().getCause().toString());
    }
}
