/*
 * Copies one business object's values into another, entry rows included, leaving out the ids so
 * the copy is saved as a new record.
 */
package kd.macc.cad.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 实体工具
 */
public class EntityUtil {

    public static void copyPropertiesWithOutId(DynamicObject target, DynamicObject source) {
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = source.get(name);
            if ("id".equals(name)) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copyPropertiesWithOutId(targetRows.addNew(), row);
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
