/*
 * Records one cost collection run as it happens and then turns it into a new cad_colreport
 * business object. logBaseInfo fills in the run header. logReportDetail opens a step, and logTip,
 * logError, logStatusChange and logCheckDesc then write to the latest step. The log*Map methods
 * and the per-method cost center setters record which source work centers, orgs and admin orgs
 * belong to each cost center, and they also fill a reverse index. transfer2Dynamic reads all of
 * this state to build the header, the excluded-type rows, the config rows, the step rows and the
 * diff rows. logError saves that object straight away, so a failed run is persisted as soon as it
 * is logged.
 */
package kd.macc.cad.common.dto;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.enums.CollectObjectEnum;
import kd.macc.cad.common.enums.CollectStatus;
import kd.macc.cad.common.utils.CadEmptyUtils;

/**
 * Mutable and not synchronized. All collections start empty rather than null, so the getters and
 * the loops in transfer2Dynamic can be used before anything is logged.
 */
public class CollectReport implements Serializable {
    private static final long serialVersionUID = -9080567919661804639L;

    /**
     * 收集报告ID
     */
    private Long id;

    /**
     * Returns the live reverse index from a source id (work center, org or admin org) to its cost
     * center. All three kinds of source share this one map, so an id recorded under two cost
     * centers, or by two different log*Map calls, keeps whichever cost center was written last.
     */
    public Map<Long, Long> getSrcCostCenterMap() {
        return srcCostCenterMap;
    }

    /**
     * 核算组织
     */
    private Long org;

    /**
     * 单据状态
     */
    private String billStatus;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 收集时间
     */
    private Date collectDate;

    /**
     * 区间
     */
    private String dateRange;

    /**
     * 时间过滤器
     */
    private QFilter timeQf;

    /**
     * 收集对象
     */
    private CollectObjectEnum collectObjectEnum;

    /**
     * 如果收集过程中出现异常错误，为true
     */
    private boolean error = false;

    /**
     * 应用模块
     */
    private String appNum;

    /**
     * 收集报告明细
     */
    private List<CollectReportDetail> collectReportDetails = Lists.newArrayListWithExpectedSize(8);

    /**
     * 收集报告成本中心参数明细
     */
    private List<CollectConfig> collectConfigDetails = Lists.newArrayListWithExpectedSize(8);

    /**
     * 收集差异
     */
    private List<CollectDiff> collectDiffs = Lists.newArrayListWithExpectedSize(8);

    /**
     * 不收集单据中的事务类型（配置集合）
     */
    private Set<Long> transactionTypes = Sets.newHashSetWithExpectedSize(5);
    /**
     * 不收集单据中的业务类型（配置集合）
     */
    private Set<Long> bizTypeIds = Sets.newHashSetWithExpectedSize(5);
    /**
     * 不收集单据中的存货核算方案（配置集合）
     */
    private Set<Long> invSchemeIds = Sets.newHashSetWithExpectedSize(5);

    /**
     * 本次归集过程用到的配置
     */
    private Map<Long, List<Long>> ccWcMap = Maps.newHashMapWithExpectedSize(8);
    /**
     * Keyed by cost center and filled by logOrgMap and logAdminMap. addConfigEntry reads these
     * lists into each config row, and a cost center with no key gets null for that field.
     */
    private Map<Long, List<Long>> ccOrgMap = Maps.newHashMapWithExpectedSize(8);
    private Map<Long, List<Long>> ccAdminMap = Maps.newHashMapWithExpectedSize(8);

    /**
     * Only the log*Map methods write here. Each one adds source id → cost center pairs.
     */
    private Map<Long, Long> srcCostCenterMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Colrange text per cost center, copied into each config row. The setter replaces the whole
     * map, so it must not be set to null before transfer2Dynamic runs, because addConfigEntry
     * calls get on it.
     */
    private Map<Long, String> ccRangeMap = Maps.newHashMapWithExpectedSize(8);
    /**
     * 重复生产
     */
    private List<Long> reProCostCenters = Lists.newArrayListWithExpectedSize(8);


    /**
     * Returns the live list, so callers can add cost centers directly instead of calling the
     * setter.
     */
    public List<Long> getFpCostCenters() {
        return fpCostCenters;
    }

    public List<Long> getFlCostCenters() {
        return flCostCenters;
    }

    public List<Long> getPzCostCenters() {
        return pzCostCenters;
    }

    /**
     * 分批法
     */
    private List<Long> fpCostCenters = Lists.newArrayListWithExpectedSize(8);

    /**
     * 分类法
     */
    private List<Long> flCostCenters = Lists.newArrayListWithExpectedSize(8);

    /**
     * 品种法
     */
    private List<Long> pzCostCenters = Lists.newArrayListWithExpectedSize(8);

    /**
     * 服务工单
     */
    private List<Long> swCostCenters = Lists.newArrayListWithCapacity(8);

    /**
     * 服务项目
     */
    private List<Long> spCostCenters = Lists.newArrayListWithCapacity(8);

    /**
     * 自定义法
     */
    private List<Long> cuCostCenters = Lists.newArrayListWithExpectedSize(8);

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Date getCollectDate() {
        return collectDate;
    }

    public void setCollectDate(Date collectDate) {
        this.collectDate = collectDate;
    }

    public List<CollectReportDetail> getEntryEntity() {
        return collectReportDetails;
    }

    public List<CollectConfig> getCollectConfigDetails() {
        return collectConfigDetails;
    }

    public List<CollectDiff> getCollectDiffs() {
        return collectDiffs;
    }


    /**
     * Returns the most recently opened step. With no step logged yet, it returns a new detail that
     * is never added to collectReportDetails, so tips or errors written to it do not appear in the
     * saved report.
     */
    public CollectReportDetail getCurrentEntry() {
        List<CollectReportDetail> entryEntity = getEntryEntity();
        if (entryEntity != null && entryEntity.size() > 0) {
            return entryEntity.get(entryEntity.size() - 1);
        } else {
            return new CollectReportDetail(ResManager.loadKDString("未进入处理,报告错误", "CollectReport_0", "macc-cad-common"));
        }
    }

    public String getAppNum() {
        return appNum;
    }

    public void setAppNum(String appNum) {
        this.appNum = appNum;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public QFilter getTimeQf() {
        return timeQf;
    }

    public void setTimeQf(QFilter timeQf) {
        this.timeQf = timeQf;
    }

    public CollectObjectEnum getCollectObjectEnum() {
        return collectObjectEnum;
    }

    public void setCollectObjectEnum(CollectObjectEnum collectObjectEnum) {
        this.collectObjectEnum = collectObjectEnum;
    }

    /**
     * These three getters return the live maps, so callers can also write to them. Direct writes
     * skip the srcCostCenterMap updates that the log*Map methods perform.
     */
    public Map<Long, List<Long>> getCcWcMap() {
        return ccWcMap;
    }

    public Map<Long, List<Long>> getCcOrgMap() {
        return ccOrgMap;
    }

    public Map<Long, List<Long>> getCcAdminMap() {
        return ccAdminMap;
    }

    public Map<Long, String> getCcRangeMap() {

        return ccRangeMap;
    }

    public void setCcRangeMap(Map<Long, String> ccRangeMap) {
        this.ccRangeMap = ccRangeMap;
    }

    public Set<Long> getTransactionTypes() {
        return transactionTypes;
    }

    /**
     * Replaces the set instead of merging into it. transfer2Dynamic iterates this set and the
     * other two exclusion sets, so none of them may be set to null.
     */
    public void setTransactionTypes(Set<Long> transactionTypes) {
        this.transactionTypes = transactionTypes;
    }

    public Set<Long> getBizTypeIds() {
        return bizTypeIds;
    }

    public void setBizTypeIds(Set<Long> bizTypeIds) {
        this.bizTypeIds = bizTypeIds;
    }

    public Set<Long> getInvSchemeIds() {
        return invSchemeIds;
    }

    public void setInvSchemeIds(Set<Long> invSchemeIds) {
        this.invSchemeIds = invSchemeIds;
    }

    public List<Long> getReProCostCenters() {
        return reProCostCenters;
    }

    /**
     * Rebuilds collectConfigDetails from the per-method cost center lists, one CollectConfig row
     * each. The lists are processed in a fixed order (repeat production, batch, variety,
     * classification, service order, service project, custom). Every entry of
     * collectConfigDetails is then written as a new configentry row of the given object.
     */
    private void addConfigEntry(DynamicObject dynamicObject) {
        DynamicObjectCollection configEntry = dynamicObject.getDynamicObjectCollection("configentry");
        this.collectConfigDetails.clear();
        // Sorting happens in place. Because the setters store the caller's list rather than a
        // copy, the caller's list is reordered too. Empty lists are not sorted.
        if (!CadEmptyUtils.isEmpty(this.reProCostCenters)) {
            this.reProCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.fpCostCenters)) {
            this.fpCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.pzCostCenters)) {
            this.pzCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.flCostCenters)) {
            this.flCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.swCostCenters)) {
            this.swCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.spCostCenters)) {
            this.spCostCenters.sort(Long::compareTo);
        }
        if (!CadEmptyUtils.isEmpty(this.cuCostCenters)) {
            this.cuCostCenters.sort(Long::compareTo);
        }

        // All loops share one shape and differ only in the localized calc method label. For
        // example, cost center 101 in fpCostCenters with ccWcMap {101:[5,6]} yields a config with
        // costCenter 101, srcWorkCenters [5,6], null orgs if ccOrgMap has no 101, and the batch
        // method label.
        for (Long costCenter : this.reProCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("工单法", "CollectReport_1", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }

        for (Long costCenter : this.fpCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("分批法", "CollectReport_2", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }

        for (Long costCenter : this.pzCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("品种法", "CollectReport_3", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }
        for (Long costCenter : this.flCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("分类法", "CollectReport_4", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }
        for (Long costCenter : this.swCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("服务工单", "CollectReport_6", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }
        for (Long costCenter : this.spCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("服务项目", "CollectReport_7", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }

        for (Long costCenter : this.cuCostCenters) {
            CollectConfig collectConfig = new CollectConfig();
            collectConfig.setCostCenter(costCenter);
            collectConfig.setSrcWorkCenters(this.ccWcMap.get(costCenter));
            collectConfig.setSrcOrgs(this.ccOrgMap.get(costCenter));
            collectConfig.setSrcAdminOrgs(this.ccAdminMap.get(costCenter));
            collectConfig.setColRange(this.ccRangeMap.get(costCenter));
            collectConfig.setCalMethod(ResManager.loadKDString("自定义", "CollectReport_8", "macc-cad-common"));
            this.collectConfigDetails.add(collectConfig);
        }


        for (CollectConfig collectConfigDetail : this.collectConfigDetails) {
            DynamicObject configRow = configEntry.addNew();
            collectConfigDetail.transfer2Dynamic(configRow);
        }
    }


    /**
     * Builds a fresh cad_colreport object from the current state. The id comes from this.id, which
     * is null unless setId was called.
     */
    public DynamicObject transfer2Dynamic() {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("cad_colreport");
        dynamicObject.set("id", this.getId());
        dynamicObject.set("org", this.org);
        dynamicObject.set("coldate", this.collectDate);
        dynamicObject.set("billstatus", this.getBillStatus());
        dynamicObject.set("billno", this.getBillNo());
        dynamicObject.set("daterange", this.getDateRange());
        dynamicObject.set("error", this.isError());

        // Each excluded id becomes one row in a basedata collection, with the id stored in
        // fbasedataid. The iteration order follows the HashSet, so it is not sorted.
        DynamicObjectCollection transactionType = dynamicObject.getDynamicObjectCollection("transactiontype");
        for (Long notNeedCollectBillBizId : this.getTransactionTypes()) {
            DynamicObject entry = transactionType.addNew();

            entry.set("fbasedataid", notNeedCollectBillBizId);
        }

        DynamicObjectCollection bizType = dynamicObject.getDynamicObjectCollection("biztype");
        for (Long notNeedBizTypeId : this.getBizTypeIds()) {
            DynamicObject entry = bizType.addNew();
            entry.set("fbasedataid", notNeedBizTypeId);
        }

        DynamicObjectCollection invScheme = dynamicObject.getDynamicObjectCollection("invscheme");
        for (Long notNeedInvSchemeId : this.getInvSchemeIds()) {
            DynamicObject entry = invScheme.addNew();

            entry.set("fbasedataid", notNeedInvSchemeId);
        }

        dynamicObject.set("appnum", this.getAppNum());
        // Creator is taken from the request context of the calling thread, not from a stored
        // field.
        dynamicObject.set("creator", RequestContext.getOrCreate().getCurrUserId());
        // collectObjectEnum must already be set, for example through logBaseInfo, because getObj
        // is called on it directly.
        dynamicObject.set("colobj", this.getCollectObjectEnum().getObj());

        // Config rows are added before the step and diff rows. Running it here means the cost
        // center lists must already be complete.
        addConfigEntry(dynamicObject);

        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        // The loop index is passed as the row position, so step rows keep the order in which
        // logReportDetail added them.
        for (int i = 0; i < this.collectReportDetails.size(); i++) {
            DynamicObject reportDetail = entryEntity.addNew();
            CollectReportDetail collectReportDetail = this.collectReportDetails.get(i);
            collectReportDetail.transfer2Dynamic(reportDetail, i);
        }

        DynamicObjectCollection diffEntity = dynamicObject.getDynamicObjectCollection("diffentry");

        // Sorts the diff list in place by bill number, then by sequence, before the row index is
        // assigned. For example, diffs (B,1), (A,2), (A,1) become rows 0:(A,1), 1:(A,2), 2:(B,1).
        this.collectDiffs
                .sort(Comparator.comparing(CollectDiff::getBillNo)
                        .thenComparing(CollectDiff::getSeq));
        for (int i = 0; i < this.collectDiffs.size(); i++) {
            DynamicObject colDiff = diffEntity.addNew();
            CollectDiff collectDiff = this.collectDiffs.get(i);
            collectDiff.transfer2Dynamic(colDiff, i);
        }


        return dynamicObject;
    }

    /**
     * Sets the header for the run. collectDate is taken as the current time at this call, not when
     * the report is saved.
     */
    public void logBaseInfo(Long orgId, CollectObjectEnum collectObjectEnum, String appNum) {
        this.collectObjectEnum = collectObjectEnum;
        this.org = orgId;
        this.collectDate = new Date();
        this.appNum = appNum;

    }


    /**
     * Delegates to the current step. See getCurrentEntry for what happens before the first step
     * exists.
     */
    public void logTip(String tip, String tipTag) {
        CollectReportDetail currentEntry = getCurrentEntry();
        currentEntry.logTip(tip, tipTag);
    }

    /**
     * Records the error on the current step, marks the whole report as failed, and then saves a
     * full conversion of the report at once. This keeps the failure stored even if the run stops
     * after this call.
     */
    public void logError(Throwable e, String errorMsg) {
        CollectReportDetail currentEntry = getCurrentEntry();
        currentEntry.logError(e, errorMsg);
        this.error = true;
        // 立即保存
        SaveServiceHelper.save(new DynamicObject[]{transfer2Dynamic()});
    }

    /**
     * Opens a new step and appends it to the list. From now on it is the target of every logTip,
     * logError, logStatusChange and logCheckDesc until the next step is opened.
     */
    public void logReportDetail(String step) {
        CollectReportDetail collectReportDetail = new CollectReportDetail(step);
        collectReportDetails.add(collectReportDetail);
    }


    /**
     * Unlike logTip, this throws KDBizException when no step has been opened, instead of falling
     * back to a detached detail.
     */
    public void logStatusChange(CollectStatus collectStatus, String tip) {
        if (this.collectReportDetails.size() > 0) {
            CollectReportDetail collectReportDetail = this.collectReportDetails.get(this.collectReportDetails.size() - 1);
            collectReportDetail.statusChange(collectStatus, tip);
        } else {
            throw new KDBizException(ResManager.loadKDString("未找到正在进行的步骤，无法进行状态转变!", "CollectReport_5", "macc-cad-common"));
        }
    }


    /**
     * Same rule as logStatusChange: it requires an open step and throws KDBizException with the
     * same message otherwise.
     */
    public void logCheckDesc(String checkDesc) {
        if (this.collectReportDetails.size() > 0) {
            CollectReportDetail collectReportDetail = this.collectReportDetails.get(this.collectReportDetails.size() - 1);
            collectReportDetail.logCheckDesc(checkDesc);
        } else {
            throw new KDBizException(ResManager.loadKDString("未找到正在进行的步骤，无法进行状态转变!", "CollectReport_5", "macc-cad-common"));
        }
    }

    /**
     * Ignores a null or empty argument. putAll replaces the list of any cost center that is
     * already present, and each listed work center is added to srcCostCenterMap. For example,
     * {10:[1,2]} adds 1→10 and 2→10. Each list value must be non-null, because it is iterated.
     */
    public void logWorkCenterMap(Map<Long, List<Long>> costCenterWcMap) {
        if (costCenterWcMap == null || costCenterWcMap.isEmpty()) {
            return;
        }
        this.ccWcMap.putAll(costCenterWcMap);
        Set<Map.Entry<Long, List<Long>>> entrySet = costCenterWcMap.entrySet();
        for (Map.Entry<Long, List<Long>> ccWc : entrySet) {
            Long costCenter = ccWc.getKey();
            List<Long> workCenters = ccWc.getValue();
            for (Long workCenter : workCenters) {
                this.srcCostCenterMap.put(workCenter, costCenter);
            }
        }
    }

    /**
     * Same as logWorkCenterMap but for source orgs. Here the reverse index is filled before
     * putAll, which gives the same result.
     */
    public void logOrgMap(Map<Long, List<Long>> costCenterOrgMap) {
        if (costCenterOrgMap == null || costCenterOrgMap.isEmpty()) {
            return;
        }

        for (Map.Entry<Long, List<Long>> ccOrg : costCenterOrgMap.entrySet()) {
            Long costCenter = ccOrg.getKey();
            List<Long> orgs = ccOrg.getValue();
            for (Long org : orgs) {
                this.srcCostCenterMap.put(org, costCenter);
            }
        }
        this.ccOrgMap.putAll(costCenterOrgMap);
    }

    /**
     * Same pattern for admin orgs. An admin id that equals a work center or org id already in
     * srcCostCenterMap overwrites that entry.
     */
    public void logAdminMap(Map<Long, List<Long>> costCenterAdminMap) {
        if (costCenterAdminMap == null || costCenterAdminMap.isEmpty()) {
            return;
        }

        for (Map.Entry<Long, List<Long>> ccAdmin : costCenterAdminMap.entrySet()) {
            Long costCenter = ccAdmin.getKey();
            List<Long> admins = ccAdmin.getValue();
            for (Long admin : admins) {
                this.srcCostCenterMap.put(admin, costCenter);
            }
        }
        this.ccAdminMap.putAll(costCenterAdminMap);
    }

    /**
     * A null argument keeps the current list. Otherwise the caller's list object is stored itself,
     * and addConfigEntry later sorts it.
     */
    public void setReProCostCenters(List<Long> reProduceCostCenters) {
        if (reProduceCostCenters == null) {
            return;
        }
        this.reProCostCenters = reProduceCostCenters;
    }

    public void setFpCostCenters(List<Long> fpCostCenters) {
        if (fpCostCenters == null) {
            return;
        }
        this.fpCostCenters = fpCostCenters;
    }

    public void setFlCostCenters(List<Long> flCostCenters) {
        if (flCostCenters == null) {
            return;
        }
        this.flCostCenters = flCostCenters;
    }

    public void setPzCostCenters(List<Long> pzCostCenters) {
        if (pzCostCenters == null) {
            return;
        }
        this.pzCostCenters = pzCostCenters;
    }

    /**
     * Returns the live list of service order cost centers used by addConfigEntry.
     */
    public List<Long> getSwCostCenters() {
        return this.swCostCenters;
    }

    public void setSwCostCenters(List<Long> swCostCenters) {
        if (swCostCenters == null) {
            return;
        }
        this.swCostCenters = swCostCenters;
    }

    public List<Long> getSpCostCenters() {
        return this.spCostCenters;
    }

    public void setSpCostCenters(List<Long> spCostCenters) {
        if (spCostCenters == null) {
            return;
        }
        this.spCostCenters = spCostCenters;
    }

    public List<Long> getCuCostCenters() {
        return this.cuCostCenters;
    }

    public void setCuCostCenters(List<Long> cuCostCenters) {
        if (cuCostCenters == null) {
            return;
        }
        this.cuCostCenters = cuCostCenters;
    }
}
