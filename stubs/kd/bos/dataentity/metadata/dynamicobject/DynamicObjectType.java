/*
 * Stand-in for the host platform (kd.bos): the type of a data object. Beside the few references
 * declared below, it learns its property names, which of them refer to another entity and which
 * are entries, from the values set.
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

    /**
     * Reference properties that the host's designed metadata declares, by type name.
     */
    private static final Map<String, Map<String, String>> DESIGNED_REFS = Map.of("cad_productintogroup.entryentity",
            Map.of("material", "bd_material", "matversion", "bd_materialversion", "auxpty", "bd_auxproperty"));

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
     * Entity that the designed metadata declares for the property, or that the property was seen
     * referring to, or null.
     */
    public synchronized String getRefEntity(String property) {
        return DESIGNED_REFS.getOrDefault(name, Map.of()).getOrDefault(property, refEntities.get(property));
    }

    public synchronized boolean hasEntry(String entry) {
        return entryTypes.containsKey(entry);
    }

    public synchronized DynamicObjectType getEntryType(String entry) {
        return entryTypes.computeIfAbsent(entry, e -> new DynamicObjectType(name + "." + e));
    }
}
