/*
 * Stand-in for the host platform (kd.bos): a data object whose properties are kept by name.
 * Dotted names walk through referenced objects ("material.masterid.number"); "x.id" and "x_id"
 * also read a reference that holds only its id. Entry collections are created on first use.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            // a reference kept as its bare id still answers ".id"
            return head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && !values.containsKey(name)) {
            // "x_id" sets the id of reference x; an object already holding that id is kept
            String ref = name.substring(0, name.length() - 3);
            Object old = values.get(ref);
            if (!(old instanceof DynamicObject && Objects.equals(((DynamicObject) old).getPkValue(), value))) {
                put(ref, value);
            }
            return;
        }
        put(name, value);
    }

    private void put(String name, Object value) {
        type.addProperty(name, value);
        values.put(name, value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            value = new DynamicObjectCollection(type.getEntryType(name));
            put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    /**
     * Copy used by the stand-in's store: entry rows are copied, referenced objects are shared.
     * With keep set, only those top-level properties (and the id) are taken.
     */
    public DynamicObject copy(Set<String> keep) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (keep != null && !keep.contains(entry.getKey()) && !"id".equals(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(entry.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy(null));
                }
            } else {
                copy.values.put(entry.getKey(), value);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
