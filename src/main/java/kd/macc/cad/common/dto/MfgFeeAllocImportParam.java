/*
 * A serializable bean that carries an accounting org, a cost account, a period, an app number, a
 * list of manufacturing orgs and a set of cost center ids from one caller to another. It also
 * holds two flags, which default to factory disabled and merge enabled. Apart from toString, the
 * members are plain getters and setters with no checks, so any field other than the flags and the
 * cost center set stays null until it is set.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MfgFeeAllocImportParam implements Serializable {


    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 核算组织
     */
    private Long org;

    /**
     * 成本账簿
     */
    private Long costaccount;


    /**
     * 是否工厂
     */
    private boolean isEnableFactory = false;

    /**
     * 是否合并工单
     */
    private boolean isMergeBill = true;

    /**
     * 制造中心
     */
    private List<Long> manuorg;

    /**
     * 会计期间
     */
    private Long period;
    /**
     * 应用模块
     */
    private String appnum;

    /**
     * Returns the live set. It starts empty rather than null, so callers can add ids to it
     * directly.
     */
    public Set<Long> getCostCenterIds() {
        return costCenterIds;
    }

    /**
     * Replaces the set without copying it. Passing null is accepted and stored as is.
     */
    public void setCostCenterIds(Set<Long> costCenterIds) {
        this.costCenterIds = costCenterIds;
    }

    /**
     * 限定成本中心
     */

    private Set<Long> costCenterIds = new HashSet<>();


    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getCostaccount() {
        return costaccount;
    }

    public void setCostaccount(Long costaccount) {
        this.costaccount = costaccount;
    }

    /**
     * The accessors of the two flags use the isX/setX bean form, so the bean property names are
     * enableFactory and mergeBill.
     */
    public boolean isEnableFactory() {
        return isEnableFactory;
    }

    public void setEnableFactory(boolean isEnableFactory) {
        this.isEnableFactory = isEnableFactory;
    }

    public boolean isMergeBill() {
        return isMergeBill;
    }

    public void setMergeBill(boolean isMergeBill) {
        this.isMergeBill = isMergeBill;
    }

    /**
     * Unlike costCenterIds, this list has no default and stays null until it is set.
     */
    public List<Long> getManuorg() {
        return manuorg;
    }

    public void setManuorg(List<Long> manuorg) {
        this.manuorg = manuorg;
    }

    public Long getPeriod() {
        return period;
    }

    public void setPeriod(Long period) {
        this.period = period;
    }

    public String getAppnum() {
        return appnum;
    }

    public void setAppnum(String appnum) {
        this.appnum = appnum;
    }

    /**
     * The text lists every field except appnum.
     */
    @Override
    public String toString() {
        return "MfgFeeAllocImportParam{" +
                "org=" + org +
                ", isMergeBill=" + isMergeBill +
                ", costaccount=" + costaccount +
                ", isEnableFactory=" + isEnableFactory +
                ", manuorg=" + manuorg +
                ", period=" + period +
                ", costCenterIds=" + costCenterIds +
                '}';
    }


}
