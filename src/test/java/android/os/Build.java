package android.os;

/**
 * Test host only. RxJava 1 reads Build.VERSION.SDK_INT through the JVM's system class loader, outside
 * Robolectric's sandbox, where the framework's own Build cannot start (its properties are native). This copy
 * answers there with the SDK the tests run on; inside the sandbox the framework's Build is used.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 35;
    }
}
