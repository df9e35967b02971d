/*
 * Stand-in for the host platform (kd.bos): creates and loads business objects from the
 * stand-in's store. Loaded objects are copies; a field list keeps only those properties.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.EntityStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        DynamicObject stored = EntityStore.get(type.getName(), pk);
        return stored == null ? null : stored.copy(null);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingleFromCache(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] found = load(entityName, fields, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> loaded = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = loadSingle(pk, type);
            if (obj != null) {
                loaded.add(obj);
            }
        }
        return loaded.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters) {
        return load(entityName, fields, filters, null);
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters, String orderBy) {
        Set<String> keep = new HashSet<>();
        for (String field : fields.split(",")) {
            keep.add(field.trim().split("\\.")[0]);
        }
        return EntityStore.find(entityName, filters, orderBy).stream().map(obj -> obj.copy(keep))
                .toArray(DynamicObject[]::new);
    }

    /**
     * Replaces references that hold only an id by the stored object, for the properties the type
     * has seen referring to an entity.
     */
    public static void loadRefence(DynamicObject[] objs, DynamicObjectType type) {
        for (DynamicObject obj : objs) {
            for (IDataEntityProperty property : type.getProperties()) {
                String entity = type.getRefEntity(property.getName());
                Object value = obj.get(property.getName());
                if (entity != null && value != null && !(value instanceof DynamicObject)) {
                    DynamicObject ref = EntityStore.get(entity, value);
                    if (ref != null) {
                        obj.set(property.getName(), ref);
                    }
                }
            }
        }
    }
}
