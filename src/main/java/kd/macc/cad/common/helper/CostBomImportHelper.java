/*
 * Copies audited, enabled manufacturing BOMs (pdm_mftbom) of the production organizations linked
 * to a costing organization into cost BOMs (cad_costbom), following the sync rule the current user
 * saved in cad_syncrulesave. syncBom runs the whole pass. It resolves the production organizations
 * and lets setQFilterBySyncRule turn the rule into query filters. It then reads change-order audit
 * times with getPdm_eco, narrows the BOMs with getBoms and getNeedSyncBomIds, converts them in
 * batches of 500 through doSynce and saves each batch with the save operation. The BOM-to-time map
 * from getPdm_eco is shared by selection, change detection and conversion, so all three compare
 * the same effective time; after at least one successful save, clearCadBom deletes unreferenced
 * cost BOMs matched by the rule's cleanup filters, and progress is pushed through refreshProgress
 * at each stage.
 */
package kd.macc.cad.common.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.macc.cad.common.dto.ProgressParamDto;
import kd.macc.cad.common.utils.CadEmptyUtils;

/**
 * @description 根据同步制造BOM规则，同步制造BOM
 */
public class CostBomImportHelper {

	private static Log logger = LogFactory.getLog(CostBomImportHelper.class);

	/**
	 * Initial capacity shared by the working maps and sets; only a sizing hint, not a limit.
	 */
	private static final int MAP_INITIAL_CAPACITY = 16;

	/**
	 * @description 自动同步制造BOM
	 * @param useOrgId 核算组织id
	 * @param manuOrgIds 生产组织id，为空时取核算组织关联的生产组织
	 * @param progressId 进度标识
	 * @return 同步结果信息
	 */
	public static Map<String, String> syncBom(Long useOrgId, List<Long> manuOrgIds, String progressId) {
		logger.info("自动执行-同步制造BOM开始。核算组织：{}", useOrgId);
		Map<String, String> resultMsgMap = new HashMap<>(MAP_INITIAL_CAPACITY);

		try {
			// A blank costing organization returns the empty map before status or qty are set, but
			// the finally block still closes the progress bar.
			if (CadEmptyUtils.isEmpty(useOrgId)) {
				return resultMsgMap;
			}

			// 刷新进度
			refreshProgress(ResManager.loadKDString("数据预处理", "CostBomImportHelper_1", "macc-cad-common"), 1,
					4, Boolean.FALSE, progressId);

			// 初始化
			resultMsgMap.put("status", "success");
			// qty stays 0 on every early return below; it is only overwritten with the saved count
			// once batches have run.
			resultMsgMap.put("qty", String.valueOf(0));
			List<Long> orgList = new ArrayList<>(10);

			// 获取关联的生产组织
			if (CadEmptyUtils.isEmpty(manuOrgIds)) {
				// With no explicit production organizations, the related organizations are looked
				// up from the costing organization through the business-relation service in the
				// toorg direction, including the costing organization itself.
				OrgRelationParam param = new OrgRelationParam();
				param.setFromViewType("10");
				param.setToViewType("04");
				param.setOrgId(useOrgId);
				param.setDirectViewType("toorg");
				param.setIncludeSelf(true);
				orgList.addAll(OrgUnitServiceHelper.getBizRelationOrgIds(param));
			} else {
				orgList.addAll(manuOrgIds);
			}
			logger.info("同步制造BOM，获取的生产组织：{}", SerializationUtils.toJsonString(orgList));

			// An empty organization list ends the run with status success and a tip, not a
			// failure.
			if (orgList.isEmpty()) {
				logger.info("当前核算组织未找到委托方生产组织，需要从系统云-基础服务-管控策略-业务单元间协作维护委托受托关系。");
				String tip = ResManager.loadKDString(
						"当前核算组织未找到委托方生产组织，需要从系统云-基础服务-管控策略-业务单元间协作维护委托受托关系。",
						"CostBomImportHelper_2", "macc-cad-common");
				resultMsgMap.put("tip", tip);
				return resultMsgMap;
			}

			// 同步规则
			List<QFilter> qFilterList = new ArrayList<>();
			List<QFilter> clearCadBomList = new ArrayList<>();
			// setQFilterBySyncRule appends the BOM filters to qFilterList and the cleanup filters
			// to clearCadBomList; a null result means the current user has no saved rule.
			ThreeTuple<Boolean, Boolean, Boolean> syncRuleFlags = setQFilterBySyncRule(orgList,
					qFilterList, clearCadBomList);
			if (syncRuleFlags == null) {
				logger.info("未设置同步制造BOM规则，请点击按钮：更多-同步制造BOM规则来设置。");
				String tip = ResManager.loadKDString("未设置同步制造BOM规则，请点击按钮：更多-同步制造BOM规则来设置。",
						"CostBomImportHelper_3", "macc-cad-common");
				resultMsgMap.put("tip", tip);
				return resultMsgMap;
			}

			// 初始化
			Boolean islatestaudittime = syncRuleFlags.item1;
			Boolean isRePlace = syncRuleFlags.item2;
			Boolean isjumplevel = syncRuleFlags.item3;

			// Maps each manufacturing BOM id to the latest audit time of an audited change order
			// touching it; used to pick the winning BOM version, to detect changes and to set the
			// cost BOM's synctime.
			Map<Long, Date> bomSyncDate = getPdm_eco();

			// With the latest-audit-time flag set, getBoms keeps one BOM per organization,
			// material, auxiliary property, version and type.
			DynamicObject[] mftBoms = getBoms(qFilterList, islatestaudittime, bomSyncDate);
			logger.info("自动执行-同步制造BOM，符合规则的制造BOM个数：{}", mftBoms == null ? 0L : mftBoms.length);

			if (CadEmptyUtils.isEmpty(mftBoms)) {
				logger.info("没有需要同步的制造BOM。");
				String tip = ResManager.loadKDString("没有需要同步的制造BOM。", "CostBomImportHelper_4",
						"macc-cad-common");
				resultMsgMap.put("tip", tip);
				return resultMsgMap;
			}

			Map<String, String> matKeyColMap = new HashMap<>(MAP_INITIAL_CAPACITY);
			// msgResult collects only failed batch results, merged into the first failed one; it
			// stays null when every batch succeeds.
			OperationResult msgResult = null;
			List<Object> successPkIds = new ArrayList<>(200);

			refreshProgress(ResManager.loadKDString("获取需要同步的制造BOM", "CostBomImportHelper_5", "macc-cad-common"), 2, 4,
					Boolean.FALSE, progressId);
			// Existing cost BOMs are compared using manuOrgIds as passed in, so with a null or
			// empty argument all cost BOMs are considered, not only those of orgList.
			Set<Long> needSyncBomIds = getNeedSyncBomIds(mftBoms, bomSyncDate, manuOrgIds);
			logger.info("需要同步的BOM个数：{}", needSyncBomIds.size());
			if(CadEmptyUtils.isEmpty(needSyncBomIds)){
				logger.info("已经同步到最新了。");
				String tip = ResManager.loadKDString("已经同步到最新了。", "CostBomImportHelper_6",
						"macc-cad-common");
				resultMsgMap.put("tip", tip);
				return resultMsgMap;
			}

			// 分批同步，每次500
			int index = 1;
			// Lists.partition yields consecutive views of at most 500 ids, so 1,201 ids run as
			// batches of 500, 500 and 201.
			List<List<Long>> lists = Lists.partition(new ArrayList<>(needSyncBomIds), 500);
			for (List<Long> needSyncBomIdList : lists) {
				// Batch progress adds one to both complete and total, so the bar keeps growing
				// instead of reaching its end before the batches finish.
				refreshProgress(
						String.format(ResManager.loadKDString("第%s批制造BOM正在同步", "CostBomImportHelper_7", "macc-cad-common"), index), 1,
						0, Boolean.TRUE, progressId);

				// doSynce may return fewer objects than ids, because BOMs whose entry rows are all
				// filtered out are skipped.
				List<DynamicObject> res = doSynce(needSyncBomIdList, bomSyncDate, useOrgId, isRePlace, isjumplevel,
						matKeyColMap);
				// Each batch is saved in its own save operation; a failed batch does not stop
				// later ones, and the ids it did save still count toward qty.
				OperationResult operateResult = OperationServiceHelper.executeOperate("save", "cad_costbom",
						res.toArray(new DynamicObject[0]), OperateOption.create());
				if (!CadEmptyUtils.isEmpty(operateResult.getSuccessPkIds())) {
					successPkIds.addAll(operateResult.getSuccessPkIds());
				}
				if (!operateResult.isSuccess()) {
					if (msgResult == null) {
						msgResult = operateResult;
					} else {
						msgResult.mergeOperateResult(operateResult);
					}
				}
				index++;
			}

			// 清除临时缓存数据
			matKeyColMap.clear();

			// 删除多余的数据
			if (!CadEmptyUtils.isEmpty(successPkIds)) {
				// Cleanup runs once after all batches and only if some save succeeded, reusing the
				// rule's cleanup filters collected earlier.
				clearCadBom(useOrgId, manuOrgIds, clearCadBomList);
			}

			// Any failed batch makes the reply carry the serialized merged result as msg instead
			// of the success tip, while status stays success.
			if (msgResult != null) {
				resultMsgMap.put("msg", SerializationUtils.toJsonString(msgResult));
			} else {
				logger.info("同步完成，已成功同步%s条数据。");
				String tip = String.format(ResManager.loadKDString("同步完成，已成功同步%s条数据。", "CostBomImportHelper_8",
						"macc-cad-common"), successPkIds.size());
				resultMsgMap.put("tip", tip);
			}

			resultMsgMap.put("qty", String.valueOf(successPkIds.size()));
		} catch (Exception ex) {
			// Any exception, including the KDBizException raised when no material matches, turns
			// the reply into status fail with the exception text as tip.
			logger.error("同步制造BOM报错。", ex);
			String tip = String.format(ResManager.loadKDString("同步制造BOM报错：%s", "CostBomImportHelper_9",
					"macc-cad-common"), ex.toString());
			resultMsgMap.put("status", "fail");
			resultMsgMap.put("tip", tip);
			return resultMsgMap;
		} finally {
			// Runs on every exit, including the early returns; nowComplete -1 makes
			// refreshProgress set complete equal to total.
			refreshProgress(ResManager.loadKDString("", "CostBomImportHelper_10", "macc-cad-common"), -1, 0, Boolean.FALSE,
					progressId);
		}

		return resultMsgMap;
	}

	/**
	 * Returns the ids of candidate BOMs that either have no cost BOM yet, looked up by BOM number
	 * or by id string, or whose effective audit time differs from the synctime stored on their
	 * cost BOM.
	 */
	private static Set<Long> getNeedSyncBomIds(DynamicObject[] mftBoms, Map<Long, Date> bomSyncDate,
			List<Long> manuOrgIds) {
		Set<Long> bomIds = new HashSet<>(MAP_INITIAL_CAPACITY);
		Date auditTime;
		Date syncTime;

		// 已存在的成本BOM的同步时间
		Map<String, Date> existCadBOM = getCadBomSyncDate(manuOrgIds);

		for (DynamicObject mftBom : mftBoms) {
			// Effective time is the change-order audit time when one exists, else the BOM's own
			// audit date; a BOM with neither is never synced.
			auditTime = bomSyncDate.get(mftBom.getLong("id")) == null ? mftBom.getDate("auditdate")
					: bomSyncDate.get(mftBom.getLong("id"));
			if (auditTime == null) {
				continue;
			}

			long mftbomId = mftBom.getLong("id");
			String mftbomIdStr = String.valueOf(mftbomId);
			// No cost BOM under either key means a first sync, with no time comparison.
			if (!existCadBOM.containsKey(mftBom.getString("number")) && !existCadBOM.containsKey(mftbomIdStr)) {
				bomIds.add(mftBom.getLong("id"));
			} else {
				// Takes the later of change-order and BOM audit time, the same rule doSynce uses
				// for synctime, so an unchanged BOM compares equal. Example: change order at T1,
				// BOM audited at a later T2, cost BOM synctime T2, so the BOM is skipped; a new
				// change order at T3 makes the times differ and it is resynced.
				if (auditTime.before(mftBom.getDate("auditdate"))) {
					auditTime = mftBom.getDate("auditdate");
				}

				// The id key is preferred over the number key; a BOM matched only by number
				// compares against the number-keyed cost BOM's time.
				syncTime = existCadBOM.get(mftbomIdStr);
				if (syncTime == null) {
					syncTime = existCadBOM.get(mftBom.getString("number"));
				}

				// Any difference counts, earlier or later, and a null stored synctime always
				// triggers a resync.
				if (!auditTime.equals(syncTime)) {
					bomIds.add(mftbomId);
				}
			}
		}

		return bomIds;
	}

	/**
	 * 进行制造BOM同步
	 * 
	 * @param bomIds
	 * @param syncDate
	 * @param useOrg
	 * @param isRePlace
	 * @param isjumplevel
	 * @param matKeyColMap
	 * @return 转换后的成本BOM
	 */
	private static List<DynamicObject> doSynce(List<Long> bomIds, Map<Long, Date> syncDate, Long useOrg,
			Boolean isRePlace, Boolean isjumplevel, Map<String, String> matKeyColMap) {
		List<DynamicObject> results = new ArrayList<>(10);
		// 核算组织
		DynamicObject createorg = null;
		// With a blank useOrg, createorg and useorg on the new cost BOMs are set to null.
		if (!CadEmptyUtils.isEmpty(useOrg))
			createorg = BusinessDataServiceHelper.loadSingle(useOrg,
					EntityMetadataCache.getDataEntityType("bos_org"));
		// 制造BOM
		DynamicObject[] mfgbomBill = BusinessDataServiceHelper.load(bomIds.toArray(),
				EntityMetadataCache.getDataEntityType("pdm_mftbom"));

		logger.info("同步制造BOM，获取BOM个数：{}", mfgbomBill == null ? 0 : mfgbomBill.length);

		if (CadEmptyUtils.isEmpty(mfgbomBill)) {
			return results;
		}
		// 物料编码与物料的映射
		Map<String, DynamicObject> materialMap = new HashMap<>(MAP_INITIAL_CAPACITY);

		// 处理物料转换，主项、子项和联副产品物料均进行转换
		exchangeMatAndAcountOrg(mfgbomBill, materialMap, isRePlace, isjumplevel);

		// By now exchangeMatAndAcountOrg has removed excluded rows from the loaded BOMs in place
		// and filled materialMap keyed by material number.
		logger.info("同步制造BOM，转换物料materialMap大小：{}", materialMap.size());

		QFilter statusFilter = new QFilter("status", "=", "C");
		QFilter enableFilter = new QFilter("enable", "=", "1");
		QFilter auxptFilter = new QFilter("isuseauxpty", "=", true);

		// 启用了辅助属性的物料
		DynamicObjectCollection materials = QueryServiceHelper.query("bd_material", "id,masterid as masterId",
				new QFilter[] { statusFilter, enableFilter, auxptFilter });
		// Collects master ids of audited, enabled materials with auxiliary properties enabled;
		// used below to decide the cost BOM status.
		Set<Long> matWithAuxpt = new HashSet<>(10);

		for (DynamicObject material : materials) {
			matWithAuxpt.add(material.getLong("masterId"));
		}

		logger.info("同步制造BOM，转换成本BOM开始。");

		for (DynamicObject manu : mfgbomBill) {
			List<DynamicObject> entryentitys = manu.getDynamicObjectCollection("entry");

			// Also skips BOMs whose rows were all removed as replacement or jump-level rows.
			if (CadEmptyUtils.isEmpty(entryentitys)) {
				continue;
			}

			// 成本Bom 单头数据拷贝
			DynamicObject costBom = BusinessDataServiceHelper.newDynamicObject("cad_costbom");
			// Header values are copied from the manufacturing BOM, except that creator and use
			// organization become the costing organization and the manufacturing organization is
			// kept in manuorg.
			costBom.set("number", manu.get("number"));
			costBom.set("sourceid", manu.getPkValue());
			costBom.set("type", manu.getDynamicObject("type"));
			costBom.set("group", manu.getLong("group.id"));
			costBom.set("createorg", createorg);
			costBom.set("manuorg", manu.get("createorg"));
			costBom.set("useorg", createorg);
			costBom.set("enable", manu.getString("enable"));
			// 控制策略
			costBom.set("ctrlstrategy", BaseDataServiceHelper.getBdCtrlStrgy("cad_costbom", String.valueOf(useOrg)));
			// 物料取转换后的物料
			costBom.set("material", materialMap.get(manu.getString("material.masterid.number")));
			costBom.set("version", manu.getDynamicObject("version"));
			costBom.set("replaceno", manu.getDynamicObject("replaceno"));
			costBom.set("yieldrate", manu.getBigDecimal("yieldrate"));
			// The auxiliary property is resolved against the converted material via
			// CalcDimenHelper, so it must be computed after material is set.
			costBom.set("auxproperty", CalcDimenHelper.getAffectAuxpty(costBom.getDynamicObject("material"),
					manu.getDynamicObject("auxproperty")));
			costBom.set("iscoproduct", manu.getBoolean("iscoproduct"));
			costBom.set("configuredcode", manu.getDynamicObject("configuredcode"));

			// 同步时间取变更审核时间与BOM审核时间中较晚者
			if (syncDate.get(manu.getLong("id")) == null) {
				costBom.set("synctime", manu.getDate("auditdate"));
			} else {
				// Example: change order audited at T3, later than BOM audit T2, gives synctime T3;
				// otherwise T2, keeping synctime equal to the time getNeedSyncBomIds compares
				// against.
				if (syncDate.get(manu.getLong("id")).after(manu.getDate("auditdate"))) {
					costBom.set("synctime", syncDate.get(manu.getLong("id")));
				} else {
					costBom.set("synctime", manu.getDate("auditdate"));
				}
			}

			// 联副产品条目拷贝
			DynamicObjectCollection costCopentry = costBom.getDynamicObjectCollection("copentry");
			List<DynamicObject> copentrys = manu.getDynamicObjectCollection("copentry");
			// Each co-product row keeps type, unit, quantity, operation, validity and version; its
			// material is replaced through materialMap by master number and is null when no
			// material with that number was found.
			for (DynamicObject entry : copentrys) {
				DynamicObject addNew = costCopentry.addNew();
				addNew.set("copentrytype", entry.getString("copentrytype"));
				addNew.set("copentrymaterial", materialMap.get(entry.getString("copentrymaterial.masterid.number")));
				addNew.set("copentryunit", entry.getDynamicObject("copentryunit"));
				addNew.set("copentryqty", entry.getBigDecimal("copentryqty"));
				addNew.set("copentryoperation", entry.getLong("copentryoperation.id"));
				addNew.set("copentryvaliddate", entry.getDate("copentryvaliddate"));
				addNew.set("copentryinvaliddate", entry.getDate("copentryinvaliddate"));
				addNew.set("copentryversion", entry.getDynamicObject("copentryversion"));
				addNew.set("copentryauxproperty", CalcDimenHelper.getAffectAuxpty(
						addNew.getDynamicObject("copentrymaterial"), entry.getDynamicObject("copentryauxproperty")));
			}

			// 制造BOM明细行拷贝
			DynamicObjectCollection entryentity = costBom.getDynamicObjectCollection("entry");
			// Entry rows are copied after the removals done in exchangeMatAndAcountOrg, so
			// excluded replacement and jump-level rows never reach the cost BOM.
			for (DynamicObject entry : entryentitys) {
				DynamicObject addNew = entryentity.addNew();
				addNew.set("entrytype", entry.getString("entrytype"));
				addNew.set("entrymaterial", materialMap.get(entry.getString("entrymaterial.masterid.number")));
				addNew.set("ownertype", entry.get("entryownertype"));
				addNew.set("entryqty", entry.getBigDecimal("entryqty"));
				addNew.set("entryunit", entry.getDynamicObject("entryunit"));

				addNew.set("entryversion", entry.getDynamicObject("entryversion"));

				addNew.set("entryqtytype", entry.getString("entryqtytype"));
				addNew.set("entryqtynumerator", entry.getBigDecimal("entryqtynumerator"));
				addNew.set("entryqtydenominator", entry.getBigDecimal("entryqtydenominator"));

				addNew.set("entryfixscrap", entry.getBigDecimal("entryfixscrap"));
				addNew.set("entryscraprate", entry.getBigDecimal("entryscraprate"));
				addNew.set("entryvaliddate", entry.getDate("entryvaliddate"));
				addNew.set("entryinvaliddate", entry.getDate("entryinvaliddate"));
				addNew.set("entryauxproperty", CalcDimenHelper.getAffectAuxpty(
						addNew.getDynamicObject("entrymaterial"), entry.getDynamicObject("entryauxproperty")));
				addNew.set("owner", entry.getLong("entryowner.id"));

				// 替换项、阶层替换
				addNew.set("entryisjumplevel", entry.getBoolean("entryisjumplevel"));
				addNew.set("entryisreplace", entry.getBoolean("entryisreplace"));
				addNew.set("entryconfiguredcode", entry.get("entryconfiguredcode"));
			}

			costBom.set("creator", RequestContext.getOrCreate().getUserId());
			costBom.set("createtime", TimeServiceHelper.now());

			String matNum = manu.getString("material.masterid.number");
			// The converted main material's id, or 0L when it is unmapped, is checked against the
			// collected master ids.
			Long matId = materialMap.get(matNum) == null ? 0L
					: materialMap.get(matNum).getLong("id");

			// 物料启用了辅助属性而制造BOM未维护辅助属性时，成本BOM保存为暂存状态；否则直接审核
			if (matWithAuxpt.contains(matId)
					&& (manu.getDynamicObject("auxproperty") == null || manu.getDynamicObject("auxproperty").getLong(
							"id") == 0)) {
				// Draft status A is kept when the material uses auxiliary properties but the BOM
				// has none or one with id 0; every other cost BOM is saved as audited C with the
				// current user and time as auditor and audit date.
				costBom.set("status", "A");
			} else {
				costBom.set("status", "C");// 已审核
				costBom.set("auditor", RequestContext.getOrCreate().getUserId());// 审核人
				costBom.set("auditdate", TimeServiceHelper.now());
			}
			results.add(costBom);
		}

		logger.info("同步制造BOM，转换成本BOM结束。个数：{}", results.size());

		return results;
	}

	/**
	 * 根据同步规则过滤BOM
	 * 
	 * @param islatestaudittime true:根据多版本,取最新的版本
	 * @return 符合规则的制造BOM
	 */
	private static DynamicObject[] getBoms(List<QFilter> qFilterList, Boolean islatestaudittime,
			Map<Long, Date> syncDate) {
		DynamicObject[] mftBoms;

		if (islatestaudittime) {
			// The fields for the grouping key and the time comparison are loaded, and number for
			// the lookups in getNeedSyncBomIds.
			DynamicObject[] pdmBoms = BusinessDataServiceHelper.load("pdm_mftbom",
					"id,number,createorg,material,auxproperty,version,type,auditdate",
					qFilterList.toArray(new QFilter[] {}));

			Map<String, DynamicObject> keyAndBom = new HashMap<>(MAP_INITIAL_CAPACITY);
			for (DynamicObject pdmBom : pdmBoms) {
				Long bomId = pdmBom.getLong("id");
				Long createOrg = pdmBom.getLong("createorg.id");
				Long material = pdmBom.getLong("material.masterid.id");
				Long auxpropertyId = pdmBom.getLong("auxproperty.id");
				Long versionId = pdmBom.getLong("version.id");
				Long bomtype = pdmBom.getLong("type.id");
				// Key example: organization 1, material master 2, auxiliary property 5, version 3
				// and type 4 give 1@2@5@3@4; BOMs sharing a key compete for one slot.
				String key = createOrg + "@" + material + "@" + auxpropertyId + "@" + versionId + "@" + bomtype;
				if (!keyAndBom.containsKey(key)) {
					keyAndBom.put(key, pdmBom);
				} else {
					Long nowBomid = keyAndBom.get(key).getLong("id");
					// The later effective time wins, the change-order time taking precedence over
					// the BOM's audit date; on equal times, or when either time is null, the BOM
					// seen first is kept.
					Date latestAduitTime = syncDate.get(bomId) == null ? pdmBom.getDate("auditdate")
							: syncDate.get(bomId);
					Date nowlatestAuditTime = syncDate.get(nowBomid) == null
							? keyAndBom.get(key).getDate("auditdate")
							: syncDate.get(nowBomid);

					if (latestAduitTime != null && nowlatestAuditTime != null && nowlatestAuditTime.before(latestAduitTime)) {
						keyAndBom.put(key, pdmBom);
					}
				}
			}
			// Only the surviving BOM of each key goes on, so older BOMs with the same key are not
			// synced in this mode.
			mftBoms = keyAndBom.values().toArray(new DynamicObject[] {});
		} else {
			// Without the flag every BOM matching the filters is returned, with number loaded for
			// the lookups in getNeedSyncBomIds.
			mftBoms = BusinessDataServiceHelper.load("pdm_mftbom", "id,material,auxproperty,version,number,auditdate",
					qFilterList.toArray(new QFilter[] {}));
		}
		return mftBoms;
	}

	/**
	 * 根据同步制造BOM规则设置过滤条件
	 * 
	 * @param orgList 生产组织
	 * @param qFilterList 制造BOM过滤条件
	 * @param clearCadBomList 清除成本BOM的过滤条件
	 * @return result 三个值，是否取最新审核时间，是否替换，是否阶层替换；未设置规则时为null
	 */
	public static ThreeTuple<Boolean, Boolean, Boolean> setQFilterBySyncRule(List<Long> orgList,
			List<QFilter> qFilterList, List<QFilter> clearCadBomList) {
		// The three base filters go into qFilterList before the rule lookup, so they are present
		// even when the method returns null; clearCadBomList only gets the bomtype and material
		// filters.
		QFilter qFOrg = new QFilter("createorg", "in", orgList);
		QFilter qFilter = new QFilter("status", "=", "C");
		QFilter qFEnable = new QFilter("enable", "=", "1");

		Long userid = Long.valueOf(RequestContext.get().getUserId());

		Boolean isincrementsync = Boolean.FALSE;
		Boolean islatestaudittime = Boolean.FALSE;
		Boolean isreplace = Boolean.FALSE;
		Boolean isjumplevel = Boolean.FALSE;

		qFilterList.add(qFOrg);
		qFilterList.add(qFilter);
		qFilterList.add(qFEnable);

		// When the user id is empty by CadEmptyUtils, no rule is read: the base filters apply and
		// all three flags stay false.
		if (!CadEmptyUtils.isEmpty(userid)) {
			QFilter userQf = new QFilter("user", "=", userid);
			QFilter saveType = new QFilter("savetype", "=", "A");
			// Only the current user's rule with savetype A is read; with no such row the method
			// returns null and syncBom stops with a tip.
			DynamicObject matQf = QueryServiceHelper.queryOne("cad_syncrulesave",
					"isincrementsync,islatestaudittime,bomtype,matfilter,matfilter_tag,isreplace,isjumplevel",
					new QFilter[] { userQf, saveType });
			if (matQf == null) return null;

			isincrementsync = matQf.getBoolean("isincrementsync");
			islatestaudittime = matQf.getBoolean("islatestaudittime");
			isreplace = matQf.getBoolean("isreplace");
			isjumplevel = matQf.getBoolean("isjumplevel");

			Long bomtype = matQf.getLong("bomtype");
			// bomtype 0 adds no type filter; any other value restricts both the BOM query and the
			// cleanup to that type.
			if (bomtype != 0) {
				QFilter bomtypefilter = new QFilter("type", "=", bomtype);
				qFilterList.add(bomtypefilter);
				clearCadBomList.add(bomtypefilter);
			}

			// The stored material filter is JSON of a FilterCondition on materials; getMatQfilter
			// turns it into a condition on the BOM's material master.
			if (!CadEmptyUtils.isEmpty(matQf.getString("matfilter_tag"))) {
				QFilter bomfilter = getMatQfilter(
						SerializationUtils.fromJsonString(matQf.getString("matfilter_tag"),
								FilterCondition.class));
				qFilterList.add(bomfilter);
				clearCadBomList.add(bomfilter);
			}

			// Incremental mode excludes BOMs that already have a cost BOM, by id for cost BOMs
			// with a source id and by number for those without, so existing cost BOMs are not
			// resynced.
			if (isincrementsync) {
				Set<String> existMatNum = new HashSet<>(MAP_INITIAL_CAPACITY);
				// 获取存在成本BOM的制造BOM的id
				Set<Long> sourceIdSet = getCadBomNum(existMatNum);
				if (!CadEmptyUtils.isEmpty(sourceIdSet)) {
					QFilter idQf = new QFilter("id", "not in", sourceIdSet);
					qFilterList.add(idQf);
				}

				if (!CadEmptyUtils.isEmpty(existMatNum)) {
					QFilter numQf = new QFilter("number", "not in", existMatNum);
					qFilterList.add(numQf);
				}
			}
		}

		// These conditions are added to the status filter object already held in qFilterList, not
		// as new list elements, and they do not reach clearCadBomList.
		if (!isreplace) {
			qFilter.and(new QFilter("entry.entryisreplace", "=", false));
		}

		if (!isjumplevel) {
			qFilter.and(new QFilter("entry.entryisjumplevel", "=", false));
		}

		return new ThreeTuple<>(islatestaudittime, isreplace, isjumplevel);
	}

	// 查找所有的同步日期，并返回
	private static Map<String, Date> getCadBomSyncDate(List<Long> manuOrgIds) {
		Map<String, Date> map = new HashMap<>(MAP_INITIAL_CAPACITY);
		QFilter[] qFilters = new QFilter[] {};
		// With no production organizations given, every cost BOM is read.
		if(!CadEmptyUtils.isEmpty(manuOrgIds)){
			qFilters = new QFilter[] { new QFilter("manuorg", "in", manuOrgIds) };
		}

		// Sorting by synctime descending lets the first row per key win, so each key maps to its
		// latest synctime.
		DynamicObjectCollection results = QueryServiceHelper.query("cad_costbom", "number,sourceid,synctime",
				qFilters, "synctime DESC");
		for (DynamicObject result : results) {
			String number = result.getString("number");
			Long sourceid = result.getLong("sourceid");

			// Cost BOMs without a source id are keyed by number, the rest by the source id as a
			// string; both kinds share one map, matching the two lookups in getNeedSyncBomIds.
			if (CadEmptyUtils.isEmpty(sourceid)) {
				if (!map.containsKey(number)) {
					map.put(number, result.getDate("synctime"));
				}
			} else {
				String sourceidStr = String.valueOf(sourceid);
				if (!map.containsKey(sourceidStr)) {
					map.put(sourceidStr, result.getDate("synctime"));
				}
			}
		}

		return map;
	}

	/**
	 * 处理物料转换，并按规则移除替换项和阶层替换的明细
	 * 
	 * @param mfgbomBill
	 * @param materialMap
	 * @param isRePlace
	 * @param isjumplevel
	 */
	private static void exchangeMatAndAcountOrg(DynamicObject[] mfgbomBill, Map<String, DynamicObject> materialMap,
			Boolean isRePlace, Boolean isjumplevel) {
		Set<String> set = new HashSet<>(MAP_INITIAL_CAPACITY);

		// billIsAllReplace is reset per BOM and ends true only if no row of that BOM survived the
		// removals.
		boolean billIsAllReplace = true;
		// 收集所有制造BOM中物料的编码
		for (DynamicObject dynamicObject : mfgbomBill) {
			billIsAllReplace = true;
			DynamicObjectCollection entryTity = dynamicObject.getDynamicObjectCollection("entry");
			Iterator<DynamicObject> iterator = entryTity.iterator();
			while (iterator.hasNext()) {
				DynamicObject entry = iterator.next();
				// Rows are removed through the iterator from the loaded BOM itself, so doSynce
				// later copies only the remaining rows.
				if (!isRePlace) {
					boolean entryisreplace = entry.getBoolean("entryisreplace");
					if (entryisreplace) {
						iterator.remove();
						continue;
					}
				}

				if (!isjumplevel) {
					boolean entryisjumplevel = entry.getBoolean("entryisjumplevel");
					if (entryisjumplevel) {
						iterator.remove();
						continue;
					}
				}
				// Only numbers of surviving entry materials are collected; removed rows contribute
				// none.
				String entryMatNumber = entry.getString("entrymaterial.masterid.number");
				if (!CadEmptyUtils.isEmpty(entryMatNumber)) {
					set.add(entryMatNumber);
				}
				billIsAllReplace = false;
			}
			// 没有明细被保留，也就不存在其替换项需要替换
			if (!billIsAllReplace || (isRePlace && isjumplevel)) {
				// 主项物料
				String number = dynamicObject.getString("material.masterid.number");
				// Main and co-product materials are collected only when some row survived or
				// nothing was removable. Example: replacements excluded and both rows of a BOM are
				// replacements, so both go, the flag stays true and the BOM's materials are
				// skipped, matching doSynce skipping that BOM.
				if (!CadEmptyUtils.isEmpty(number)) {
					set.add(number);
				}
				// 联副产品物料
				DynamicObjectCollection copEntryEntity = dynamicObject.getDynamicObjectCollection("copentry");
				for (DynamicObject copEntry : copEntryEntity) {
					String copenMatlNumber = copEntry.getString("copentrymaterial.masterid.number");
					if (!CadEmptyUtils.isEmpty(copenMatlNumber)) {
						set.add(copenMatlNumber);
					}
				}
			}
		}

		// No collected numbers leaves materialMap empty and returns without querying.
		if (CadEmptyUtils.isEmpty(set)) {
			return;
		}

		logger.info("同步制造BOM-物料转换处理，物料编码：{}", set);

		QFilter qFMasterid = new QFilter("number", "in", set);// 物料number 批量
		// Materials are matched by number with no further filter, and all matching records are
		// loaded in full.
		List<Object> queryPrimaryKeys = QueryServiceHelper.queryPrimaryKeys("bd_material", new QFilter[] { qFMasterid }, null, -1);
		DynamicObject[] materiaLoad = BusinessDataServiceHelper.load(queryPrimaryKeys.toArray(),
				EntityMetadataCache.getDataEntityType("bd_material"));

		// If none of the collected numbers exists as a material, the whole sync fails through the
		// exception handler in syncBom.
		if (CadEmptyUtils.isEmpty(materiaLoad)) {
			throw new KDBizException(ResManager.loadKDString("制造BOM所选数据物料为空。", "CostBomImportHelper_0", "macc-cad-common"));
		}

		// 按物料编码建立映射
		for (DynamicObject matDynamicObject : materiaLoad) {
			// Several materials with one number overwrite each other, and the last one loaded
			// stays in the map.
			String number = matDynamicObject.getString("number");
			materialMap.put(number, matDynamicObject);
		}
	}


	/**
	 * Translates a saved material FilterCondition into a BOM filter: the condition is run against
	 * bd_material and the matching ids become an in-list on material.masterid; a null condition,
	 * or a builder yielding no QFilter, returns null.
	 */
	private static QFilter getMatQfilter(FilterCondition filterCondition) {
		QFilter qFilter = null;
		if (filterCondition != null) {
			// 按物料过滤条件查出物料，再按物料过滤制造BOM
			MainEntityType bizEntityType = MetadataServiceHelper.getDataEntityType("bd_material");
			FilterBuilder filterBuilder = new FilterBuilder(bizEntityType, filterCondition);
			filterBuilder.buildFilter();

			QFilter matFilter = filterBuilder.getQFilter();
			if (matFilter != null) {
				DynamicObjectCollection mats = QueryServiceHelper.query("bd_material", "id",
						new QFilter[] { matFilter });
				Set<Long> matIds = new HashSet<>(MAP_INITIAL_CAPACITY);
				for (DynamicObject mat : mats) {
					matIds.add(mat.getLong("id"));
				}

				if (!CadEmptyUtils.isEmpty(matIds)) {
					qFilter = new QFilter("material.masterid", "in", matIds);
				} else {
					// When no material matches, an equality on -1L replaces the empty in-list, so
					// the condition is kept rather than dropped.
					qFilter = new QFilter("material.masterid", "=", -1L);
				}
			}
		}

		return qFilter;
	}

	/**
	 * Reads every cost BOM regardless of organization: source ids go into the returned set, and
	 * numbers of cost BOMs without a source id go into existedNum.
	 */
	private static Set<Long> getCadBomNum(Set<String> existedNum) {
		HashSet<Long> sourceIdSet = new HashSet<>();
		DynamicObjectCollection results = QueryServiceHelper.query("cad_costbom", "number,sourceid", null);
		long sourceid;
		for (DynamicObject result : results) {
			sourceid = result.getLong("sourceid");
			if (!CadEmptyUtils.isEmpty(sourceid)) {
				sourceIdSet.add(sourceid);
			} else {
				existedNum.add(result.getString("number"));
			}
		}
		return sourceIdSet;
	}

	/**
	 * 清除过期数据
	 * 
	 * @param useOrg
	 * @param manuOrgIds
	 * @param clearCadBomList
	 */
	private static void clearCadBom(Long useOrg, List<Long> manuOrgIds, List<QFilter> clearCadBomList) {
		// Without a costing organization nothing is deleted.
		if(CadEmptyUtils.isEmpty(useOrg)) return;

		// These conditions are appended to the list built by setQFilterBySyncRule, so cleanup is
		// limited to the costing organization, to manuOrgIds when given, and to the rule's type
		// and material filters.
		clearCadBomList.add(new QFilter("createorg", "=", useOrg));
		if(!CadEmptyUtils.isEmpty(manuOrgIds)){
			clearCadBomList.add(new QFilter("manuorg", "in", manuOrgIds));
		}

		List<Long> cadBomIds = new ArrayList<>(200);
		DataSet cadExistBomDataSet = QueryServiceHelper.queryDataSet("clearCadBom", "cad_costbom", "id,number,sourceid",
				clearCadBomList.toArray(new QFilter[] {}), null);
		// Rows are read from a copy so cadExistBomDataSet can still be grouped further down.
		DataSet cpCadExistBomDataSet = cadExistBomDataSet.copy();
		while (cpCadExistBomDataSet.hasNext()) {
			Row row = cpCadExistBomDataSet.next();
			cadBomIds.add(row.getLong("id"));
		}
		cpCadExistBomDataSet.close();

		// 所有的成本BOM
		if (CadEmptyUtils.isEmpty(cadBomIds)) {
			cadExistBomDataSet.close();
			return;
		}

		// 使用了的成本BOM
		DataSet cadBomSettings = QueryServiceHelper.queryDataSet("clearCadBom", "cad_bomsetting", "bom",
				new QFilter[] { new QFilter("bom", "in", cadBomIds) }, null);
		// Cost BOMs referenced by a cad_bomsetting row are kept.
		HashSet<Long> usedIdSet = new HashSet<>();
		while (cadBomSettings.hasNext()) {
			Row row = cadBomSettings.next();
			usedIdSet.add(row.getLong("bom"));
		}
		cadBomSettings.close();

		cadBomIds.removeAll(usedIdSet);

		if (CadEmptyUtils.isEmpty(cadBomIds)) {
			cadExistBomDataSet.close();
			return;
		}

		// Each resync of a manufacturing BOM saves a new cost BOM under the same number and source
		// id; grouping on those with max id yields the newest one of each, and those ids are
		// removed from cadBomIds before the delete.
		DataSet dataSet = cadExistBomDataSet.groupBy(new String[] { "number", "sourceid" }).max("id").finish();

		List<Long> existBomIds = new ArrayList<>(200);
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			existBomIds.add(row.getLong("id"));
		}
		dataSet.close();
		cadExistBomDataSet.close();

		// 剩余待删除的成本BOM
		cadBomIds.removeAll(existBomIds);

		// The delete covers whatever ids remain in cadBomIds after both removals.
		int deleteNum = DeleteServiceHelper.delete("cad_costbom",
				new QFilter[] { new QFilter("id", "in", cadBomIds) });
		logger.info("清除数据{}条", deleteNum);
	}

	/**
	 * Merges audited, enabled change orders from pdm_bom_eco and pdm_eco into one map of BOM id to
	 * latest audit time; the second source only replaces an entry with a later time.
	 */
	private static Map<Long, Date> getPdm_eco() {
		Map<Long, Date> map = new HashMap<>(MAP_INITIAL_CAPACITY);
		setPdm_eco(map, "pdm_bom_eco");
		setPdm_eco(map, "pdm_eco");
		return map;
	}

	private static void setPdm_eco(Map<Long, Date> map, String dataName) {
		QFilter statusQF = new QFilter("billstatus", "=", "C");
		QFilter enableQF = new QFilter("enable", "=", "1");
		DynamicObjectCollection pdmEcos = QueryServiceHelper.query(dataName,
				"type,pentry.pentrybom.id,auditdate", new QFilter[] { statusQF, enableQF });
		for (DynamicObject pdmEco : pdmEcos) {
			// A BOM met for the first time takes the row's audit time; later rows replace it only
			// when strictly later, so the map holds the latest time per BOM across both sources.
			if (!map.containsKey(pdmEco.getLong("pentry.pentrybom.id"))) {
				map.put(pdmEco.getLong("pentry.pentrybom.id"), pdmEco.getDate("auditdate"));
			} else if (map.get(pdmEco.getLong("pentry.pentrybom.id")).before(pdmEco.getDate("auditdate"))) {
				map.put(pdmEco.getLong("pentry.pentrybom.id"), pdmEco.getDate("auditdate"));
			}
		}
	}

	/**
	 * 刷新进度
	 * 
	 * @param opContent
	 * @param nowComplete 本次执行进度
	 * @param total
	 * @param isAddNum 进度是否累加
	 * @param progressId
	 */
	private static void refreshProgress(String opContent, int nowComplete, int total, Boolean isAddNum,
			String progressId) {
		// With no progress record for progressId nothing is updated, so callers may pass an id
		// without a record.
		ProgressParamDto paramDto = ProgressHelper.getProgressParam(progressId);
		if (paramDto == null) {
			return;
		}

		paramDto.setOpContent(opContent);
		// Accumulating mode adds nowComplete to both complete and total: complete 2 of 4 becomes 3
		// of 5.
		if (isAddNum) {
			Integer complete = paramDto.getComplete();
			paramDto.setComplete(complete + nowComplete);
			paramDto.setTotal(paramDto.getTotal() + nowComplete);
		} else {
			paramDto.setComplete(nowComplete);
		}
		// A total that CadEmptyUtils does not count as empty replaces the stored total; the batch
		// and final calls pass 0 here.
		if (!CadEmptyUtils.isEmpty(total)) {
			paramDto.setTotal(total);
		}
		paramDto.setUnit(ResManager.loadKDString("步", "CostBomImportHelper_11", "macc-cad-common"));
		paramDto.setDurationTimes(0);
		// nowComplete -1 marks the end: complete is set equal to total, whatever was written
		// above.
		if (nowComplete == -1) {
			paramDto.setComplete(paramDto.getTotal());
		}
		// The updated record is written back under the same id.
		ProgressHelper.setProgressParam(progressId, paramDto);
	}
}
