/*
 * Runs the custom pricing plugins named in calculation rules and writes their results. For each
 * accounting organization, getCostTypes resolves the cost types, and getFields and getQFilter
 * select enabled rule plans whose rule is not the manual one. Each distinct cost type and rule
 * pair then loads its plugin class by reflection and calls it. The returned rows go in batches to
 * one of three abstract transforms chosen by entity name, and their counts are summed.
 * matNotExistInvalidPrice then expires effective prices for materials the plugin did not return,
 * writing directly to the table through getDBRoute.
 */
package kd.macc.cad.common.price;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.constants.PriceRuleConstants;
import kd.macc.cad.common.utils.CadEmptyUtils;
import kd.macc.cad.common.utils.DateUtils;

/**
 * 采购取价：调用计算规则中配置的自定义算法插件维护价格
 */
public abstract class PurchasePricing {

    /**
     * Passed as the algo key of the plan DataSet query.
     */
    private  static final String algoKey = "kd.macc.cad.common.abs.PurchasePricing";

    /**
     * Example: a plugin returning 25000 rows is split into batches of 10000, 10000 and 5000, each
     * passed to the transform on its own.
     */
    private static final Integer batchSize = 10000;
    /**
     * 日志
     */
    public static final Log logger = LogFactory.getLog(PurchasePricing.class);

    /**
     * 执行自定义插件
     *
     * @param entityName
     * @param orgList
     * @param accountList
     * @param createId
     * @param costType
     * @return
     */
    public Map<String,Object> executeRulePlugin(String entityName, List<Long> orgList, List<Long> accountList, Long createId,Long costType)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        logger.info("executeRulePlugin param entityName==>{},orgList==>{},accountList==>{},costType == >{}",entityName,orgList,accountList,costType);
        // Holds "count" and, when rows are expired, "updateCount"; because put replaces the value,
        // updateCount reflects the last rule that expired rows.
        Map<String,Object> map = new HashMap<>();
        int count = 0;
        // 循环成本核算组织集合
        for (Long org : orgList) {
            // 获取当前成本核算组织下设置了非手工维护的取价规则
            DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, "cad_calcruleplan",
                    getFields(entityName), new QFilter[]{getQFilter(entityName, getCostTypes(org, accountList,costType))}, null);
            // Grouping without aggregates leaves one row per distinct pair, so a rule used by
            // several plan entries still runs its plugin once per cost type.
            DataSet groupDataSet = dataSet.groupBy(new String[]{"costtype", "rule"}).finish();
            Iterator<Row> iterator = groupDataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long planCostType = row.getLong("costtype");
                Long ruleId = row.getLong("rule");
                // 获取到自定义的计算规则，通过算法插件去获取对应数据，并保存
                DynamicObject rule = QueryServiceHelper.queryOne("cad_calcrule", "plugin,name",
                        new QFilter[]{new QFilter("id", "=", ruleId)});
                String plugin = rule.getString("plugin");
                if (CadEmptyUtils.isEmpty(plugin)){
                    logger.info("标准成本卷算价目表采购取价，采购取价规则==>{}对应的插件为空，取价退出。",rule.getString("name"));
                    continue;
                }
                // The plugin value must be a fully qualified class name with a public no-argument
                // constructor implementing PurEventPlugin; otherwise the reflection or cast
                // exception propagates and stops the whole run.
                Class<?> clazz = Class.forName(plugin);
                PurEventPlugin pur = (PurEventPlugin) clazz.newInstance();
                // 采购取价中返回的数据，通过PricePluginPojo存储
                List<PricePluginPojo> result = pur.pricingPluginCall(entityName, org, planCostType, ruleId);
                logger.info("自定义采购取价共返回数据==>{}条",result.size());
                // An empty plugin result skips both the transforms and the expiry pass, so it
                // expires nothing.
                if (!result.isEmpty()){
                    List<List<PricePluginPojo>> partition = Lists.partition(result, batchSize);
                    for (List<PricePluginPojo> list:partition){
                        //按照实体类型处理取价
                        if ("cad_purprices".equals(entityName)){
                            //采购价核算数据转换
                            count+=purPriceTransform(planCostType, ruleId, createId, list);
                        }
                        if ("cad_outsourceprice".equals(entityName)){
                            //委外定价核算数据转换
                            count+=outPriceTransform(planCostType, ruleId, createId, list);
                        }
                        if ("cad_resourceout".equals(entityName)){
                            //发出资源定价核算数据转换
                            count+=outResourcePriceTransform(planCostType, ruleId, createId, list);
                        }
                    }
                    //规则勾选“物料不存在是否失效”时，将算法未返回物料的有效单据行置为失效
                    matNotExistInvalidPrice(entityName, planCostType, ruleId, createId, result, map);

                }
            }
            groupDataSet.close();
            dataSet.close();
        }
        map.put("count",count);
        return map;
    }

    /**
     * 物料不存在是否失效
     * @param entityName
     * @param planCostType
     * @param ruleId
     * @param createId
     * @param result
     * @param map
     */
    private void matNotExistInvalidPrice(String entityName, Long planCostType, long ruleId, Long createId,
                                         List<PricePluginPojo> result, Map<String, Object> map) {

        // Nothing is expired when the rule row is missing or its invalidprice flag is off.
        DynamicObject rule = QueryServiceHelper.queryOne("cad_calcrule", "invalidprice",
                new QFilter[]{new QFilter("id", "=", ruleId)});

        if (rule != null && rule.getBoolean("invalidprice")) {
            Date now = new Date();
            List<Long> materialIds = new ArrayList<>();
            for (PricePluginPojo pricePluginPojo : result) {
                if(!CadEmptyUtils.isEmpty(pricePluginPojo.getMaterialId())){
                    materialIds.add(pricePluginPojo.getMaterialId());
                }
            }

            //失效条件，开始日期<=当前日期，结束日期 >当前日期 ；该物料未在取价接口范围数据中，且定价规则=规则id
            QFilter qFilter = new QFilter("costtype", "=", planCostType);
            // Without any collected material ids, the filter has no exclusion, so every currently
            // effective row of this rule and cost type is expired.
            if (!materialIds.isEmpty()) {
                qFilter.and("material", "not in", materialIds);
            }

            // Together these conditions select rows effective at this moment: effectdate <= now <
            // expdate.
            qFilter.and("effectdate", "<=", now);
            qFilter.and("expdate", ">", now);
            qFilter.and("pricerule", "=", ruleId);

            DynamicObjectCollection ids = QueryServiceHelper.query(entityName, "id", new QFilter[]{qFilter});
            logger.info("需要失效的物料个数：{}", ids.size());

            if (!ids.isEmpty()) {
                List<Long> collect = new ArrayList<>();
                ids.forEach(item -> {
                    collect.add(item.getLong("id"));
                });

                // Builds the SQL IN list, for example ids 11, 12 and 13 become (11,12,13); all ids
                // go into one statement.
                StringJoiner updateIds = new StringJoiner(",", "(", ")");
                for (Long id : collect) {
                    updateIds.add(id.toString());
                }
                map.put("updateCount", collect.size());

                // The same timestamp is written to both fexpdate and fmodifytime, so the recorded
                // modify time is the new expiry time rather than now.
                String expDate = DateUtils.formatDate(DateUtils.getPreSeveralEndDay(now, 1), "yyyy-MM-dd HH:mm:ss");
                //更新单据：失效日期置为前一天的结束时间；更新单据的修改人、修改时间
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
                // The alias is the physical table name, and fexpdate, fmodifytime, fmodifierid and
                // fid are its column names.
                String table = dataEntityType.getAlias();

                // This direct update runs on the route from getDBRoute, which subclasses may
                // override.
                DB.update(getDBRoute(), "update " + table + " set fexpdate=" + "'" + expDate + "'" + ",fmodifytime="
                        + "'" + expDate + "'" + ",fmodifierid=" + createId + " where fid in " + updateIds.toString());
            }
        }
    }

    /**
     * 采购价核算数据转换
     * @param costType
     * @param ruleId
     * @param createId
     * @param data
     */
    protected abstract int purPriceTransform(Long costType, long ruleId,  Long createId,  List<PricePluginPojo> data);

    /**
     * 委外定价核算数据转换
     * @param costType
     * @param ruleId
     * @param createId
     * @param pricePluginList
     * @return
     */
    protected abstract int outPriceTransform(Long costType, long ruleId, Long createId, List<PricePluginPojo> pricePluginList);

    /**
     * 发出资源核算数据转换
     * @param costType
     * @param ruleId
     * @param createId
     * @param pricePluginList
     * @return
     */
    protected abstract int outResourcePriceTransform(Long costType, long ruleId, Long createId, List<PricePluginPojo> pricePluginList);

    /**
     * 将传入的单据行设置为失效
     *
     * @param now
     * @param invalidateList
     * @param entityNum
     */
    protected void invalidBill(Date now, List<DynamicObject> invalidateList, String entityNum) {
        // Helper for subclasses: sets expdate to the given time on each object and saves them
        // together; an empty list saves nothing.
        logger.info("自定义采购取价失效单据条数==>{},实体编码==>{}",invalidateList.size(),entityNum);
        if (!invalidateList.isEmpty()) {
            for (DynamicObject data : invalidateList) {
                data.set("expdate", now);
            }
            SaveServiceHelper.update(invalidateList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 获取成本类型
     *
     * @param org
     * @param accountList
     * @param costType
     * @return
     */
    private Set<Long> getCostTypes(Long org, List<Long> accountList,Long costType) {
        // A non-empty costType short-circuits the lookup and becomes the only cost type searched.
        Set<Long> collect = new HashSet<>();
        if (!CadEmptyUtils.isEmpty(costType)){
            //如果标准成本卷算中指定了成本类型 则直接使用  否则后续取当前核算组织引入过来的成本类型
            collect.add(costType);
            return collect;
        }
        // 获取当前核算组织，引入过来的成本类型
        QFilter qFilter = new QFilter("calorg", "=", org);
        // An empty account list means the organization's cost types are not filtered by cost
        // account.
        if (!accountList.isEmpty()){
            qFilter.and("costaccount", "in", accountList);
        }
        Date now = new Date();
        qFilter.and("effectdate", "<=", now);
        qFilter.and("invaliddate", ">", now);
        // Only links that are effective now and have business status 1 count.
        qFilter.and("bizstatus", "=","1");
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("cal_bd_costtypeorg", "costtype", new QFilter[]{qFilter});
        if (!dynamicObjectCollection.isEmpty()) {
            Set<Long> costtypes = dynamicObjectCollection.stream().map(c -> c.getLong("costtype")).collect(Collectors.toSet());
            QFilter costQf = new QFilter("id", "in", costtypes);
            // Returns the entry-level cost types whose header is of type 0 and whose entry
            // attribute is 1, not the header ids; the set can be empty.
            costQf.and("type","=","0");
            costQf.and("costtypeentry.costtypeattr","=","1");

            DynamicObjectCollection costTypes = QueryServiceHelper.query("cad_costtype",
                    "costtypeentry.costtype.name as name,costtypeentry.costtype as costtype",
                    new QFilter[]{costQf});
            for (DynamicObject dynamicObject : costTypes) {
                logger.info("标准成本卷算价目表采购取价,当前核算组织==>{},获取到对应的成本类型为==>{}",org,dynamicObject.getString("name"));
                collect.add(dynamicObject.getLong("costtype"));
            }
        }
        return collect;
    }

    /**
     * 创建过滤条件
     *
     * @param entityName
     * @param costTypes
     * @return
     */
    private QFilter getQFilter(String entityName, Set<Long> costTypes) {
        // Limits plans to enabled ones for the resolved cost types, then excludes the manual rule
        // of the matching entry type.
        QFilter qFilter = new QFilter("costtype", "in", costTypes);
        qFilter.and("enable", "=", true);
        if ("cad_purprices".equals(entityName)){
            //采购取价
            qFilter.and("purpricesentry.purrule", "!=", PriceRuleConstants.PUR_MANUALLY_ID);
        }else if("cad_resourceout".equals(entityName)){
            //发出资源定价
            qFilter.and("outresourceentry.outresrule", "!=", PriceRuleConstants.OUTRES_MANUALLY_ID);
        }else{
            //委外定价
            qFilter.and("outpriceentry.outprirule", "!=", PriceRuleConstants.OUTPRI_MANUALLY_ID);
        }
        return qFilter;
    }

    /**
     * 需要查询的字段
     *
     * @param entityName
     * @return
     */
    private String getFields(String entityName) {
        // Each branch aliases its entry rule field as rule, so the caller reads
        // row.getLong("rule") whatever the entity.
        StringBuilder fields = new StringBuilder("id,name,number,costtype,");
        if ("cad_purprices".equals(entityName)) {
            fields.append("purpricesentry.purrule as rule");
        } else if ("cad_resourceout".equals(entityName)) {
            fields.append("outresourceentry.outresrule as rule");
        } else {
            fields.append("outpriceentry.outprirule as rule");
        }
        return fields.toString();
    }

    /**
     * Route of the direct SQL update in matNotExistInvalidPrice; protected so a subclass can
     * return a different route.
     */
    protected DBRoute getDBRoute() {
        return DBRoute.of("cal");
    }
}
