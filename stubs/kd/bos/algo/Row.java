// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.algo;

import java.util.Map;

/** Stand-in for the platform's data-set row; column names in any case. */
public class Row {
    final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : ((Number) value).intValue();
    }
}
