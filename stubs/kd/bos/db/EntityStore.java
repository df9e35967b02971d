/*
 * Stand-in for the host platform (kd.bos): the in-memory store behind the stand-in's service
 * helpers. Objects are kept per entity name and id; saving assigns missing ids (entry rows
 * included) and keeps a copy, loading hands out copies. Queries evaluate QFilters on property
 * paths; a path into an entry is read row by row, so a query returns one row per entry row and
 * an object matches when one of its entry rows does. A condition on a field of an entry without
 * rows matches nothing, as on the host's join.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private EntityStore() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /**
     * Empties every table.
     */
    public static synchronized void clear() {
        TABLES.clear();
    }

    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDynamicObjectType().getName()).put(key(obj.getPkValue()), obj.copy(null));
        return obj.getPkValue();
    }

    private static void assignIds(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || "0".equals(pk.toString())) {
            obj.set("id", nextId());
        }
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
            Object value = obj.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(EntityStore::assignIds);
            }
        }
    }

    /**
     * The stored object itself, or null.
     */
    public static synchronized DynamicObject get(String entity, Object pk) {
        return pk == null ? null : table(entity).get(key(pk));
    }

    /**
     * Stored objects of the entity that match all filters, in the order asked for.
     */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        Set<String> paths = paths(null, filters);
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            for (Map<String, DynamicObject> ctx : contexts(obj, paths)) {
                if (matches(obj, ctx, filters)) {
                    found.add(obj);
                    break;
                }
            }
        }
        found.sort(order(orderBy, obj -> path -> resolve(obj, new HashMap<>(), path)));
        return found;
    }

    /**
     * Query rows: field path (or its alias) to value, references given by id.
     */
    public static synchronized List<Map<String, Object>> rows(String entity, String fields, QFilter[] filters,
            String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            columns.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
        }
        List<String> fieldPaths = new ArrayList<>();
        columns.forEach(column -> fieldPaths.add(column[0]));
        Set<String> paths = paths(fieldPaths, filters);
        List<Object[]> matched = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            for (Map<String, DynamicObject> ctx : contexts(obj, paths)) {
                if (matches(obj, ctx, filters)) {
                    matched.add(new Object[]{obj, ctx});
                }
            }
        }
        matched.sort(order(orderBy, m -> path -> resolve((DynamicObject) m[0], ctx(m), path)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] m : matched) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String[] column : columns) {
                Object value = resolve((DynamicObject) m[0], ctx(m), column[0]);
                row.put(column[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters, null);
        found.forEach(obj -> table(entity).remove(key(obj.getPkValue())));
        return found.size();
    }

    /**
     * Sets the values on the stored objects of the table with these ids; returns how many.
     */
    public static synchronized int update(String tableName, Map<String, Object> values, Collection<Long> ids) {
        int count = 0;
        for (Map.Entry<String, Map<Object, DynamicObject>> table : TABLES.entrySet()) {
            if (!("t_" + table.getKey()).equalsIgnoreCase(tableName)) {
                continue;
            }
            for (Long id : ids) {
                DynamicObject obj = table.getValue().get(id);
                if (obj != null) {
                    values.forEach(obj::set);
                    count++;
                }
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> ctx(Object[] matched) {
        return (Map<String, DynamicObject>) matched[1];
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number || pk.toString().matches("-?\\d+") ? Long.valueOf(pk.toString()) : pk;
    }

    private static Set<String> paths(List<String> fields, QFilter[] filters) {
        Set<String> paths = new LinkedHashSet<>();
        if (fields != null) {
            paths.addAll(fields);
        }
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.collectProperties(paths);
                }
            }
        }
        return paths;
    }

    /**
     * One context per combination of rows of the entries that the paths reach into; an empty
     * entry gives one context without a row.
     */
    private static List<Map<String, DynamicObject>> contexts(DynamicObject obj, Set<String> paths) {
        List<Map<String, DynamicObject>> contexts = new ArrayList<>();
        contexts.add(new HashMap<>());
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            String first = path.split("\\.")[0];
            if (path.contains(".") && obj.getDynamicObjectType().hasEntry(first)) {
                entries.add(first);
            }
        }
        for (String entry : entries) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            Object rows = obj.get(entry);
            for (Map<String, DynamicObject> ctx : contexts) {
                List<DynamicObject> each = rows == null ? new ArrayList<>() : new ArrayList<>((DynamicObjectCollection) rows);
                if (each.isEmpty()) {
                    each.add(null);
                }
                for (DynamicObject row : each) {
                    Map<String, DynamicObject> ctxRow = new HashMap<>(ctx);
                    ctxRow.put(entry, row);
                    next.add(ctxRow);
                }
            }
            contexts = next;
        }
        return contexts;
    }

    private static Object resolve(DynamicObject obj, Map<String, DynamicObject> ctx, String path) {
        int dot = path.indexOf('.');
        String first = dot < 0 ? path : path.substring(0, dot);
        if (ctx.containsKey(first)) {
            DynamicObject row = ctx.get(first);
            return row == null || dot < 0 ? row : row.get(path.substring(dot + 1));
        }
        return obj.get(path);
    }

    /**
     * Whether the path reads a field of an entry that has no rows on this object.
     */
    private static boolean noRow(Map<String, DynamicObject> ctx, String path) {
        String first = path.split("\\.")[0];
        return ctx.containsKey(first) && ctx.get(first) == null;
    }

    private static boolean matches(DynamicObject obj, Map<String, DynamicObject> ctx, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> noRow(ctx, path) ? QFilter.NO_ROW : resolve(obj, ctx, path))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Comparator for an order clause such as "synctime DESC, number"; unset values go last.
     */
    private static <T> Comparator<T> order(String orderBy,
            java.util.function.Function<T, java.util.function.Function<String, Object>> fields) {
        Comparator<T> comparator = (a, b) -> 0;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return comparator;
        }
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            comparator = comparator.thenComparing((a, b) -> {
                Object x = fields.apply(a).apply(words[0]);
                Object y = fields.apply(b).apply(words[0]);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                int c = QFilter.compare(x, y);
                return desc ? -c : c;
            });
        }
        return comparator;
    }
}
