/*
 * State of a progress bar: what is being done, steps complete out of total, the unit of a step
 * and the elapsed time.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;

/**
 * 进度参数
 */
public class ProgressParamDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String opContent;

    private Integer complete = 0;

    private Integer total = 0;

    private String unit;

    private int durationTimes;

    public String getOpContent() {
        return opContent;
    }

    public void setOpContent(String opContent) {
        this.opContent = opContent;
    }

    public Integer getComplete() {
        return complete;
    }

    public void setComplete(Integer complete) {
        this.complete = complete;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDurationTimes(int durationTimes) {
        this.durationTimes = durationTimes;
    }
}
