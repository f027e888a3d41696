// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's query condition: a property (a path, in any case) compared with
 * "=" or "in". Values compare by their text, so a Long and its text are equal.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp) && !"in".equalsIgnoreCase(cp)) {
            throw new IllegalArgumentException("unsupported comparison: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** Whether the object meets this condition. */
    public boolean test(DynamicObject obj) {
        String actual = String.valueOf(obj.get(property));
        if ("=".equals(cp)) {
            return actual.equals(String.valueOf(value));
        }
        for (Object each : (Collection<?>) value) {
            if (actual.equals(String.valueOf(each))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the object meets every condition. */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        for (QFilter filter : filters) {
            if (!filter.test(obj)) {
                return false;
            }
        }
        return true;
    }
}
