/*
 * Stand-in for the host platform (kd.bos): deletes the matching objects from the stand-in's store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.db.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return EntityStore.delete(entityName, filters);
    }
}
