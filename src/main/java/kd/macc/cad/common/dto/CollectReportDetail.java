/*
 * One step of a collection report. A step starts in PROCESSING; tips are appended line by line
 * with their tags, an error marks the step FAIL and keeps the exception text, and
 * transfer2Dynamic writes all of it into a step row at the position it is given.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.macc.cad.common.enums.CollectStatus;
import kd.macc.cad.common.utils.CadEmptyUtils;

/**
 * 收集报告明细（步骤）
 */
public class CollectReportDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String step;

    private CollectStatus status = CollectStatus.PROCESSING;

    private final StringBuilder tips = new StringBuilder();

    private final Set<String> tipTags = new LinkedHashSet<>();

    private String checkDesc;

    private String errorInfo;

    public CollectReportDetail(String step) {
        this.step = step;
    }

    public void logTip(String tip, String tipTag) {
        if (!CadEmptyUtils.isEmpty(tip)) {
            if (tips.length() > 0) {
                tips.append("\r\n");
            }
            tips.append(tip);
        }
        if (!CadEmptyUtils.isEmpty(tipTag)) {
            tipTags.add(tipTag);
        }
    }

    public void logError(Throwable e, String errorMsg) {
        this.status = CollectStatus.FAIL;
        logTip(errorMsg, null);
        if (e != null) {
            this.errorInfo = e.toString();
        }
    }

    public void statusChange(CollectStatus collectStatus, String tip) {
        this.status = collectStatus;
        logTip(tip, null);
    }

    public void logCheckDesc(String checkDesc) {
        this.checkDesc = checkDesc;
    }

    public void transfer2Dynamic(DynamicObject dynamicObject, int seq) {
        dynamicObject.set("seq", seq);
        dynamicObject.set("step", step);
        dynamicObject.set("status", status.getValue());
        dynamicObject.set("tip", tips.toString());
        dynamicObject.set("tiptag", String.join(",", tipTags));
        dynamicObject.set("checkdesc", checkDesc);
        dynamicObject.set("errorinfo", errorInfo);
    }
}
