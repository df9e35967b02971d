/*
 * Checks syncing of audited manufacturing BOMs into cost BOMs for one accounting org and its
 * manufacturing orgs. syncBom returns a map whose status, qty and tip report the outcome; it needs
 * a saved sync rule, skips BOMs whose cost BOM is already current, and updates a cost BOM in place
 * when its BOM's audit date moves on.
 */
package kd.macc.cad.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.example.Example;

class CostBomImportHelperTest {

    private static final List<Long> MANU_ORGS = Collections.singletonList(Example.MANU_ORG);

    private DynamicObject product;
    private DynamicObject part;
    private DynamicObject byProduct;

    @BeforeEach
    void seed() {
        Example.begin();
        product = Example.material("P-001", "Product");
        part = Example.material("M-001", "Part");
        byProduct = Example.material("B-001", "By-product");
    }

    @Test
    void syncCopiesAuditedBomsThenIsUpToDateUntilABomChanges() {
        // BOM-001 gets part as its component and byProduct as its co-product, as the entries
        // checked below show.
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        Example.seedBom("BOM-002", byProduct, part, null, new Date(2000L));
        Example.seedBomRule();

        // Both seeded BOMs are copied, counted as the string "2".
        Map<String, String> result = CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null);

        assertEquals("success", result.get("status"));
        assertEquals("2", result.get("qty"));
        DynamicObject costBom = Example.find("cad_costbom", "BOM-001");
        assertEquals("C", costBom.getString("status"));
        // The cost BOM keeps the source BOM's id, and useorg is the accounting org, not the
        // manufacturing org.
        assertEquals(bom.getPkValue(), costBom.get("sourceid"));
        assertEquals("P-001", costBom.getString("material.number"));
        assertEquals(Example.ACCT_ORG, costBom.getLong("useorg"));
        DynamicObject entry = costBom.getDynamicObjectCollection("entry").get(0);
        assertEquals("M-001", entry.getString("entrymaterial.number"));
        // compareTo is used so a different scale of the stored quantity does not fail the check.
        assertEquals(0, new BigDecimal("2").compareTo(entry.getBigDecimal("entryqty")));
        DynamicObject copEntry = costBom.getDynamicObjectCollection("copentry").get(0);
        assertEquals("B-001", copEntry.getString("copentrymaterial.number"));
        assertEquals(0, new BigDecimal("4").compareTo(copEntry.getBigDecimal("copentryqty")));

        // A second run with no BOM changed copies nothing and only tips that all is up to date.
        assertEquals("已经同步到最新了。", CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null).get("tip"));

        // Moving the audit date on makes only this BOM stale: one is synced, the count stays 2
        // because the cost BOM is updated rather than added, and its sync time becomes the new
        // audit date.
        bom.set("auditdate", new Date(3000L));
        SaveServiceHelper.save(new DynamicObject[]{bom});
        assertEquals("1", CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null).get("qty"));
        assertEquals(2, Example.load("cad_costbom", null).length);
        assertEquals(new Date(3000L), Example.find("cad_costbom", "BOM-001").getDate("synctime"));
    }

    @Test
    void latestAuditModeFindsACostBomKeptUnderTheBomNumber() {
        Example.seedBom("BOM-001", product, part, null, new Date(1000L));
        Example.seedBomRule();
        // With the latest-audit-time mode on, a cost BOM holding only the BOM's number,
        // manufacturing org and a sync time equal to the audit date, with no source id, counts as
        // current.
        DynamicObject rule = Example.load("cad_syncrulesave", null)[0];
        rule.set("islatestaudittime", true);
        DynamicObject costBom = BusinessDataServiceHelper.newDynamicObject("cad_costbom");
        costBom.set("number", "BOM-001");
        costBom.set("manuorg", Example.MANU_ORG);
        costBom.set("synctime", new Date(1000L));
        SaveServiceHelper.save(new DynamicObject[]{rule, costBom});

        assertEquals("已经同步到最新了。", CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null).get("tip"));
    }

    @Test
    void replacementRowsAreLeftOutWhenTheRuleExcludesThem() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, null, new Date(1000L));
        DynamicObject replacement = bom.getDynamicObjectCollection("entry").addNew();
        replacement.set("entrymaterial", byProduct);
        // The added row is flagged as a replacement, which the seeded rule leaves out of the copy.
        replacement.set("entryisreplace", true);
        SaveServiceHelper.save(new DynamicObject[]{bom});
        Example.seedBomRule();

        assertEquals("1", CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null).get("qty"));
        DynamicObject costBom = Example.find("cad_costbom", "BOM-001");
        assertEquals(1, costBom.getDynamicObjectCollection("entry").size());
        assertEquals("M-001", costBom.getDynamicObjectCollection("entry").get(0).getString("entrymaterial.number"));
    }

    @Test
    void userWithoutSavedRuleGetsTipAndNothingIsSynced() {
        Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));

        // No sync rule is seeded in this test.
        Map<String, String> result = CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null);

        assertEquals("未设置同步制造BOM规则，请点击按钮：更多-同步制造BOM规则来设置。", result.get("tip"));
        assertEquals("0", result.get("qty"));
        // Nothing is saved when the rule is absent, and qty is 0.
        assertEquals(0, Example.load("cad_costbom", null).length);
    }

    @Test
    void bomWhoseMaterialsAreNotFoundFails() {
        Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        Example.seedBomRule();
        // With the material records deleted the BOM's materials cannot be found, so the sync
        // reports fail with a tip about the empty material; the tip is the failure message.
        EntityStore.delete("bd_material", null);

        Map<String, String> result = CostBomImportHelper.syncBom(Example.ACCT_ORG, MANU_ORGS, null);

        assertEquals("fail", result.get("status"));
        assertTrue(result.get("tip").contains("制造BOM所选数据物料为空。"), result.get("tip"));
    }
}
