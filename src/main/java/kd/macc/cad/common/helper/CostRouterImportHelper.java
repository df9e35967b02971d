/*
 * Copies approved, enabled production process routes ("pdm_route") into cost-accounting routes
 * ("cad_router") for one accounting organization. syncRoute works out the manufacturing
 * organizations and loads the current user's saved sync rule. getQFiltersBySyncRule turns that
 * rule into route filters, and syncRoute then picks either every matching route or, through
 * getRoutesByLastedTime, the latest audited one per organization and material. syncPdmProcessRoute
 * narrows that set with getToSyncIds, which compares it against existing cad_router numbers and
 * sync times. It fills each new cad_router through fillBaseInfo and saves them all in one "save"
 * operation. Results reach the caller only through the returned string map, under the keys status,
 * qty, tip and msg.
 */
package kd.macc.cad.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.macc.cad.common.utils.CadEmptyUtils;
import kd.macc.cad.common.utils.EntityUtil;

public class CostRouterImportHelper {

    private static final Log logger = LogFactory.getLog(CostRouterImportHelper.class);
    private static final int LIST_INITIAL_CAPACITY = 10;

    /**
     * 生产工艺路线
     */
    public static Map<String, String> syncRoute(Long useOrgId, List<Long> manuOrgIds, String progressId) {
        Map<String, String> resultMsgMap = new HashMap<>(16);
        // With no accounting organization the map comes back empty, without even a status entry,
        // so callers cannot count on "status" being present.
        if (CadEmptyUtils.isEmpty(useOrgId)) {
            return resultMsgMap;
        }
        // Nothing in this class changes status afterwards, so early exits and a failed save report
        // through tip or msg while status still reads success and qty stays "0" unless a save
        // succeeds.
        resultMsgMap.put("status", "success");
        resultMsgMap.put("qty", "0");

        List<Long> orgList = new ArrayList<>(LIST_INITIAL_CAPACITY);
        // 制造组织为空时取委托生产组织
        if (CadEmptyUtils.isEmpty(manuOrgIds)) {
            // Asks the org service for organizations related to useOrgId, going from the
            // accounting view "10" to the production view "04" with includeSelf set; only this
            // branch fills orgList when the caller passed no manufacturing organizations.
            OrgRelationParam param = new OrgRelationParam();
            param.setFromViewType("10");//核算组织
            param.setToViewType("04");//生产组织
            param.setOrgId(useOrgId);
            param.setDirectViewType("toorg");
            param.setIncludeSelf(true);
            orgList.addAll(OrgUnitServiceHelper.getBizRelationOrgIds(param));
        } else {
            orgList.addAll(manuOrgIds);
        }

        // 判断当前核算组织下是否有存在生产组织，没有则返回提示
		logger.info("同步制造工艺路线，获取的生产组织：{}", SerializationUtils.toJsonString(orgList));
        if (CollectionUtils.isEmpty(orgList)) {
			logger.info("当前核算组织未找到委托方生产组织，需要从系统云-基础服务-管控策略-业务单元间协作维护委托受托关系。");
            String tip = ResManager.loadKDString("当前核算组织未找到委托方生产组织，需要从系统云-基础服务-管控策略-业务单元间协作维护委托受托关系。", "CostRouterImportHelper_0", "macc-cad-common");
            resultMsgMap.put("tip", tip);
            return resultMsgMap;
        }


		// The sync rule is stored per user: the row is found by the current user id together with
		// savetype "B", and its flags drive both the route filters and the incremental or full
		// comparison later.
		Long user = Long.valueOf(RequestContext.get().getUserId());
		QFilter userFilter = new QFilter("user", QCP.equals, user);
		QFilter saveTypeFilter = new QFilter("savetype", QCP.equals, "B");
        DynamicObject syncRuleMS = QueryServiceHelper.queryOne("cad_syncrulesave", "isincrementsync,islatestaudittime,ismainprocroute,processtype,matfilter_tag", new QFilter[]{userFilter, saveTypeFilter});
        if (syncRuleMS == null) {
			logger.info("未设置同步制造工艺路线规则，请先在【更多】->【同步制造工艺路线规则】中设置后再进行同步。");
            String tip = ResManager.loadKDString("未设置同步制造工艺路线规则，请先在【更多】->【同步制造工艺路线规则】中设置后再进行同步。", "CostRouterImportHelper_1", "macc-cad-common");
            resultMsgMap.put("tip", tip);
            return resultMsgMap;
        }

		// Only the full-sync branch below uses this list; the latest-audit branch rebuilds the
		// same filters inside getRoutesByLastedTime before loading.
		List<QFilter> qFilters = getQFiltersBySyncRule(orgList, syncRuleMS);
        Boolean isLatestAuditTime = syncRuleMS.getBoolean("islatestaudittime");
        DynamicObject[] routes = null;
        //是否获取最新生产工艺路线
        if (isLatestAuditTime) {//获取时相同组织相同物料下最新的生产工艺路线
			routes = getRoutesByLastedTime(orgList, syncRuleMS);
        } else {//否则，同步全量
			// Only id, number and audittime are loaded here, which is all getToSyncIds reads; the
			// complete route objects are loaded later by id.
			routes = BusinessDataServiceHelper.load("pdm_route", "id,number,audittime",
                    qFilters.toArray(new QFilter[0]));
        }
		logger.info("同步制造工艺路线。总数：{}", routes == null ? 0 : routes.length);
        if (CadEmptyUtils.isEmpty(routes)) {
			String tip = ResManager.loadKDString("已经同步到最新了。", "CostRouterImportHelper_2", "macc-cad-common");
            resultMsgMap.put("tip", tip);
            return resultMsgMap;
        } else { //同步制造工艺路线
			// manuOrgIds is passed as the caller gave it, not the resolved orgList, so when the
			// caller passed none the existing cad_router lookup in getCadRoute runs without an
			// organization filter.
			syncPdmProcessRoute(routes, useOrgId, manuOrgIds, syncRuleMS, resultMsgMap);
        }

        return resultMsgMap;
    }

    /**
     * 生产工艺路线同步
     *
	 * @param routes 待同步的生产工艺路线
     * @param createOrg 核算组织
     * @param manuOrgIds 制造组织
     */
	private static void syncPdmProcessRoute(DynamicObject[] routes, Long createOrg, List<Long> manuOrgIds,
                                            DynamicObject syncRuleMS, Map<String, String> resultMsgMap) {
        Boolean isIncrementSync = syncRuleMS.getBoolean("isincrementsync");
        List<Long> routeIds = getToSyncIds(routes, manuOrgIds, isIncrementSync);
		logger.info("同步制造制造工艺路线-获取的需要同步的制造工艺路线：{}", SerializationUtils.toJsonString(routeIds));
        // Reloads the chosen routes in full so that copyPropertiesWithOutId below sees every field
        // and entry, including the process and activity entries.
        DynamicObject[] processroutes =
                BusinessDataServiceHelper.load(routeIds.toArray(), EntityMetadataCache.getDataEntityType("pdm_route"));
        if (CadEmptyUtils.isEmpty(processroutes)) {
			logger.info("已同步到最新的数据。");
            String tip = ResManager.loadKDString("已经同步到最新了。", "CostRouterImportHelper_2", "macc-cad-common");
            resultMsgMap.put("tip", tip);
            return;
        }
        List<DynamicObject> cadrouters = new ArrayList<>(LIST_INITIAL_CAPACITY);

		QFilter statusFilter = new QFilter("status", QCP.equals, "C");
		QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
		QFilter auxptFilter = new QFilter("isuseauxpty", QCP.equals, Boolean.TRUE);
        // Collects the master ids of approved, enabled materials that use auxiliary properties;
        // fillBaseInfo compares them with each route material's masterid to decide whether the new
        // route must stay a draft.
        DynamicObjectCollection materials = QueryServiceHelper.query("bd_material", "id,masterid as masterId",
                new QFilter[]{statusFilter, enableFilter, auxptFilter});
        Set<Long> matWithAuxpt = new HashSet<>(LIST_INITIAL_CAPACITY);
        for (DynamicObject material : materials) {
            matWithAuxpt.add(material.getLong("masterId"));
        }
		logger.info("同步制造制造工艺路线-查找启用辅助属性的物料，个数{}", matWithAuxpt.size());

        for (DynamicObject processroute : processroutes) {
            // Each source route gets a brand-new cad_router, and copying without the id means the
            // save below inserts records instead of updating existing ones.
            DynamicObject cadrouter = BusinessDataServiceHelper.newDynamicObject("cad_router");

            EntityUtil.copyPropertiesWithOutId(cadrouter, processroute);
			fillBaseInfo(createOrg, cadrouter, processroute, matWithAuxpt);

            DynamicObjectCollection processentry = processroute.getDynamicObjectCollection("processentry");
            DynamicObjectCollection cadroutprocessentry = cadrouter.getDynamicObjectCollection("processentry");
            // The process stage is carried over by position: entry i and activity j of the copy
            // are assumed to line up with entry i and activity j of the source, as produced by the
            // copy above.
            if (processentry != null && processentry.size() > 0) {
                for (int i = 0; i < processentry.size(); i++) {
                    DynamicObjectCollection actentryentity =
                            processentry.get(i).getDynamicObjectCollection("actentryentity");
                    DynamicObjectCollection cadroutentity =
                            cadroutprocessentry.get(i).getDynamicObjectCollection("actentryentity");
                    if (actentryentity != null && actentryentity.size() >= 1) {
                        for (int j = 0; j < actentryentity.size(); j++) {
                            DynamicObject activity = actentryentity.get(j).getDynamicObject("activity");
                            if (activity != null) {
                                cadroutentity.get(j).set("processstage", activity.get("processstage"));
                            }
                        }
                    }
                }
            }

            cadrouters.add(cadrouter);
        }

		logger.info("同步制造制造工艺路线-创建工艺路线实体，个数{}", cadrouters.size());

        // All new routes go through a single save operation; when it reports failure, the whole
        // OperationResult is serialized into msg and no success count is written.
        OperationResult result =
                OperationServiceHelper.executeOperate("save", "cad_router", cadrouters.toArray(new DynamicObject[0]),
                        OperateOption.create());
        if (result.isSuccess()) {
            List<Object> successPkIds = result.getSuccessPkIds();
			logger.info("同步制造制造工艺路线成功。同步成功个数：" + successPkIds.size());
            String tip = String.format(ResManager.loadKDString("同步完成，已成功同步%s条数据。", "CostRouterImportHelper_3", "macc-cad-common"),
                    successPkIds.size());
            resultMsgMap.put("tip", tip);
            resultMsgMap.put("qty", String.valueOf(successPkIds.size()));
        } else {
			logger.info("同步制造制造工艺路线失败。");
            resultMsgMap.put("msg", SerializationUtils.toJsonString(result));
        }
    }

    /**
     * 获取委托生产组织下需要同步的ID集合
     *
     * @param routes 生产工艺路线
     * @param manuOrgIds 制造组织
     * @param isIncrementSync 是否增量
     */
    private static List<Long> getToSyncIds(DynamicObject[] routes, List<Long> manuOrgIds, Boolean isIncrementSync) {
        List<Long> ids = new ArrayList<>(LIST_INITIAL_CAPACITY);
        Map<String, Date> existCadRoute = getCadRoute(manuOrgIds);
        Set<String> existNumbers = existCadRoute.keySet();
        // In incremental mode a route is taken only if its number has no cad_router yet, so routes
        // already copied are never refreshed.
        if (isIncrementSync) {
            for (DynamicObject route : routes) {
                String number = route.getString("number");
                if (!existNumbers.contains(number)) {
                    ids.add(route.getLong("id"));
                }
            }
        } else {
            // In full mode routes already present are also taken when their audit time differs
            // from the stored synctime. For example, a route audited at t2 whose cad_router holds
            // synctime t1 is taken again, while a present route with no audit time is skipped.
            for (DynamicObject route : routes) {
                String number = route.getString("number");
                if (!existNumbers.contains(number)) {
                    ids.add(route.getLong("id"));
                } else {
                    Date auditTime = route.getDate("audittime");
                    Date syncTime = existCadRoute.get(number);
                    if (auditTime != null && !auditTime.equals(syncTime)) {
                        ids.add(route.getLong("id"));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * 获取核算中心的制造工艺路线
     */
    private static Map<String, Date> getCadRoute(List<Long> manuOrgs) {
        Map<String, Date> map = new HashMap<>(16);
        // An empty filter array means that, without manufacturing organizations, every cad_router
        // row is read.
        QFilter[] qFilters = new QFilter[] {};
        if (!CadEmptyUtils.isEmpty(manuOrgs)) {
            qFilters = new QFilter[] {new QFilter("manuorg", QCP.in, manuOrgs)};
        }
        DynamicObjectCollection results = QueryServiceHelper.query("cad_router", "number,synctime", qFilters);

        for (DynamicObject result : results) {
            String number = result.getString("number");
            // When several cad_router rows share a number, only the first row returned keeps its
            // synctime in the map.
            if (!map.containsKey(number)) {
                map.put(number, result.getDate("synctime"));
            }
        }
        return map;
    }

    /**
     * 设置成本核算组织的制造工艺路线信息
     *
     * @param createOrg 创建组织
     * @param cadrouter 成本核算的制造工艺路线
     * @param processRoute 生产工艺
     * @param matWithAuxpt 启用辅助属性的物料
     */
	private static void fillBaseInfo(Long createOrg, DynamicObject cadrouter, DynamicObject processRoute,
                                     Set<Long> matWithAuxpt) {
		// The copy is saved as already audited, with the current user as both creator and auditor;
		// the auxiliary-property check further down may reset this to draft.
		cadrouter.set("status", "C");
		cadrouter.set("creator", RequestContext.getOrCreate().getUserId());
		cadrouter.set("creator_id", RequestContext.getOrCreate().getUserId());
		cadrouter.set("createtime", new Date());
		cadrouter.set("auditor", RequestContext.getOrCreate().getUserId());
		cadrouter.set("auditor_id", RequestContext.getOrCreate().getUserId());
		cadrouter.set("audittime", new Date());
        // synctime stores the source route's audit time, which is the value getToSyncIds compares
        // on the next full sync; synctimestamp holds the same instant in milliseconds and is left
        // unset when there is no audit time.
        cadrouter.set("synctime", processRoute.getDate("audittime"));
        if (processRoute.getDate("audittime") != null) {
            cadrouter.set("synctimestamp", processRoute.getDate("audittime").getTime());
        }

        DynamicObject bomversion = processRoute.getDynamicObject("bomversion");
        if (bomversion != null) {
        	// 根据生产BOM编码获取成本BOM，并把最新的成本BOM设置上去
            String number = bomversion.getString("number");
            // Looks up the cost BOMs that share the production BOM version's number and keeps the
            // one with the latest synctime. For example, with synctimes t1 and t2 where t2 is
            // later, the t2 BOM wins, and rows without synctime are ignored.
            DynamicObject[] costbomData = BusinessDataServiceHelper.load("cad_costbom", "id,synctime", new QFilter[] {
                new QFilter("number", "=", number) });
        	DynamicObject recentCostBom = null;
        	Date recentDate = null;
			for (DynamicObject costbomDatum : costbomData) {
				Date synctime = costbomDatum.getDate("synctime");
				if (synctime == null) {
					continue;
				}
				if (recentDate == null) {
					recentDate = synctime;
					recentCostBom = costbomDatum;
				} else if (recentDate.compareTo(synctime) < 0) {
					recentDate = synctime;
					recentCostBom = costbomDatum;
				}
			}
        	// If no matching cost BOM has a synctime, recentCostBom is still null and the copied BOM
        	// version is cleared.
        	cadrouter.set("bomversion", recentCostBom);
        }
        // The control strategy is looked up for cad_router under the accounting organization
        // passed in as createOrg.
        cadrouter.set("ctrlstrategy", BaseDataServiceHelper.getBdCtrlStrgy("cad_router", String.valueOf(createOrg)));
		// The creating organization is set as a bos_org object carrying only its id, while the
		// manufacturing organization is taken from the production route's own createorg.
		DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
		org.set("id", createOrg);
		cadrouter.set("createorg", org);
        cadrouter.set("manuorg", processRoute.get("createorg"));
        // 物料
        if (cadrouter.getDynamicObject("material") != null) {
            // The copied material is replaced by a full bd_material load so that masterid and the
            // auxiliary-property data are available below.
            Object materialId = cadrouter.getDynamicObject("material").getPkValue();
            DynamicObject material =
                    BusinessDataServiceHelper.loadSingle(materialId, EntityMetadataCache.getDataEntityType("bd_material"));
            cadrouter.set("material", material);
            // 物料启用辅助属性而生产工艺路线没有辅助属性时，状态设为暂存并清空审核信息
            if (matWithAuxpt.contains(material.getLong("masterid")) && (processRoute.getDynamicObject("auxproperty") == null
                || processRoute.getDynamicObject("auxproperty").getLong("id") == 0)) {
                cadrouter.set("status", "A");
                cadrouter.set("auditor", 0L);
                cadrouter.set("auditor_id", 0L);
                cadrouter.set("audittime", null);
            }

            // 影响的辅助属性
			cadrouter.set("auxproperty",
				CalcDimenHelper.getAffectAuxpty(cadrouter.get("material"), cadrouter.get("auxproperty")));

            // The key column is built from the material's masterid and the auxiliary property just
            // set, so it must run after the auxproperty assignment above.
            Map<String, Object> keycolMap = new HashMap<>(16);
            keycolMap.put("material", cadrouter.get("material.masterid"));
            keycolMap.put("auxproperty", cadrouter.get("auxproperty"));
            cadrouter.set("keycol", CalcKeyHelper.getCalcKey(keycolMap, new ArrayList(), true).getKeycol());
        }
    }

    /**
     * 同步过滤条件
     *
     * @param productOrgs 生产组织
     * @param syncRuleMS 同步规则
     */
    private static List<QFilter> getQFiltersBySyncRule(List<Long> productOrgs, DynamicObject syncRuleMS) {
        Boolean isMainProcRoute = syncRuleMS.getBoolean("ismainprocroute");
        String processType = syncRuleMS.getString("processtype");
        String matfilter = syncRuleMS.getString("matfilter_tag");
        List<QFilter> qFilters = new ArrayList<>(LIST_INITIAL_CAPACITY);
		// Routes must match the rule's process type and its main-route flag exactly, whichever
		// value the rule holds.
		qFilters.add(new QFilter("processtype", QCP.equals, processType));
		qFilters.add(new QFilter("ismainprocess", QCP.equals, isMainProcRoute));

        if (!CadEmptyUtils.isEmpty(matfilter)) {
            // matfilter_tag holds a JSON filter condition over bd_material; it is built into a
            // QFilter and resolved to concrete material ids before being applied to routes.
            FilterCondition filterCondition = SerializationUtils.fromJsonString(matfilter, FilterCondition.class);
            MainEntityType bizEntityType = MetadataServiceHelper.getDataEntityType("bd_material");
            FilterBuilder filterBuilder = new FilterBuilder(bizEntityType, filterCondition);
            filterBuilder.buildFilter();
            QFilter matFilter = filterBuilder.getQFilter();
            if (matFilter != null) {
                DynamicObjectCollection mats = QueryServiceHelper.query("bd_material", "id", new QFilter[] {matFilter});
                Set<Long> matIds = new HashSet<>(16);
                for (DynamicObject mat : mats) {
                    matIds.add(mat.getLong("id"));
                }
                if (!CadEmptyUtils.isEmpty(matIds)) {
                    qFilters.add(new QFilter("material", QCP.in, matIds));
                } else {
                    // When the condition matches no material, a material equal to -1 condition is
                    // added instead of dropping the filter, so an empty match narrows the route
                    // query rather than widening it.
                    qFilters.add(new QFilter("material", QCP.equals, -1L));
				}
            }
        }

		// Routes are further limited to the given production organizations and to status C and
		// enable 1.
		qFilters.add(new QFilter("createorg", QCP.in, productOrgs));
		qFilters.add(new QFilter("status", QCP.equals, 'C'));
		qFilters.add(new QFilter("enable", QCP.equals, '1'));
        return qFilters;
    }

    /**
     * 同步过滤条件。根据审核时间来获取最新的生产工艺路线
     *
     * @param productOrgs 生产组织
     * @param syncRuleMS 同步规则
     */
    private static DynamicObject[] getRoutesByLastedTime(List<Long> productOrgs, DynamicObject syncRuleMS) {
        List<QFilter> qFilters = getQFiltersBySyncRule(productOrgs, syncRuleMS);

        // Sorting by audittime descending puts the newest route first, so the first one kept for
        // each key is the latest.
        DynamicObject[] results = BusinessDataServiceHelper.load("pdm_route", "id,number,material,createorg,audittime",
            qFilters.toArray(new QFilter[0]), "audittime DESC");
        List<DynamicObject> routes = new ArrayList<>(LIST_INITIAL_CAPACITY);
        Set<String> keys = new HashSet<>(LIST_INITIAL_CAPACITY);
        for (DynamicObject result : results) {
            Long createOrg = result.getLong("createorg.id");
            Long material = result.getLong("material.id");
            // The key pairs the organization id and material id. For example, two routes for org
            // 100 and material 5 audited at t1 and a later t2 both give "100@5", and only the t2
            // route is kept because Set.add returns false for the second.
            String key = createOrg + "@" + material;
            if (keys.add(key)) {
                routes.add(result);
            }
        }
        return routes.toArray(new DynamicObject[0]);
    }
}
