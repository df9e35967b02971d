/*
 * Example of a caller: seeds the host stand-in's store (stubs/) with a few records of its own and
 * runs every job of the library through its real classes, printing what came back. DemoPricing
 * and DemoPlugin are the two classes the pricing job leaves to its caller. The seed methods are
 * public so that the tests seed the same records.
 */
package kd.macc.cad.common.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.EntityStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.dto.CollectDiff;
import kd.macc.cad.common.dto.CollectReport;
import kd.macc.cad.common.dto.MfgFeeAllocImportParam;
import kd.macc.cad.common.dto.MfgFeeImportReport;
import kd.macc.cad.common.dto.MfgFeeReportConfig;
import kd.macc.cad.common.enums.AcaMutexEnum;
import kd.macc.cad.common.enums.CollectObjectEnum;
import kd.macc.cad.common.enums.CollectStatus;
import kd.macc.cad.common.enums.CostObjectEnum;
import kd.macc.cad.common.helper.CostBomImportHelper;
import kd.macc.cad.common.helper.CostObjectProductGroupHelper;
import kd.macc.cad.common.helper.CostRouterImportHelper;
import kd.macc.cad.common.helper.SimpleMutexHelper;
import kd.macc.cad.common.output.ExecuteResult;
import kd.macc.cad.common.price.PricePluginPojo;
import kd.macc.cad.common.price.PurEventPlugin;
import kd.macc.cad.common.price.PurchasePricing;

public class Example {

    public static final long ACCT_ORG = 1L;
    public static final long MANU_ORG = 2L;
    public static final long COST_CENTER = 3L;
    public static final long COST_TYPE = 7L;
    /**
     * Both the id set as the current user in begin and the user every seeded sync rule belongs to,
     * so sync rules are found only while this user is current.
     */
    public static final long USER = 10L;
    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the product long, so 30 * DAY and 365 *
     * DAY (31,536,000,000) do not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The jobs run in a fixed order because later ones read what earlier ones stored: bomSync
     * creates the materials P-001, M-001 and B-001 and the BOM BOM-001, which routeSync,
     * productGroup and pricing then look up by number.
     */
    public static void main(String[] args) throws Exception {
        // Raising the root logger to WARNING hides info-level log lines, so the console shows
        // mostly the printed results.
        Logger.getLogger("").setLevel(Level.WARNING);
        begin();
        bomSync();
        routeSync();
        productGroup();
        importLocks();
        pricing();
        reports();
        executeResult();
        enums();
    }

    private static void bomSync() {
        System.out.println("== 1. BOM sync");
        DynamicObject product = material("P-001", "Product");
        DynamicObject part = material("M-001", "Part");
        DynamicObject byProduct = material("B-001", "By-product");
        // BOM-001 is audited one day ago and BOM-002 two days ago; BOM-002 makes the by-product
        // from the same part and has no by-product row of its own.
        seedBom("BOM-001", product, part, byProduct, new Date(System.currentTimeMillis() - DAY));
        seedBom("BOM-002", byProduct, part, null, new Date(System.currentTimeMillis() - 2 * DAY));
        seedBomRule();
        List<Long> manuOrgs = Collections.singletonList(MANU_ORG);
        // The null third argument is passed unchanged to every sync call in this method.
        System.out.println(CostBomImportHelper.syncBom(ACCT_ORG, manuOrgs, null));
        for (DynamicObject costBom : load("cad_costbom", null)) {
            System.out.println("  " + costBom.getString("number") + " status " + costBom.getString("status")
                    + ", material " + costBom.getString("material.number") + ", entry rows "
                    + rows(costBom, "entry", "entrymaterial.number", "entryqty") + ", co-product rows "
                    + rows(costBom, "copentry", "copentrymaterial.number", "copentryqty"));
        }
        // A second sync over the same stored BOMs, printed so its result can be set beside the
        // first.
        System.out.println("again: " + CostBomImportHelper.syncBom(ACCT_ORG, manuOrgs, null));
        RequestContext.get().setUserId("11");
        System.out.println("user without a rule: " + CostBomImportHelper.syncBom(ACCT_ORG, manuOrgs, null));
        RequestContext.get().setUserId(String.valueOf(USER));
    }

    private static void routeSync() {
        System.out.println("== 2. Route sync");
        // find returns null for an unknown number, so this step needs bomSync to have stored P-001
        // and B-001 first.
        DynamicObject product = find("bd_material", "P-001");
        seedRoute("R-001", product, new Date(System.currentTimeMillis() - DAY));
        seedRoute("R-002", find("bd_material", "B-001"), new Date(System.currentTimeMillis() - DAY));
        // Passing false leaves islatestaudittime off in the route rule.
        seedRouteRule(false);
        List<Long> manuOrgs = Collections.singletonList(MANU_ORG);
        System.out.println(CostRouterImportHelper.syncRoute(ACCT_ORG, manuOrgs, null));
        // Only the number of stored cad_router rows is printed here, not their content.
        System.out.println("  cad_router: " + QueryServiceHelper.query("cad_router", "number,status", null).size()
                + " saved");
        System.out.println("again: " + CostRouterImportHelper.syncRoute(ACCT_ORG, manuOrgs, null));
    }

    private static void productGroup() {
        System.out.println("== 3. Product group and cost objects");
        DynamicObject bom = find("pdm_mftbom", "BOM-001");
        List<DynamicObject> proBills = productionRows(bom, 500L);
        Map<Long, List<DynamicObject>> groups = CostObjectProductGroupHelper.getMatGroupMap(proBills);
        Map<String, BigDecimal> bomComp = CostObjectProductGroupHelper.getProBillBomComp(proBills);
        Set<Object> mainMats = new HashSet<>();
        // The main material of each group is taken from the group's first row.
        groups.values().forEach(group -> mainMats.add(group.get(0).get("material")));
        Map<String, DynamicObject> pgMainMap = CostObjectProductGroupHelper.getProductGruopMainMatMap(
                String.valueOf(ACCT_ORG), mainMats);
        Map<Long, BigDecimal> weights = new HashMap<>();
        for (Map.Entry<Long, List<DynamicObject>> group : groups.entrySet()) {
            CostObjectProductGroupHelper.getOrCreatPg(pgMainMap, group, bomComp, String.valueOf(ACCT_ORG), weights);
        }
        // The groups built up in pgMainMap are turned into the list that is saved and printed
        // next.
        List<DynamicObject> productGroups = CostObjectProductGroupHelper.dealProductGroup(pgMainMap);
        SaveServiceHelper.save(productGroups.toArray(new DynamicObject[0]));
        for (DynamicObject pg : productGroups) {
            System.out.println("  group " + pg.getString("number") + " " + pg.getString("name") + ": "
                    + rows(pg, "entryentity", "seq", "material", "producttype", "weight"));
        }
        System.out.println("  weights by production row: " + weights);
        List<DynamicObject> costObjects = new ArrayList<>();
        for (DynamicObject proBill : proBills) {
            // proBills.get(0) is the main row with node 1, so both cost objects name the main
            // row's cost object, 901, as their main one.
            costObjects.add(costObject(proBill, proBills.get(0)));
        }
        CostObjectProductGroupHelper.save(costObjects);
        List<Long> costCenters = Collections.singletonList(COST_CENTER);
        System.out.println("  manufacturing entries by key: " + CostObjectProductGroupHelper
                .getExistCostObjectManuEntryIdsMap(ACCT_ORG, costCenters, Arrays.asList(501L, 502L)));
        System.out.println("  main cost object by entry: " + CostObjectProductGroupHelper
                .getExistEntryIdMainObjMap(ACCT_ORG, costCenters, Arrays.asList(501L, 502L)));
        System.out.println("  unsettled by material: " + CostObjectProductGroupHelper
                .getExistCostObjectMaterialMap(ACCT_ORG, costCenters, Boolean.TRUE));
        System.out.println("  without group: " + CostObjectProductGroupHelper
                .getExistCostObjectNoGroup(new HashSet<>(Arrays.asList(501L, 502L)), costCenters).keySet());
    }

    private static void importLocks() {
        System.out.println("== 4. Import locks");
        Set<Long> orgs = Collections.singleton(ACCT_ORG);
        String type = SimpleMutexHelper.COSTOBJECT_IMPORT;
        // The brackets make an empty result visible in the output.
        System.out.println("lock: [" + SimpleMutexHelper.checkMutexAndLock(type, false, 0L, orgs) + "]");
        // Asks for the same lock again while the first is still held, with the same type, flag, id
        // and orgs.
        System.out.println("second lock: [" + SimpleMutexHelper.checkMutexAndLock(type, false, 0L, orgs) + "]");
        SimpleMutexHelper.releaseMuteFromSet(type, false, 0L, orgs);
        System.out.println("after release: [" + SimpleMutexHelper.checkMutexAndLock(type, false, 0L, orgs) + "]");
        // Released again so that the multi-factory lock below starts with no import lock left on
        // ACCT_ORG.
        SimpleMutexHelper.releaseMuteFromSet(type, false, 0L, orgs);
        Set<Long> factories = new HashSet<>(Arrays.asList(MANU_ORG, 4L));
        System.out.println("multi-factory lock: [" + SimpleMutexHelper.checkMutexAndLock(type, true, 20L, factories)
                + "], again: [" + SimpleMutexHelper.checkMutexAndLock(type, true, 20L, factories) + "]");
        SimpleMutexHelper.releaseMuteFromSet(type, true, 20L, factories);
    }

    private static void pricing() throws Exception {
        System.out.println("== 5. Rule-plugin pricing");
        long ruleId = seedPricing();
        // The empty list and USER go to the plugin run as given; COST_TYPE matches the seeded
        // plan's cost type, which is how the plan and its rule are reached.
        Map<String, Object> result = new DemoPricing().executeRulePlugin("cad_purprices",
                Collections.singletonList(ACCT_ORG), new ArrayList<>(), USER, COST_TYPE);
        System.out.println(result);
        // Lists every stored cad_purprices row, the two seeded at price 10 together with any the
        // transform saved.
        for (DynamicObject price : load("cad_purprices", null)) {
            System.out.println("  " + price.getString("material.number") + " price " + price.getBigDecimal("price")
                    + " rule " + ruleId + " expires " + price.getDate("expdate"));
        }
    }

    private static void reports() {
        System.out.println("== 6. Reports");
        CollectReport report = new CollectReport();
        report.logBaseInfo(ACCT_ORG, CollectObjectEnum.COST_OBJECT, "cad");
        // Each logReportDetail opens a step, and the tip, status and check text that follow it are
        // logged for that step.
        report.logReportDetail("加载配置");
        report.logTip("已加载1个配置", "config");
        report.logStatusChange(CollectStatus.SUCCESS, "配置完成");
        report.logReportDetail("归集");
        report.logCheckDesc("检查工单");
        report.logWorkCenterMap(Collections.singletonMap(COST_CENTER, Arrays.asList(31L, 32L)));
        report.logOrgMap(Collections.singletonMap(COST_CENTER, Collections.singletonList(MANU_ORG)));
        report.logAdminMap(Collections.singletonMap(COST_CENTER, Collections.singletonList(33L)));
        // One diff is built without a source bill type and one with pom_mftorder; both are added
        // straight to the report's diff list.
        report.getCollectDiffs().add(new CollectDiff("MO-002", 1, "未找到成本对象"));
        report.getCollectDiffs().add(new CollectDiff("MO-001", 2, "pom_mftorder", "数量不一致"));
        // On a step, logError marks it FAIL, appends the message as a tip and keeps e.toString(),
        // here java.lang.IllegalStateException: boom.
        report.logError(new IllegalStateException("boom"), "归集失败");
        System.out.println("source cost centers: " + report.getSrcCostCenterMap());
        // begin emptied the store and this is the only collection report built in the run, so the
        // first cad_colreport found is the one filled in above.
        DynamicObject saved = load("cad_colreport", null)[0];
        System.out.println("cad_colreport colobj " + saved.getString("colobj") + ", error " + saved.get("error")
                + ", steps " + rows(saved, "entryentity", "seq", "step", "status", "tip", "checkdesc")
                + ", diffs " + rows(saved, "diffentry", "seq", "srcbillno", "srcseq", "reason"));

        MfgFeeImportReport feeReport = new MfgFeeImportReport();
        feeReport.setBillNo("MF-001");
        feeReport.setOrgId(ACCT_ORG);
        feeReport.getMfgFeeReportConfigSet().add(new MfgFeeReportConfig(ACCT_ORG, 202612L, 5L, "gl_voucher"));
        // This second config equals the first on all four values, so the config set keeps only one
        // of them.
        feeReport.getMfgFeeReportConfigSet().add(new MfgFeeReportConfig(ACCT_ORG, 202612L, 5L, "gl_voucher"));
        feeReport.logReportDetail("引入费用");
        feeReport.logStatusChange(CollectStatus.PROCESSING, "开始");
        // The tag voucher is passed alongside the message that logTipMarkError records.
        feeReport.logTipMarkError("凭证缺少成本中心", "voucher");
        DynamicObject fee = feeReport.transfer2Dynamic();
        System.out.println("cad_mfgfee_report " + fee.getString("billno") + " status " + fee.getString("billstatus")
                + ", error " + fee.get("error") + ", configs "
                + rows(fee, "configentry", "accountorg", "period", "srcbill") + ", steps "
                + rows(fee, "stepentry", "seq", "step", "status", "tip"));

        DynamicObject diffRow = BusinessDataServiceHelper.newDynamicObject("cad_colreport");
        // The reason holds a \r\n line break and is printed raw here; the same diff is written at
        // position 0 of a bare cad_colreport object, not into a saved report.
        new CollectDiff("MO-003", 4, "pom_mftorder", "第一行\r\n第二行").transfer2Dynamic(diffRow, 0);
        System.out.println("diff row: srcbillno " + diffRow.get("srcbillno") + ", srcseq " + diffRow.get("srcseq")
                + ", reason " + diffRow.get("reason"));
    }

    private static void executeResult() {
        System.out.println("== 7. ExecuteResult tips");
        // Every notification shown on this view is collected and printed once all three results
        // have been shown.
        FormView view = new FormView();
        ExecuteResult shortError = new ExecuteResult();
        shortError.setErrorNotification("引入失败：缺少成本中心");
        shortError.showNotificationSample(view);
        ExecuteResult longError = new ExecuteResult();
        // A message of two lines with a set of per-row details, so the long form of the notice is
        // shown rather than the short one.
        longError.setErrorNotification("第1行引入失败\r\n第2行引入失败");
        longError.setErrorInfo(new HashSet<>(Arrays.asList("第1行：物料不存在", "第2行：成本中心不存在")));
        longError.showNotificationSample(view);
        ExecuteResult success = new ExecuteResult();
        success.setSuccessNotificatio("引入成功2条");
        success.showNotificationSample(view);
        // \r\n is replaced with " | " so each shown message prints on one line.
        view.getShown().forEach(shown -> System.out.println("  " + shown.replace("\r\n", " | ")));
    }

    private static void enums() {
        System.out.println("== 8. Enums");
        System.out.println("CostObjectEnum.getName(\"RO\"): " + CostObjectEnum.getName("RO"));
        System.out.println("CostObjectEnum.getEnumByValue(\"CP\"): " + CostObjectEnum.getEnumByValue("CP"));
        try {
            // An unknown value is expected to throw a RuntimeException, whose message is printed
            // instead of a result.
            CostObjectEnum.getEnumByValue("XX");
        } catch (RuntimeException e) {
            System.out.println("CostObjectEnum.getEnumByValue(\"XX\"): " + e.getMessage());
        }
        System.out.println("AcaMutexEnum.getErrorTip(\"aca_matalloc\"): " + AcaMutexEnum.getErrorTip("aca_matalloc"));
        MfgFeeAllocImportParam param = new MfgFeeAllocImportParam();
        param.setOrg(ACCT_ORG);
        param.setPeriod(202612L);
        // The parameter is printed through its toString.
        System.out.println("MfgFeeAllocImportParam: " + param);
    }

    /**
     * Empties the store, makes USER the current user and seeds the organizations.
     */
    public static void begin() {
        // The store is cleared first so the run starts with no records from earlier calls, then
        // the user is set and the orgs are stored, which seedBom and seedRoute load as createorg.
        EntityStore.clear();
        RequestContext.get().setUserId(String.valueOf(USER));
        seedOrgs();
    }

    private static void seedOrgs() {
        for (long id : new long[]{ACCT_ORG, MANU_ORG}) {
            DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
            org.set("id", id);
            // The numbers are ORG-1 and ORG-2 for ACCT_ORG and MANU_ORG.
            org.set("number", "ORG-" + id);
            SaveServiceHelper.save(new DynamicObject[]{org});
        }
    }

    /**
     * An audited, enabled material that is its own master.
     */
    public static DynamicObject material(String number, String name) {
        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("bd_material");
        // A null id leaves the id to the first save.
        material.set("id", null);
        material.set("number", number);
        material.set("name", name);
        material.set("status", "C");
        material.set("enable", "1");
        material.set("isuseauxpty", false);
        SaveServiceHelper.save(new DynamicObject[]{material});
        // masterid points at the material itself, so it is set only after the first save has
        // stored the record, and the material is then saved again.
        material.set("masterid", material);
        SaveServiceHelper.save(new DynamicObject[]{material});
        return material;
    }

    /**
     * An audited manufacturing BOM of MANU_ORG with one part row (qty 2) and, when byProduct is
     * given, one by-product row (type 10730, qty 4).
     */
    public static DynamicObject seedBom(String number, DynamicObject product, DynamicObject part,
            DynamicObject byProduct, Date auditDate) {
        DynamicObject bom = BusinessDataServiceHelper.newDynamicObject("pdm_mftbom");
        bom.set("number", number);
        // Loads the org stored by seedOrgs, so begin must have run before this.
        bom.set("createorg", BusinessDataServiceHelper.loadSingleFromCache(MANU_ORG, "bos_org"));
        bom.set("status", "C");
        bom.set("enable", "1");
        bom.set("material", product);
        bom.set("auditdate", auditDate);
        DynamicObject entry = bom.getDynamicObjectCollection("entry").addNew();
        entry.set("entrytype", "1");
        entry.set("entrymaterial", part);
        entry.set("entryqty", new BigDecimal("2"));
        // Both flags are false, so this row is neither a replacement nor a jump-level row and is
        // kept under a rule that excludes both kinds.
        entry.set("entryisreplace", false);
        entry.set("entryisjumplevel", false);
        if (byProduct != null) {
            DynamicObject copEntry = bom.getDynamicObjectCollection("copentry").addNew();
            copEntry.set("copentrytype", "10730");
            copEntry.set("copentrymaterial", byProduct);
            copEntry.set("copentryqty", new BigDecimal("4"));
        }
        SaveServiceHelper.save(new DynamicObject[]{bom});
        return bom;
    }

    /**
     * The current user's BOM sync rule: full sync of every type, no replacement or jump-level rows.
     */
    public static void seedBomRule() {
        DynamicObject rule = syncRule("A", false);
        rule.set("bomtype", 0L);
        rule.set("isreplace", false);
        rule.set("isjumplevel", false);
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    /**
     * The current user's route sync rule: main routes of process type 1, full sync.
     */
    public static void seedRouteRule(boolean latestAuditTime) {
        DynamicObject rule = syncRule("B", latestAuditTime);
        rule.set("ismainprocroute", true);
        rule.set("processtype", "1");
        SaveServiceHelper.save(new DynamicObject[]{rule});
    }

    /**
     * Fields shared by the BOM and route rules; the rule always belongs to USER, whatever user is
     * current when it is stored.
     */
    private static DynamicObject syncRule(String saveType, boolean latestAuditTime) {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("cad_syncrulesave");
        rule.set("user", USER);
        rule.set("savetype", saveType);
        rule.set("isincrementsync", false);
        rule.set("islatestaudittime", latestAuditTime);
        return rule;
    }

    /**
     * An audited main route of MANU_ORG with one process row holding one activity.
     */
    public static DynamicObject seedRoute(String number, DynamicObject product, Date auditTime) {
        // The activity is saved before the route so the route's process row can refer to a stored
        // record.
        DynamicObject activity = BusinessDataServiceHelper.newDynamicObject("bd_activity");
        activity.set("number", "ACT-" + number);
        activity.set("processstage", "1");
        SaveServiceHelper.save(new DynamicObject[]{activity});
        DynamicObject route = BusinessDataServiceHelper.newDynamicObject("pdm_route");
        route.set("number", number);
        route.set("processtype", "1");
        route.set("ismainprocess", true);
        route.set("createorg", BusinessDataServiceHelper.loadSingleFromCache(MANU_ORG, "bos_org"));
        route.set("status", "C");
        route.set("enable", "1");
        route.set("material", product);
        route.set("audittime", auditTime);
        DynamicObject process = route.getDynamicObjectCollection("processentry").addNew();
        process.set("oprno", "0010");
        process.getDynamicObjectCollection("actentryentity").addNew().set("activity", activity);
        SaveServiceHelper.save(new DynamicObject[]{route});
        return route;
    }

    /**
     * Production rows of one order: the BOM's product (main row, node 1) and its by-product (node
     * 2 under node 1), with manufacturing entry ids firstEntryId + 1 and + 2.
     */
    public static List<DynamicObject> productionRows(DynamicObject bom, long firstEntryId) {
        // Needs a BOM with at least one co-product row: BOM-001 has one, while BOM-002 was seeded
        // with none.
        DynamicObject byProduct = bom.getDynamicObjectCollection("copentry").get(0).getDynamicObject("copentrymaterial");
        return Arrays.asList(productionRow(firstEntryId + 1, "C", bom.getDynamicObject("material"), bom, 1L, 0L),
                productionRow(firstEntryId + 2, "B", byProduct, bom, 2L, 1L));
    }

    private static DynamicObject productionRow(long entryId, String productType, DynamicObject material,
            DynamicObject bom, long nodeId, long parentNodeId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("pom_mftorder");
        // The bill id is the entry id rounded down to a hundred: 501 - 501 % 100 = 500 and 502 -
        // 502 % 100 = 500, so both rows share bill 500.
        row.set("id", entryId - entryId % 100);
        row.set("entryId", entryId);
        row.set("producttype", productType);
        // material holds the id, not the object, which is why costObject later loads the material
        // by that id.
        row.set("material", material.getPkValue());
        row.set("materialName", material.getString("name"));
        row.set("bomid", bom.getPkValue());
        row.set("nodeId", nodeId);
        row.set("pnodeId", parentNodeId);
        row.set("billtype", "pom_mftorder");
        row.set("bomversion", 0L);
        row.set("auxpty", 0L);
        return row;
    }

    /**
     * An unsettled order cost object of the production row, its main cost object being the one
     * of mainRow (itself when the row is the main row).
     */
    public static DynamicObject costObject(DynamicObject proBill, DynamicObject mainRow) {
        DynamicObject costObject = BusinessDataServiceHelper.newDynamicObject("cad_costobject");
        // The id is 900 plus the entry id's offset within its bill: 900 + 501 - 500 = 901 for the
        // main row and 900 + 502 - 500 = 902 for the by-product row.
        costObject.set("id", 900L + proBill.getLong("entryId") - proBill.getLong("id"));
        costObject.set("org", ACCT_ORG);
        costObject.set("costcenter", COST_CENTER);
        costObject.set("biztype", CostObjectEnum.BIZTYPE_RO.getValue());
        costObject.set("probill", proBill.getLong("entryId"));
        costObject.set("srcbillrow", proBill.getLong("entryId"));
        costObject.set("billstatus", "C");
        costObject.set("bizstatus", CostObjectEnum.BIZSTATUS_UNSETTLE.getValue());
        costObject.set("producttype", proBill.getString("producttype"));
        // The same formula applied to mainRow; for entry 501 it gives 901, the main row's own id.
        costObject.set("mainproobj", 900L + mainRow.getLong("entryId") - mainRow.getLong("id"));
        costObject.set("material", CostObjectProductGroupHelper.getMaterialById(proBill.getLong("material")));
        costObject.set("bomversion", 0L);
        costObject.set("auxpty", 0L);
        return costObject;
    }

    /**
     * A purchase-price plan of COST_TYPE whose rule runs DemoPlugin, and two effective prices of
     * that rule: one for P-001, which the plugin returns, and one for M-001, which it does not.
     * Returns the rule id.
     */
    public static long seedPricing() {
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("cad_calcrule");
        rule.set("name", "DemoPlugin");
        rule.set("plugin", DemoPlugin.class.getName());
        // invalidprice is set to true on the rule.
        rule.set("invalidprice", true);
        SaveServiceHelper.save(new DynamicObject[]{rule});
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("cad_calcruleplan");
        plan.set("number", "PLAN-001");
        plan.set("costtype", COST_TYPE);
        plan.set("enable", true);
        plan.getDynamicObjectCollection("purpricesentry").addNew().set("purrule", rule.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{plan});
        for (String number : new String[]{"P-001", "M-001"}) {
            DynamicObject price = BusinessDataServiceHelper.newDynamicObject("cad_purprices");
            price.set("costtype", COST_TYPE);
            price.set("material", find("bd_material", number));
            price.set("price", new BigDecimal("10"));
            // The seeded prices run from 30 days ago to 30 days ahead, so both are in effect when
            // pricing runs.
            price.set("effectdate", new Date(System.currentTimeMillis() - 30 * DAY));
            price.set("expdate", new Date(System.currentTimeMillis() + 30 * DAY));
            price.set("pricerule", rule.getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{price});
        }
        // The cast needs the rule's primary key to be a Long.
        return (Long) rule.getPkValue();
    }

    public static DynamicObject find(String entity, String number) {
        DynamicObject[] found = load(entity, new QFilter("number", "=", number));
        // When several records share the number, the first one loaded is returned.
        return found.length == 0 ? null : found[0];
    }

    /**
     * Whole stored objects of the entity that match the filter (all of them for null).
     */
    public static DynamicObject[] load(String entity, QFilter filter) {
        // The filter goes in as a one-element array even when it is null.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(entity, new QFilter[]{filter}, null, -1);
        // The primary keys are loaded back as whole objects of the entity's type, so reference
        // fields such as material.number can be read.
        return BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entity));
    }

    /**
     * Turns each row of the entry into one string of the given fields, separated by spaces.
     */
    private static List<String> rows(DynamicObject obj, String entry, String... fields) {
        List<String> rows = new ArrayList<>();
        DynamicObjectCollection collection = obj.getDynamicObjectCollection(entry);
        for (DynamicObject row : collection) {
            List<String> values = new ArrayList<>();
            for (String field : fields) {
                // String.valueOf turns a null value into the text null; each \n becomes " / " so a
                // multi-line value stays on one printed line, while a \r before it stays, as in
                // "a\r / b".
                values.add(String.valueOf(row.getString(field)).replace("\n", " / "));
            }
            rows.add(String.join(" ", values));
        }
        return rows;
    }

    /**
     * The rule plugin named in the seeded cad_calcrule: prices every audited material whose
     * number starts with P at 12.5 per unit.
     */
    public static class DemoPlugin implements PurEventPlugin {

        @Override
        public List<PricePluginPojo> pricingPluginCall(String entityName, long accountOrg, long costtype, long ruleId) {
            List<PricePluginPojo> prices = new ArrayList<>();
            // The string range [P, Q) keeps numbers that start with P: P-001 is kept, while M-001
            // and B-001 fall below P.
            QFilter filter = new QFilter("status", "=", "C").and("number", ">=", "P").and("number", "<", "Q");
            for (DynamicObject material : QueryServiceHelper.query("bd_material", "id", new QFilter[]{filter})) {
                PricePluginPojo price = new PricePluginPojo();
                price.setMaterialId(material.getLong("id"));
                price.setAmount(new BigDecimal("12.5"));
                // With an amount of 12.5 and a qty of 1, the transform below stores a unit price
                // of 12.5.
                price.setQty(BigDecimal.ONE);
                prices.add(price);
            }
            return prices;
        }
    }

    /**
     * The caller's transform: saves each returned purchase price as a new effective cad_purprices
     * row of the rule; the other two kinds of price are not used here.
     */
    public static class DemoPricing extends PurchasePricing {

        @Override
        protected int purPriceTransform(Long costType, long ruleId, Long createId, List<PricePluginPojo> data) {
            List<DynamicObject> prices = new ArrayList<>();
            for (PricePluginPojo pojo : data) {
                DynamicObject price = BusinessDataServiceHelper.newDynamicObject("cad_purprices");
                price.set("costtype", costType);
                price.set("material", BusinessDataServiceHelper.loadSingleFromCache(pojo.getMaterialId(), "bd_material"));
                // divide without rounding needs a qty that divides the amount exactly, as 12.5 / 1
                // = 12.5 does; a zero qty, or a quotient with no end such as 10 / 3, makes divide
                // throw an ArithmeticException.
                price.set("price", pojo.getAmount().divide(pojo.getQty()));
                price.set("effectdate", new Date());
                // Each new price runs from now until 365 days later.
                price.set("expdate", new Date(System.currentTimeMillis() + 365 * DAY));
                price.set("pricerule", ruleId);
                price.set("creator", createId);
                prices.add(price);
            }
            SaveServiceHelper.save(prices.toArray(new DynamicObject[0]));
            // The count returned is the number of rows saved in the one call above.
            return prices.size();
        }

        @Override
        protected int outPriceTransform(Long costType, long ruleId, Long createId, List<PricePluginPojo> data) {
            // Outsourcing prices are not priced in this example, so zero rows are reported.
            return 0;
        }

        @Override
        protected int outResourcePriceTransform(Long costType, long ruleId, Long createId, List<PricePluginPojo> data) {
            return 0;
        }
    }
}
