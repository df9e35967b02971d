/*
 * Stand-in for the host platform (kd.bos): string checks of the ORM.
 */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
