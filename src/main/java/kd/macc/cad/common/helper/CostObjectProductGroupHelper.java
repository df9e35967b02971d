/*
 * Finds or builds product group records (cad_productintogroup) that tie a main product to its
 * co-products and by-products, and reads and saves cost objects (cad_costobject). getOrCreatPg
 * takes three inputs: the key map from getProductGruopMainMatMap, the BOM quantity map from
 * getProBillBomComp and one group from getMatGroupMap. It either extends the matched group's
 * entries or builds a new group and adds it to that same key map. Entry weights are BOM-based
 * quantities normalised to sum to one and are written into a caller-supplied map keyed by entry
 * id. dealProductGroup then numbers the groups in the map and returns them all.
 */
package kd.macc.cad.common.helper;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.macc.cad.common.enums.CostObjectEnum;
import kd.macc.cad.common.utils.CadEmptyUtils;
import kd.macc.cad.common.utils.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 成本对象的产品组（产品汇总关系维护）处理
 */
public class CostObjectProductGroupHelper {

    private static final Log logger = LogFactory.getLog(CostObjectProductGroupHelper.class);

    /**
     * 获取产品汇总关系维护，按主件物料组合键分组
     */
    public static Map<String, DynamicObject> getProductGruopMainMatMap(String acctOrgId, Set<Object> mainMatIds) {
        // One timestamp serves both date bounds, so the effect and expiry filters test the same
        // instant.
        Date now = new Date();
        //根据当前组织获取主件所对应的产品汇总关系维护
        List<QFilter> qfList = new ArrayList<>(10);
        Map<String, DynamicObject> productGruopMap = new HashMap<>(16);
        // Only groups of type 1, in status C, of the given calculation org and effective now are
        // returned. The material filter matches a group if any of its entry rows has a material
        // master in mainMatIds, not only the first row.
        qfList.add(new QFilter("grouptype", "=", "1"));
        // acctOrgId must be a numeric string, since Long.valueOf throws otherwise.
        QFilter orgQF = new QFilter("calorg", "=", Long.valueOf(acctOrgId));
        qfList.add(orgQF);
        qfList.add(new QFilter("entryentity.material.masterid", "in", mainMatIds));
        qfList.add(new QFilter("status", "=", "C"));
        qfList.add(new QFilter("effectdate", "<=", now));
        qfList.add(new QFilter("expdate", ">", now));
        // Primary keys are queried first, then full objects are loaded, so the entry collection is
        // available for building keys.
        List<Object> pgIds = QueryServiceHelper.queryPrimaryKeys("cad_productintogroup", qfList.toArray(new QFilter[0]), "", -1);
        if (CadEmptyUtils.isEmpty(pgIds)) {
            return productGruopMap;
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("cad_productintogroup");
        DynamicObject[] productGruops = BusinessDataServiceHelper.load(pgIds.toArray(), dataEntityType);
        // Each group is keyed by its first entry row. If two groups yield the same key, the one
        // loaded later replaces the earlier one.
        for (DynamicObject productGruop : productGruops) {
            DynamicObjectCollection pgEntryEntity = productGruop.getDynamicObjectCollection("entryentity");
            DynamicObject mainMatRow = pgEntryEntity.get(0);//主件一定在分录第一行
            String pgMatCompoKey = getPGMatCompoKey(mainMatRow);
            productGruopMap.put(pgMatCompoKey, productGruop);
        }
        return productGruopMap;
    }

    private static String getPGMatCompoKey(DynamicObject pg) {
        DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(pg.getLong("material.id"), "bd_material");
        StringBuilder sb = new StringBuilder();
        long materialId = pg.getLong("material.id");
        // Falls back to reading material as a plain value when the material.id path yields
        // nothing.
        if (CadEmptyUtils.isEmpty(materialId)){
            materialId = pg.getLong("material");
        }
        sb.append(pg.get("producttype")).append('@').append(materialId);
        if (BomRouterHelper.isEnableMatversion(material) && pg.get("matversion") != null) {
            sb.append('@').append(pg.getLong("matversion.id"));
        }
        if (BomRouterHelper.isEnableAuxprop(material)) {
            sb.append('@').append(pg.getLong("auxpty.id"));
        }
        return sb.toString();
    }


    /**
     * 构造主件组内按BOM每台用量分配需要的数量 并赋值到主件组分录的权重字段
     */
    public static Map<String, BigDecimal> getProBillBomComp(List<DynamicObject> proBills) {
        // Only main rows (producttype C) are indexed, by BOM id, because co-products hang off the
        // main item's BOM. Several production rows may share one BOM.
        Map<Long, List<Long>> proBillToBomIdMap = new HashMap<>(16);
        //1 .主件按bomID分组，存下id
        for (DynamicObject proBill : proBills) {
            String productType = proBill.getString("producttype");
            if ("C".equals(productType)) {
                proBillToBomIdMap.computeIfAbsent(proBill.getLong("bomid"), s -> new ArrayList<>()).add(proBill.getLong("id"));
            }
        }
        //2 .根据bomId 查出BOM对应的联副产品分录
        String fields = "id,copentry.copentrytype AS copentrytype, copentry.copentrymaterial.masterid AS copentrymaterial, copentry.copentryqty AS copentryqty";
        // Each result row carries one co-product entry of a BOM, so the same BOM id can come back
        // on several rows.
        DynamicObjectCollection boms = QueryServiceHelper.query("pdm_mftbom", fields, new QFilter[]{new QFilter("id", "in", proBillToBomIdMap.keySet())});
        // Translates the BOM co-product entry type code to the product type letter used on
        // production rows. Any other code puts the text null into the key.
        Map<String, String> bomTypeToMftType = new HashMap<>(2);
        bomTypeToMftType.put("10720", "A");
        bomTypeToMftType.put("10730", "B");
        Map<String, BigDecimal> bomMatMap = new HashMap<>(16);
        for (DynamicObject bom : boms) {
            List<Long> proBillIds = proBillToBomIdMap.get(bom.getLong("id"));
            // The quantity is recorded once per production row that uses the BOM, under
            // proBillId@A-or-B@materialMasterId. This is the same shape getWeight builds from
            // id@producttype@material. A repeated key keeps the last quantity.
            for (Long proBillId : proBillIds) {
                //3 .用上述物料对应的key，存下数量 供产品组生成用
                StringBuilder matKey = new StringBuilder();
                matKey.append(proBillId).append('@').append(bomTypeToMftType.get(bom.get("copentrytype"))).append('@').append(bom.get("copentrymaterial"));
                bomMatMap.put(matKey.toString(), bom.getBigDecimal("copentryqty"));
            }
        }
        return bomMatMap;
    }

    /*
     * 按父节点将单据分组，无父节点的行作为组的根
     */
    public static Map<Long, List<DynamicObject>> getMatGroupMap(List<DynamicObject> proBillList) {
        // Two passes let a child that appears before its parent in the list still attach. Here
        // every row with an empty pnodeId starts a group keyed by its nodeId and becomes that
        // list's first element.
        Map<Long, List<DynamicObject>> matGroupMap = new HashMap<>();
        for (DynamicObject row : proBillList) {
            if (CadEmptyUtils.isEmpty(row.getLong("pnodeId"))) {
                matGroupMap.computeIfAbsent(row.getLong("nodeId"), r -> new ArrayList<>()).add(row);
            }
        }
        for (DynamicObject row : proBillList) {
            // Only direct children of a root are attached. A row whose parent is itself a child,
            // or is absent, is logged and left out of every group.
            if (!CadEmptyUtils.isEmpty(row.getLong("pnodeId"))) {
                List<DynamicObject> group = matGroupMap.get(row.getLong("pnodeId"));
                if (group != null) {
                    group.add(row);
                } else {
                    logger.info("matGroupMap的value值为null所对应的key-父节点ID-pnodeId：" + row.getLong("pnodeId"));
                }
            }
        }
        return matGroupMap;
    }

    /**
     * 根据产品，获取或生成产品组。
     */
    public static DynamicObject getOrCreatPg(Map<String, DynamicObject> pgMainMap, Map.Entry<Long, List<DynamicObject>> proMainMatGroup, Map<String, BigDecimal> proBillBomComp, String acctOrgId, Map<Long, BigDecimal> weightMap) {
        List<DynamicObject> proMainMatList = proMainMatGroup.getValue();
        DynamicObject productGroup = null;
        // Returns null unless the group has at least two rows, so a lone main item gets no product
        // group. The first row is taken as the main item, which getMatGroupMap ensures by adding
        // roots before children.
        if (CollectionUtils.isNotEmpty(proMainMatList) && proMainMatList.size() > 1) {  //产品组内至少有两行
            DynamicObject mainMatRow = proMainMatList.get(0);//主件一定在分录第一行
            String proMainMatIdKey = getProBillMatCompoKey(mainMatRow);
            // The main key decides between extending a group already in pgMainMap, whether loaded
            // or created earlier in this run, and building a new one.
            boolean existPG = !pgMainMap.isEmpty() && pgMainMap.containsKey(proMainMatIdKey);

            if (existPG) {
                productGroup = pgMainMap.get(proMainMatIdKey);
                DynamicObjectCollection pgEntryEntity = productGroup.getDynamicObjectCollection("entryentity");
                Set<String> pgMatSet = new HashSet<>();
                // Keys of the group's current entries. A production row whose key is already here
                // is left untouched, weight included.
                pgEntryEntity.forEach(pgRow -> pgMatSet.add(getPGMatCompoKey(pgRow)));
                //遍历，不存在的添加，已经存在的更新辅助属性
                Map<Long, BigDecimal> groupWeightMap = new HashMap<>(proMainMatGroup.getValue().size());
                for (DynamicObject proMat : proMainMatGroup.getValue()) {
                    String proBillMatCompoKey = getProBillMatCompoKey( proMat);
                    BigDecimal weight = getWeight(proMainMatGroup.getValue(), proMat, proBillBomComp, groupWeightMap);
                    if (!pgMatSet.contains(proBillMatCompoKey)) {
                        // If the exact key is absent but the same key with aux property 0 exists,
                        // that entry gets the real aux property instead of a second row being
                        // added. Otherwise a new entry is appended with the computed weight.
                        String proBillMatCompoKeyByZeroAuxpty = getProBillMatCompoKeyByZeroAuxpty( proMat);
                        if (pgMatSet.contains(proBillMatCompoKeyByZeroAuxpty)) {
                            updatePGEntryEntity(pgEntryEntity, proMat, proBillMatCompoKeyByZeroAuxpty);
                        } else {
                            fillPGEntryEntity(pgEntryEntity, proMat, weight);
                        }
                    }
                }
                weightMap.putAll(groupWeightMap);
                groupWeightMap.clear();
            } else {
                // Registering the new group under the main key lets a later production group with
                // the same main item extend it instead of creating another.
                // Weights are computed in a map of this group's own, as for an existing group, and
                // then added to the caller's map.
                Map<Long, BigDecimal> groupWeightMap = new HashMap<>(proMainMatGroup.getValue().size());
                DynamicObject newPG = creatProductGroup(proMainMatGroup.getValue(), acctOrgId, new Date(), proBillBomComp, groupWeightMap);
                weightMap.putAll(groupWeightMap);
                productGroup = newPG;
                pgMainMap.put(proMainMatIdKey, newPG);
            }
        }
        return productGroup;
    }

    private static String getProBillMatCompoKey(DynamicObject proBill) {
        StringBuilder sb = new StringBuilder();
        DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(proBill.get("material"), "bd_material");
        sb.append(proBill.get("producttype")).append('@').append(proBill.get("material"));
        if (BomRouterHelper.isEnableMatversion(material)) {
            sb.append('@').append(proBill.get("bomversion"));
        }
        if (BomRouterHelper.isEnableAuxprop(material)) {
            sb.append('@').append(proBill.get("auxpty"));
        }
        return sb.toString();
    }
    /**
     * Same as getProBillMatCompoKey but with the aux property written as 0. It finds an entry that
     * was stored without an aux property.
     */
    private static String getProBillMatCompoKeyByZeroAuxpty(DynamicObject proBill) {
        StringBuilder sb = new StringBuilder();
        DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(proBill.get("material"), "bd_material");
        sb.append(proBill.get("producttype")).append('@').append(proBill.get("material"));
        if (BomRouterHelper.isEnableMatversion(material)) {
            sb.append('@').append(proBill.get("bomversion"));
        }
        if (BomRouterHelper.isEnableAuxprop(material)) {
            sb.append('@').append("0");
        }
        return sb.toString();
    }

    /**
     * 填充产品组分录
     */
    private static void fillPGEntryEntity(DynamicObjectCollection productGroupEntry, DynamicObject proBill, BigDecimal weight) {
        // addNew attaches the row to the collection at once, so the collection's size is the new
        // row's seq. Saving the owning group is left to the caller.
        DynamicObject row = productGroupEntry.addNew();
        row.set("seq", productGroupEntry.size());
        DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(proBill.get("material"), "bd_material");
        if (BomRouterHelper.isEnableMatversion(material)) {
            row.set("matversion".concat("_id"), proBill.getLong("bomversion"));
        }
        // The aux property is read from the source bill entry named by billtype and entryId. It is
        // passed with the material to CostObjectHelper.getEffectCostAuxpty, and the result is
        // stored as the id.
        if (BomRouterHelper.isEnableAuxprop(material)) {
            String billtype = proBill.getString("billtype"); //获取源单的单据类型
            DynamicObject srcAuxpty = getAuxptyByManuBill(billtype, proBill.getLong("entryId"));
            row.set("auxpty".concat("_id"), CostObjectHelper.getEffectCostAuxpty(getMaterialById(proBill.getLong("material")), srcAuxpty));
        }
        row.set("material".concat("_id"), material == null ? 0L : material.getLong("id"));
        row.set("producttype", proBill.get("producttype"));
        // Main items (C) and type A rows get allocation type 1; every other product type gets 3.
        if ("C".equals(proBill.getString("producttype")) || "A".equals(proBill.getString("producttype"))) {
            row.set("alloctype", "1");
        } else {
            row.set("alloctype", "3");
        }
        row.set("weight", weight);
        // Values were set only through the _id properties, so references are loaded to fill the
        // material, version and aux property objects on the row.
        BusinessDataServiceHelper.loadRefence(new DynamicObject[]{row}, row.getDynamicObjectType());
    }

    private static void updatePGEntryEntity(DynamicObjectCollection productGroupEntry, DynamicObject proBill, String proBillMatCompoKeyByZeroAuxpty) {
        if(CadEmptyUtils.isEmpty(productGroupEntry)){
            return;
        }
        // Every entry whose key equals the zero-aux key is updated, so duplicates of that key all
        // receive the same aux property. Materials without aux properties are left as they are.
        for (DynamicObject productGroupRow:productGroupEntry){
            String pgMatCompoKey = getPGMatCompoKey(productGroupRow);
            if(pgMatCompoKey.equals(proBillMatCompoKeyByZeroAuxpty)){//辅助属性为0的行，替换为实际辅助属性
                DynamicObject material = BusinessDataServiceHelper.loadSingleFromCache(proBill.get("material"), "bd_material");
                if (BomRouterHelper.isEnableAuxprop(material)) {
                    String billtype = proBill.getString("billtype"); //获取源单的单据类型
                    DynamicObject srcAuxpty = getAuxptyByManuBill(billtype, proBill.getLong("entryId"));
                    Long auxpty = CostObjectHelper.getEffectCostAuxpty(getMaterialById(proBill.getLong("material")), srcAuxpty);
                    // Both the reference and its _id are set and references reloaded, so
                    // getPGMatCompoKey afterwards reads the new auxpty id.
                    productGroupRow.set("auxpty", auxpty);
                    productGroupRow.set("auxpty".concat("_id"), auxpty);
                    BusinessDataServiceHelper.loadRefence(new DynamicObject[]{productGroupRow}, productGroupRow.getDynamicObjectType());
                }
            }
        }
    }

    /**
     * 生成新的产品组 并将权重按BOM数量进行处理
     */
    private static DynamicObject creatProductGroup(List<DynamicObject> proBills, String acctOrgId, Date currdDate, Map<String, BigDecimal> proBillBomComp, Map<Long, BigDecimal> weightMap) {
        // The group is built in memory only. Nothing here saves it, and its number is assigned
        // later by dealProductGroup.
        DynamicObject productGroup = BusinessDataServiceHelper.newDynamicObject("cad_productintogroup");
        DynamicObjectCollection productGroupEntry = productGroup.getDynamicObjectCollection("entryentity");

        // id and masterid share one generated id.
        Long id = DB.genLongId("cad_productintogroup");
        Long orgId = Long.valueOf(acctOrgId);
        DynamicObject orgDy = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        productGroup.set("id", id);
        productGroup.set("masterid", id);
        // Group type 1 and status C are the same values getProductGruopMainMatMap filters on.
        productGroup.set("grouptype", "1");
        // The current user id string must parse as a long.
        productGroup.set("creator", Long.parseLong(RequestContext.get().getUserId()));
        productGroup.set("createtime", currdDate);
        productGroup.set("modifier", Long.parseLong(RequestContext.get().getUserId()));
        productGroup.set("modifytime", currdDate);
        productGroup.set("status", "C");
        productGroup.set("effectdate", DateUtils.getDefaultEffectDate());
        productGroup.set("expdate", DateUtils.getDeFaultExpDate());
        productGroup.set("enable", "1");
        productGroup.set("createorg", orgDy);
        productGroup.set("calorg", orgDy);
        productGroup.set("ctrlstrategy", BaseDataServiceHelper.getBdCtrlStrgy("cad_productintogroup", acctOrgId));
        for (DynamicObject proBill : proBills) {
            // The group name comes from the main item's materialName. With more than one C row,
            // the last one wins.
            if ("C".equals(proBill.getString("producttype"))) {
                productGroup.set("name", proBill.getString("materialName"));
            }
            // The first call fills weightMap for every row in proBills; later calls in this loop
            // only look up their own row.
            BigDecimal weight = getWeight(proBills, proBill, proBillBomComp, weightMap);
            fillPGEntryEntity(productGroupEntry, proBill, weight);
        }
        return productGroup;
    }


    /**
     * 获取权重
     */
    private static BigDecimal getWeight(List<DynamicObject> proBills, DynamicObject proBill, Map<String, BigDecimal> proBillBomComp, Map<Long, BigDecimal> weightMap) {
        // Weights are computed only when the map is empty. A non-empty map is treated as already
        // computed and the row's value is looked up, giving null if its entryId is absent.
        if (CadEmptyUtils.isEmpty(weightMap)) {
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject bill : proBills) {
                //bill为主件 ，qt=1
                if ("C".equals(bill.getString("producttype"))) {
                    weightMap.put(bill.getLong("entryId"), BigDecimal.ONE);
                    total = total.add(BigDecimal.ONE);
                } else {
                    //bill为子件 ，qt=1/bom数量
                    StringBuilder matKey = new StringBuilder();
                    matKey.append(bill.get("id")).append('@').append(bill.get("producttype")).append('@').append(bill.get("material"));
                    BigDecimal matBomQty = proBillBomComp.get(matKey.toString());
                    if (matBomQty == null) {
                        weightMap.put(bill.getLong("entryId"), BigDecimal.ONE);
                        total = total.add(BigDecimal.ONE);
                        continue;
                    }
                    // A zero BOM quantity is treated as 1 so the division below cannot fail.
                    if (BigDecimal.ZERO.compareTo(matBomQty) == 0) {
                        logger.info("获取到BOM上的数量为0，上游BOM配置错误");
                        matBomQty = BigDecimal.ONE;
                    }
                    BigDecimal weight = BigDecimal.ONE.divide(matBomQty, 10, RoundingMode.HALF_UP);
                    weightMap.put(bill.getLong("entryId"), weight);
                    total = total.add(weight);
                }
            }

            // The total is zero when no row contributed, e.g. an empty list, and a business
            // exception then stops processing.
            if (BigDecimal.ZERO.compareTo(total) == 0) {
                logger.info("所有权重合为0，程序错误！");
                throw new KDBizException(ResManager.loadKDString("所有权重合为0，程序错误！", "CostObjectProductGroupHelper_0", "macc-cad-common"));
            }

            // Each raw value is divided by the total at 10 decimals, HALF_UP, and the entry with
            // the largest result is tracked. On ties, the first one in map iteration order keeps
            // it.
            Long biggerId = 0L;
            BigDecimal biggerWeight = BigDecimal.ZERO;
            BigDecimal subTotal = BigDecimal.ZERO;
            for (Map.Entry<Long, BigDecimal> weightEntry : weightMap.entrySet()) {
                //数量/总数量
                BigDecimal qty = weightEntry.getValue();
                BigDecimal weight = qty.divide(total, 10, RoundingMode.HALF_UP);
                if (weight.compareTo(biggerWeight) > 0) {
                    biggerWeight = weight;
                    biggerId = weightEntry.getKey();
                }
                // Replacing values of existing keys while iterating the entry set is allowed,
                // since no key is added.
                weightMap.put(weightEntry.getKey(), weight);
                subTotal = subTotal.add(weight);
            }
            // Rounding can leave the sum off 1. Three rows of raw 1 give 0.3333333333 each and a
            // sum of 0.9999999999, so 0.0000000001 is added to the tracked entry, making it
            // 0.3333333334; a sum above 1 takes the excess off it instead.
            if (subTotal.compareTo(BigDecimal.ONE) != 0) {
                BigDecimal diff = BigDecimal.ONE.subtract(subTotal);
                BigDecimal adjustWeigth = weightMap.get(biggerId).add(diff);
                weightMap.put(biggerId, adjustWeigth);
            }
        }
        // The result is keyed by entryId, not by the row id used in the BOM quantity key.
        return weightMap.get(proBill.getLong("entryId"));
    }


    /**
     * 处理 产品组
     * 处理编码
     */
    public static List<DynamicObject> dealProductGroup(Map<String, DynamicObject> pgMainMap) {
        List<DynamicObject> pgMainObjects = new ArrayList<>(100);
        if (pgMainMap.isEmpty()) {
            return pgMainObjects;
        }
        for (DynamicObject pg : pgMainMap.values()) {
            // 填好编号
            if (StringUtils.isEmpty(pg.getString("number"))) {
                String number = CodeRuleServiceHelper.getNumber("cad_productintogroup", BusinessDataServiceHelper.newDynamicObject("cad_productintogroup"), null);
                pg.set("number", number);
            }
        }
        // Returns every group in the map, loaded and new alike.
        pgMainObjects.addAll(pgMainMap.values());
        return pgMainObjects;
    }


    public static DynamicObject getMaterialById(Long matId) {
        return BusinessDataServiceHelper.loadSingleFromCache(matId, "bd_material");
    }

    public static DynamicObject getPropertyBySrcbill(String entity, String propertyField, QFilter qFilter) {
        return BusinessDataServiceHelper.loadSingleFromCache(entity, propertyField, new QFilter[]{qFilter});
    }

    /*
     * 根据源单分录获取"辅助属性"
     */
    public static DynamicObject getAuxptyByManuBill(String entity, Long entryId) {
        //找到entryId对应的辅助属性
        QFilter filter = new QFilter("treeentryentity.id", "=", entryId);
        // Loads the bill of type entity that holds the entry, then scans its tree entries for the
        // one with entryId, since the loaded object can carry other entries. Returns null when no
        // bill or matching entry is found.
        DynamicObject srcBill = getPropertyBySrcbill(entity, "treeentryentity.auxproperty", filter);
        if (srcBill != null) {
            DynamicObjectCollection treeEntryEntity = srcBill.getDynamicObjectCollection("treeentryentity");
            if (treeEntryEntity != null && !treeEntryEntity.isEmpty()) {
                for (DynamicObject dynamicObject : treeEntryEntity) {
                    if (entryId == dynamicObject.getLong("id")) {
                        return dynamicObject.getDynamicObject("auxproperty");
                    }
                }
            }
        }
        return null;
    }

    /**
     * 明细汇总，统计时，当前纬度，已存在成本对象
     */
    public static Map<String, Set<Long>> getExistCostObjectManuEntryIdsMap(Long org, List<Long> costCenters, List<Long> mftOrderEntryIds) {
        // Keys are the org id and cost center id strings joined with no separator; values are the
        // production entry ids (probill) that already have a cost object.
        Map<String, Set<Long>> existCostObjectManuEntryIdsMap = new HashMap<>(16);
        QFilter filters = new QFilter("org", "=", org);
        filters.and(new QFilter("costcenter", "in", costCenters));
        filters.and(new QFilter("biztype", "in", "RO"));
        // The probill filter is applied only when ids are given, so an empty list reads all RO
        // cost objects for the org and cost centers.
        if (!CadEmptyUtils.isEmpty(mftOrderEntryIds)) {
            filters.and("probill", "in", mftOrderEntryIds);
        }
        DynamicObjectCollection costObjects = QueryServiceHelper.query("cad_costobject", "org,costcenter,probill", new QFilter[]{filters});
        costObjects.forEach(costObject -> existCostObjectManuEntryIdsMap.computeIfAbsent(costObject.getString("org").concat(costObject.getString("costcenter")), p -> new HashSet<>()).add(costObject.getLong("probill")));
        return existCostObjectManuEntryIdsMap;
    }


    /**
     * 获取当前纬度，当前主件，已存在的成本对象
     */
    public static Map<Long, Long> getExistEntryIdMainObjMap(Long org, List<Long> costCenters, List<Object> entryIds) {
        Map<Long, Long> existEntryIdMainObjMap = new HashMap<>(16);
        QFilter filters = new QFilter("org", "=", org);
        filters.and(new QFilter("biztype", "in", "RO"));
        filters.and(new QFilter("billstatus", "=", "C"));//只查询已审核状态
        filters.and(new QFilter("producttype", "=", "C"));//只查询主件
        // The entry id filter is built by InFilterHelper with a batch size of 20000. Each probill
        // maps to its mainproobj, and the last row wins on duplicates.
        filters.and(InFilterHelper.getQFilterByBachSize("probill", entryIds, "in", 20000));
        DynamicObjectCollection costObjects = QueryServiceHelper.query("cad_costobject", "probill,mainproobj", new QFilter[]{filters});
        costObjects.forEach(costObject -> existEntryIdMainObjMap.put(costObject.getLong("probill"), costObject.getLong("mainproobj")));
        return existEntryIdMainObjMap;
    }

    /**
     * Saves cost objects (cad_costobject), not product groups. An empty list saves nothing.
     */
    public static void save(List<DynamicObject> saveItems) {
        if (saveItems.isEmpty()) {
            return;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("cad_costobject");
        SaveServiceHelper.save(type, saveItems.toArray(new DynamicObject[0]));
    }

    /**
     * isUnSettle is unboxed, so it must not be null. When true, only cost objects in the unsettled
     * business status are read.
     */
    public static Map<String, List<String>> getExistCostObjectMaterialMap(Long acctOrgId, List<Long> costCenterIds, Boolean isUnSettle) {
        Map<String, List<String>> matMap = new HashMap<>(200);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", acctOrgId));
        filters.add(new QFilter("costcenter", "in", costCenterIds));
        if (isUnSettle) {
            filters.add(new QFilter("bizstatus", "=", CostObjectEnum.BIZSTATUS_UNSETTLE.getValue()));
        }

        DynamicObjectCollection rows = QueryServiceHelper.query("cad_costobject", "org,costcenter,material,bomversion,auxpty", filters.toArray(new QFilter[0]));
        if (CadEmptyUtils.isEmpty(rows)) {
            return matMap;
        }
        for (DynamicObject row : rows) {
            // Groups by the org and cost center id strings concatenated. Each value is a list of
            // material@bomversion@auxpty id strings, duplicates kept.
            matMap.computeIfAbsent(row.getString("org") + row.getString("costcenter"), p -> new ArrayList<>(1000))
                    .add(row.getString("material").concat("@").concat(row.getString("bomversion")).concat("@").concat(row.getString("auxpty")));
        }
        return matMap;
    }

    public static Map<Long, DynamicObject> getExistCostObjectNoGroup(Set<Long> entryIds, List<Long> costCenterIds) {
        HashMap<Long, DynamicObject> returnMap = new HashMap<>();
        // Empty entry ids or cost centers return an empty map without querying.
        if (CadEmptyUtils.isEmpty(entryIds) || CadEmptyUtils.isEmpty(costCenterIds)) {
            logger.info("没有需要更新的成本核算对象");
            return returnMap;
        }
        QFilter costCenterQF = new QFilter("costcenter", "in", costCenterIds);
        QFilter productTypeQf = new QFilter("producttype", "=", "C");
        // Entry ids are queried in chunks of 10000. Only main item (C) cost objects are loaded,
        // with a limited field set.
        List<List<Long>> partArrIds = Lists.partition(new ArrayList<>(entryIds), 10000);
        for (List<Long> list : partArrIds) {
            QFilter proBillIdQF = new QFilter("probill", "in", list);
            DynamicObject[] costObjects = BusinessDataServiceHelper.load("cad_costobject","billno,srcbillnumber,probill,srcbillrow,productgroup,producttype,weight",
                    new QFilter[]{proBillIdQF, costCenterQF,productTypeQf});
            if (CadEmptyUtils.isEmpty(costObjects)) {
                continue;
            }
            for (DynamicObject costObject : costObjects) {
                long proBill = costObject.getLong("probill");
                // Cost objects without a production entry id are logged and skipped. For the same
                // probill, the last loaded one wins.
                if (CadEmptyUtils.isEmpty(proBill)){
                    logger.info("成核算对象{}工单分录Id 或者源单编码为空",costObject.getString("billno"));
                    continue;
                }
                returnMap.put(proBill, costObject);
            }
        }
        return returnMap;
    }
}
