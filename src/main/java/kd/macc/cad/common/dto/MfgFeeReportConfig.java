/*
 * One source configuration of a manufacturing-fee import run: accounting org, period, account
 * book and source bill. Two configurations with the same four values are equal, so the report's
 * set keeps one of them.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * 制造费用引入报告配置
 */
public class MfgFeeReportConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long accountOrgId;

    private final Long periodId;

    private final Long accountBook;

    private final String srcBill;

    public MfgFeeReportConfig(Long accountOrgId, Long periodId, Long accountBook, String srcBill) {
        this.accountOrgId = accountOrgId;
        this.periodId = periodId;
        this.accountBook = accountBook;
        this.srcBill = srcBill;
    }

    public Long getAccountOrgId() {
        return accountOrgId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public Long getAccountBook() {
        return accountBook;
    }

    public String getSrcBill() {
        return srcBill;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MfgFeeReportConfig)) {
            return false;
        }
        MfgFeeReportConfig that = (MfgFeeReportConfig) o;
        return Objects.equals(accountOrgId, that.accountOrgId) && Objects.equals(periodId, that.periodId)
                && Objects.equals(accountBook, that.accountBook) && Objects.equals(srcBill, that.srcBill);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountOrgId, periodId, accountBook, srcBill);
    }
}
