/*
 * Collects the outcome of an operation as a success flag plus keyed tip maps, and shows one of
 * those tips on a form view. Callers record outcomes through the notification setters, which also
 * set isSuccess, and then call showNotificationSample. For long error text, that method can use
 * the errorInfo set as rows of a detail box. The report id, success count, submit tip and audit
 * tip are only stored and returned.
 */
package kd.macc.cad.common.output;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.macc.cad.common.utils.CadEmptyUtils;
import kd.macc.cad.common.utils.MessgeBoxUtils;

/**
 * 返回执行结果
 */
public class ExecuteResult implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * ***************成功/错误提示信息类型************************
     * 错误信息KEY
     */
    public static final String ErrorCons = "Error";
    /**
     * ErrorCons, SuccessCons and FalseCons are the map keys that showNotificationSample tests to
     * pick a display style; Error and False tips share falseInfo.
     */
    public static final String SuccessCons = "Success";
    public static final String FalseCons = "False";
    /**
     * ***************成功/错误提示信息******************
     */
    private boolean isSuccess = true;
    /**
     * Both maps are created empty in the constructor, so the notification setters can put into
     * them directly unless a setter has replaced a map with null.
     */
    private Map<String, String> successInfo;
    private Map<String, String> falseInfo;
    private long reportId = 0L;
    /**
     * Detail lines for long errors; starts null and is read only when the Error tip contains a
     * CRLF or is longer than 50 characters.
     */
    private Set<String> errorInfo;

    public Set<String> getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(Set<String> errorInfo) {
        this.errorInfo = errorInfo;
    }

    //操作成功的数量
    private int successQty = 0;
    private String submitTip = "";
    private String aduitTip = "";

    public int getSuccessQty() {
        return successQty;
    }

    public void setSuccessQty(int successQty) {
        this.successQty = successQty;
    }


    public ExecuteResult() {
        this.falseInfo = new HashMap<>();
        this.successInfo = new HashMap<>();
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public Map<String, String> getSuccessInfo() {
        return successInfo;
    }

    public void setSuccessInfo(Map<String, String> successInfo) {
        this.successInfo = successInfo;
    }

    public Map<String, String> getFalseInfo() {
        return falseInfo;
    }

    public void setFalseInfo(Map<String, String> falseInfo) {
        this.falseInfo = falseInfo;
    }

    /**
     * Each call overwrites the previous Error tip, because the map holds one value per key, and
     * marks the result failed.
     */
    public void setErrorNotification(String tip) {
        this.isSuccess = false;
        this.falseInfo.put(ErrorCons, tip);
    }

    public void setFalseNotification(String tip) {
        this.isSuccess = false;
        this.falseInfo.put(FalseCons, tip);
    }

    /**
     * Sets the result back to success without clearing falseInfo, so earlier failure tips stay
     * stored but are no longer displayed.
     */
    public void setSuccessNotificatio(String tip) {
        this.isSuccess = true;
        this.successInfo.put(SuccessCons, tip);
    }

    /**
     * 简单形式
     *
     * @param view
     */
    public void showNotificationSample(IFormView view) {
        // A fresh instance counts as successful and has no tips, so it displays nothing.
        if (isSuccess()) {
            if (successInfo.size() == 0) {
                return;
            }
            // Only the first entry is shown, as a success notification lasting 3000 ms.
            Map.Entry<String, String> info = successInfo.entrySet().iterator().next();
            view.showSuccessNotification(info.getValue(), 3000);
        } else {
            if (falseInfo.size() == 0) {
                return;
            }
            // When both Error and False tips are present, the one shown depends on HashMap
            // iteration order.
            Map.Entry<String, String> info = falseInfo.entrySet().iterator().next();
            if (ErrorCons.equals(info.getKey())) {

                // Example: a 60-character error with no line break takes this branch and falls
                // back to a plain message when errorInfo is empty, while a 30-character one goes
                // to the error notification.
                if (info.getValue().contains("\r\n") || info.getValue().length() > 50) {

                    Set<String> errorInfo = getErrorInfo();
                    List<String[]> errorList = Lists.newArrayList();
                    if (!CadEmptyUtils.isEmpty(errorInfo)) {

                        //引入
                        String operateName = ResManager.loadKDString("引入", "ExecuteResult_0", "macc-cad-common");
                        // Each detail line becomes one row holding the operation name, the literal
                        // Error and the line text.
                        errorInfo.forEach(s -> errorList.add(new String[]{operateName, "Error", s}));
                        MessgeBoxUtils.showDetailsMessageBox(view, operateName, ResManager.loadKDString("引入失败", "ExecuteResult_1", "macc-cad-common"), errorList);
                    } else {
                        view.showMessage(info.getValue());
                    }

                } else {
                    view.showErrorNotification(info.getValue());
                }
            } else if (FalseCons.equals(info.getKey())) {
                // Non-error failures use a message box only when the text contains a CRLF; length
                // plays no part here.
                if (info.getValue().contains("\r\n")) {
                    view.showMessage(info.getValue());
                } else {
                    view.showTipNotification(info.getValue());
                }
            }
        }
    }

    public String getSubmitTip() {
        return submitTip;
    }

    public void setSubmitTip(String submitTip) {
        this.submitTip = submitTip;
    }

    public String getAduitTip() {
        return aduitTip;
    }

    public void setAduitTip(String aduitTip) {
        this.aduitTip = aduitTip;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }
}
