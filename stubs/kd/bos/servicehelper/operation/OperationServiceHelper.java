/*
 * Stand-in for the host platform (kd.bos): runs an entity operation. Only "save" is known: it
 * stores every object and reports their ids. The stand-in has no validation rules, so it fails
 * on no object.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.EntityStore;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objs,
            OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new IllegalArgumentException("operation not supported by the stand-in: " + operationKey);
        }
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : objs) {
            pks.add(EntityStore.save(obj));
        }
        return new OperationResult(true, pks);
    }
}
