// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.dataentity.utils;

/** Stand-in for the platform's string helper. */
public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
