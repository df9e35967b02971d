/*
 * Stand-in for the host platform (kd.bos): options of an entity operation (none are kept).
 */
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
