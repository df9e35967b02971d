/*
 * The collection settings used for one cost center in a run: its calculation method, range and
 * the source work centers, orgs and admin orgs mapped to it. transfer2Dynamic writes them into a
 * config row, each source list as basedata rows holding the id in fbasedataid.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 收集报告成本中心参数
 */
public class CollectConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long costCenter;

    private List<Long> srcWorkCenters;

    private List<Long> srcOrgs;

    private List<Long> srcAdminOrgs;

    private String colRange;

    private String calMethod;

    public void setCostCenter(Long costCenter) {
        this.costCenter = costCenter;
    }

    public void setSrcWorkCenters(List<Long> srcWorkCenters) {
        this.srcWorkCenters = srcWorkCenters;
    }

    public void setSrcOrgs(List<Long> srcOrgs) {
        this.srcOrgs = srcOrgs;
    }

    public void setSrcAdminOrgs(List<Long> srcAdminOrgs) {
        this.srcAdminOrgs = srcAdminOrgs;
    }

    public void setColRange(String colRange) {
        this.colRange = colRange;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public void transfer2Dynamic(DynamicObject dynamicObject) {
        dynamicObject.set("costcenter", costCenter);
        dynamicObject.set("calmethod", calMethod);
        dynamicObject.set("colrange", colRange);
        addBaseDataRows(dynamicObject.getDynamicObjectCollection("srcworkcenter"), srcWorkCenters);
        addBaseDataRows(dynamicObject.getDynamicObjectCollection("srcorg"), srcOrgs);
        addBaseDataRows(dynamicObject.getDynamicObjectCollection("srcadminorg"), srcAdminOrgs);
    }

    private static void addBaseDataRows(DynamicObjectCollection rows, List<Long> ids) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
    }
}
