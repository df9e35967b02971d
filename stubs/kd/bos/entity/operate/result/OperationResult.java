/*
 * Stand-in for the host platform (kd.bos): the outcome of an entity operation.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    private final List<Object> successPkIds = new ArrayList<>();

    public OperationResult(boolean success, List<Object> successPkIds) {
        this.success = success;
        this.successPkIds.addAll(successPkIds);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void mergeOperateResult(OperationResult other) {
        success = success && other.isSuccess();
        successPkIds.addAll(other.getSuccessPkIds());
    }
}
