/*
 * Stand-in for the host platform (kd.bos): localized texts. The stand-in has no language packs
 * and returns the given Chinese text, formatted with the arguments when there are any.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return args == null || args.length == 0 ? description : String.format(description, args);
    }
}
