/*
 * Stand-in for the host platform (kd.bos): basedata control. The stand-in keeps no control
 * settings, so every entity and org gets the default strategy code "5".
 */
package kd.bos.servicehelper.basedata;

public class BaseDataServiceHelper {

    public static String getBdCtrlStrgy(String entityName, String orgId) {
        return "5";
    }
}
