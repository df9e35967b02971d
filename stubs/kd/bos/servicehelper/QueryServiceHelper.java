/*
 * Stand-in for the host platform (kd.bos): queries on the stand-in's store. Rows hold the asked
 * fields under their path or alias, references as ids.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        return query(entityName, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (Map<String, Object> values : EntityStore.rows(entityName, fields, filters, orderBy)) {
            DynamicObject row = rows.addNew();
            values.forEach(row::set);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : EntityStore.find(entityName, filters, orderBy)) {
            if (top >= 0 && pks.size() >= top) {
                break;
            }
            pks.add(obj.getPkValue());
        }
        return pks;
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters,
            String orderBy) {
        return new DataSet(EntityStore.rows(entityName, fields, filters, orderBy));
    }
}
