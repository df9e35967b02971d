/*
 * Stand-in for the host platform (kd.bos): saves objects to the stand-in's store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            EntityStore.save(obj);
        }
        return objs;
    }

    public static Object[] save(DynamicObjectType type, DynamicObject[] objs) {
        return save(objs);
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
