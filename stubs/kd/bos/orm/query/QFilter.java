/*
 * Stand-in for the host platform (kd.bos): a query condition on a property path, evaluated by
 * the stand-in's store. Conditions joined with and/or are taken left to right. Values are
 * compared the way the database would see them: references by id, numbers by value, characters
 * as text, and an unset boolean, number or text as false, 0 or empty.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Value the stand-in's store gives for a field of an entry that has no rows; no condition
     * matches it.
     */
    public static final Object NO_ROW = new Object();

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    /**
     * Every property path this filter and its nested filters read.
     */
    public void collectProperties(Collection<String> out) {
        out.add(property);
        nests.forEach(nest -> nest.collectProperties(out));
    }

    public boolean test(Function<String, Object> fields) {
        boolean result = matches(fields.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(fields) : result || nests.get(i).test(fields);
        }
        return result;
    }

    private boolean matches(Object actual) {
        if (actual == NO_ROW) {
            return false;
        }
        if ("in".equals(cp) || "not in".equals(cp)) {
            return "in".equals(cp) == in(actual);
        }
        int c = compare(actual, value);
        if (c == Integer.MAX_VALUE) {
            return false;
        }
        switch (cp) {
            case "=":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            default:
                throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else {
            values = Collections.singletonList(value);
        }
        for (Object item : values) {
            if (compare(actual, item) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order of actual against expected; Integer.MAX_VALUE when they cannot be compared (an unset
     * date), which no operator counts as a match.
     */
    public static int compare(Object actual, Object expected) {
        Object e = normalize(expected, null);
        Object a = normalize(actual, e);
        if (a == null || e == null) {
            return Integer.MAX_VALUE;
        }
        if (a instanceof BigDecimal && e instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) e);
        }
        if (a instanceof Date && e instanceof Date) {
            return ((Date) a).compareTo((Date) e);
        }
        if (a instanceof Boolean && e instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) e);
        }
        return a.toString().compareTo(e.toString());
    }

    private static Object normalize(Object value, Object like) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Character) {
            value = value.toString();
        }
        if (like instanceof Boolean && !(value instanceof Boolean)) {
            return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        }
        if (like instanceof String && value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value == null) {
            return like instanceof BigDecimal ? BigDecimal.ZERO : like instanceof String ? "" : null;
        }
        if (value instanceof Number || (like instanceof BigDecimal && value.toString().matches("-?\\d+(\\.\\d+)?"))) {
            return new BigDecimal(value.toString());
        }
        return value;
    }
}
