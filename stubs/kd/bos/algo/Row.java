/*
 * Stand-in for the host platform (kd.bos): one row of a DataSet.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : Long.valueOf(value.toString());
    }
}
