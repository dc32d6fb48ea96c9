package util;

/* A cast to a class that is never built: null passes, anything else throws ClassCastException. */
public final class AbsentClass {
    public static void cast(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }
}
