/*
 * Records the outcome of one manufacturing-fee collection run and turns it into a
 * cad_mfgfee_report business object. Callers fill the header through the setters and add source
 * configurations to the set that getMfgFeeReportConfigSet returns. Each step is opened with
 * logReportDetail. The log methods then write to the step opened most recently, and logError and
 * logTipMarkError also set the error flag. transfer2Dynamic copies the header, the configurations
 * and the steps into a new object in one pass.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.macc.cad.common.enums.CollectStatus;

public class MfgFeeImportReport implements Serializable {

	private Long id;
	private String billNo;

	private Long orgId;
	
	private String appNum;

	/** 发起归集人 */
	private Long creator;

	/** 发起归集时间 */
	private Date createTime;

	/**
	 * Duplicates collapse according to MfgFeeReportConfig's equals and hashCode, and HashSet
	 * iteration order is unspecified, so the order of the config entries is not fixed.
	 */
	private Set<MfgFeeReportConfig> mfgFeeReportConfigSet = new HashSet<>(16);
	
	/**
	 * Steps in the order they were opened. The last element receives all log calls, and each
	 * step's list position becomes the index passed to its transfer2Dynamic.
	 */
	private List<CollectReportDetail> collectReportDetails = new ArrayList<>();

	/**
	 * Starts false and only becomes true through setError, logError or logTipMarkError; nothing in
	 * this class resets it.
	 */
	private Boolean error=false;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getAppNum() {
		return appNum;
	}

	public void setAppNum(String appNum) {
		this.appNum = appNum;
	}

	public Long getCreator() {
		return creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public Boolean getError() {
		return error;
	}

	public void setError(Boolean error) {
		this.error = error;
	}

	/**
	 * Returns the live set rather than a copy, and there is no setter, so callers add
	 * configurations directly through this getter.
	 */
	public Set<MfgFeeReportConfig> getMfgFeeReportConfigSet() {
		return mfgFeeReportConfigSet;
	}

	public List<CollectReportDetail> getCollectReportDetails() {
		return collectReportDetails;
	}
	
	public DynamicObject transfer2Dynamic() {
		DynamicObject mfgFeeReport = BusinessDataServiceHelper.newDynamicObject("cad_mfgfee_report");
		mfgFeeReport.set("id", id);
		mfgFeeReport.set("billno", billNo);
		mfgFeeReport.set("org", orgId); 
		mfgFeeReport.set("creator", creator);
		mfgFeeReport.set("createtime", createTime);
		mfgFeeReport.set("error", error);
		// Bill status is written as C on every conversion, whatever the error flag holds.
		mfgFeeReport.set("billstatus", "C");
		mfgFeeReport.set("appnum", appNum);
		if (!mfgFeeReportConfigSet.isEmpty()) {
			DynamicObjectCollection configEntry = mfgFeeReport.getDynamicObjectCollection("configentry");
			for(MfgFeeReportConfig reportConfig : mfgFeeReportConfigSet) {
				DynamicObject config = configEntry.addNew();
				config.set("accountorg", reportConfig.getAccountOrgId());
				config.set("period",reportConfig.getPeriodId());
				config.set("accountbook", reportConfig.getAccountBook());
				config.set("srcbill", reportConfig.getSrcBill());
			}
		}
		if (!collectReportDetails.isEmpty()) {
			DynamicObjectCollection stepEntry = mfgFeeReport.getDynamicObjectCollection("stepentry");
			// An index loop is used because each step receives its position: three steps are
			// written with 0, 1 and 2, in the order they were opened.
			for(int i = 0; i < collectReportDetails.size(); i++) {
				DynamicObject dynamicObject = stepEntry.addNew();
				CollectReportDetail collectReportDetail = collectReportDetails.get(i);
				collectReportDetail.transfer2Dynamic(dynamicObject, i);
			}
		}
		return mfgFeeReport;
	}

	/**
	 * Returns the last opened step. If no step exists, it returns a new detached
	 * CollectReportDetail that is never added to the list, so anything logged before the first
	 * logReportDetail does not reach transfer2Dynamic.
	 */
	public CollectReportDetail getCurrentEntry() {
		List<CollectReportDetail> entryEntity = getCollectReportDetails();
		if (entryEntity != null && entryEntity.size() > 0) {
			return entryEntity.get(entryEntity.size() - 1);
		}
		return new CollectReportDetail(ResManager.loadKDString("未进入处理,报告错误", "MfgFeeImportReport_0", "macc-cad-common"));
	}

	public void logTip(String tip, String tipTag) {
		CollectReportDetail currentEntry = getCurrentEntry();
		currentEntry.logTip(tip, tipTag);
	}

	public void logError(Throwable e, String errorMsg) {
		CollectReportDetail currentEntry = getCurrentEntry();
		currentEntry.logError(e, errorMsg);
		this.error = true;
	}

	/**
	 * The new step becomes the current step for every later log call.
	 */
	public void logReportDetail(String step) {
		CollectReportDetail collectReportDetail = new CollectReportDetail(step);
		collectReportDetails.add(collectReportDetail);
	}


	/**
	 * Unlike logTip, this needs an existing step: with an empty list it throws KDBizException
	 * instead of falling back to a detached entry.
	 */
	public void logStatusChange(CollectStatus collectStatus, String tip) {
		if (collectReportDetails.size() > 0) {
			CollectReportDetail collectReportDetail = collectReportDetails.get(collectReportDetails.size() - 1);
			collectReportDetail.statusChange(collectStatus, tip);
		} else {
			throw new KDBizException(
					ResManager.loadKDString("未找到正在进行的步骤，无法进行状态转变!", "MfgFeeImportReport_1", "macc-cad-common"));
		}
	}

	public void logCheckDesc(String checkDesc) {
		if (collectReportDetails.size() > 0) {
			CollectReportDetail collectReportDetail = collectReportDetails.get(collectReportDetails.size() - 1);
			collectReportDetail.logCheckDesc(checkDesc);
		} else {
			throw new KDBizException(
					ResManager.loadKDString("未找到正在进行的步骤，无法进行状态转变!", "MfgFeeImportReport_1", "macc-cad-common"));
		}
	}


	/**
	 * Sets the flag before writing, so the report is marked failed even when the tip lands on a
	 * detached entry.
	 */
	public void logTipMarkError(String tip, String tipTag) {
		this.error = true;
		CollectReportDetail currentEntry = getCurrentEntry();
		currentEntry.logTip(tip, tipTag);
	}
}
