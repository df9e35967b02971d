/*
 * Stand-in for the host platform (kd.bos): exclusive locks on an entity's data for an operation,
 * held in this process until released.
 */
package kd.bos.form.operate;

import java.util.HashSet;
import java.util.Set;

public class MutexHelper {

    private static final Set<String> LOCKS = new HashSet<>();

    private static String key(String entityName, String operationKey, Object id) {
        return entityName + "|" + operationKey + "|" + id;
    }

    /**
     * Whether the data can be entered now: no lock is held on it for the operation.
     */
    public static synchronized boolean enableReentrant(String entityName, Object id, String operationKey) {
        return !LOCKS.contains(key(entityName, operationKey, id));
    }

    public static synchronized boolean require(String entityName, Object id, String operationKey, boolean strict,
            StringBuilder errMsg) {
        if (!LOCKS.add(key(entityName, operationKey, id))) {
            errMsg.append(entityName).append(' ').append(id).append(" is locked for ").append(operationKey);
            return false;
        }
        return true;
    }

    public static synchronized boolean release(String entityName, String operationKey, String id) {
        return LOCKS.remove(key(entityName, operationKey, id));
    }
}
