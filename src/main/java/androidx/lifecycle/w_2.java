package androidx.lifecycle;

/* R8 outline holder the decompiled files call: a cast to a never-built class, and a string concatenation. */
public final class w_2 {
    public static void o(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    public static String f(String a, String b) {
        return a + b;
    }
}
