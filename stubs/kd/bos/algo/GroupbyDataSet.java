/*
 * Stand-in for the host platform (kd.bos): rows grouped on fields, with aggregates.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class GroupbyDataSet {

    private final List<Map<String, Object>> rows;

    private final String[] fields;

    private final List<String> maxFields = new ArrayList<>();

    GroupbyDataSet(List<Map<String, Object>> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    public GroupbyDataSet max(String field) {
        maxFields.add(field);
        return this;
    }

    /**
     * One row per distinct value of the group fields, holding those fields and the aggregates.
     */
    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : fields) {
                key.add(row.get(field));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    values.put(fields[i], k.get(i));
                }
                return values;
            });
            for (String field : maxFields) {
                Object value = row.get(field);
                Object max = group.get(field);
                if (value != null && (max == null || QFilter.compare(value, max) > 0)) {
                    group.put(field, value);
                }
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
