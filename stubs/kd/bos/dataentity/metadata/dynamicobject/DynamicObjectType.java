/*
 * Stand-in for the host platform (kd.bos): the type of a data object. It has no designed schema:
 * it learns its property names, and which of them refer to another entity, from the values set.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final Set<String> properties = new LinkedHashSet<>();

    private final Map<String, String> refEntities = new HashMap<>();

    private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<IDataEntityProperty> getProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        for (String property : properties) {
            list.add(() -> property);
        }
        return list;
    }

    public synchronized void addProperty(String property, Object value) {
        properties.add(property);
        if (value instanceof DynamicObject) {
            refEntities.put(property, ((DynamicObject) value).getDynamicObjectType().getName());
        }
    }

    /**
     * Entity that the property was seen referring to, or null.
     */
    public synchronized String getRefEntity(String property) {
        return refEntities.get(property);
    }

    public synchronized DynamicObjectType getEntryType(String entry) {
        return entryTypes.computeIfAbsent(entry, e -> new DynamicObjectType(name + "." + e));
    }
}
