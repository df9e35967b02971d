/*
 * Stand-in for the host platform (kd.bos): collection checks of the ORM.
 */
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
