package kd.macc.cad.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.macc.cad.common.example.Example;

class CostRouterImportHelperTest {

    private static final List<Long> MANU_ORGS = Collections.singletonList(Example.MANU_ORG);

    private DynamicObject product;

    @BeforeEach
    void seed() {
        Example.begin();
        product = Example.material("P-001", "Product");
    }

    @Test
    void syncCopiesRoutesWithTheirActivitiesThenIsUpToDate() {
        Example.seedRoute("R-001", product, new Date(1000L));
        Example.seedRoute("R-002", Example.material("B-001", "By-product"), new Date(2000L));
        Example.seedRouteRule(false);

        Map<String, String> result = CostRouterImportHelper.syncRoute(Example.ACCT_ORG, MANU_ORGS, null);

        assertEquals("2", result.get("qty"));
        assertEquals(2, Example.load("cad_router", null).length);
        DynamicObject router = Example.find("cad_router", "R-001");
        assertEquals("C", router.getString("status"));
        assertEquals("P-001", router.getString("material.number"));
        DynamicObject process = router.getDynamicObjectCollection("processentry").get(0);
        assertEquals("1", process.getDynamicObjectCollection("actentryentity").get(0).getString("processstage"));
        assertEquals("已经同步到最新了。", CostRouterImportHelper.syncRoute(Example.ACCT_ORG, MANU_ORGS, null).get("tip"));
    }

    @Test
    void latestAuditModeKeepsTheNewestRouteOfAMaterialThenIsUpToDate() {
        Example.seedRoute("R-001", product, new Date(1000L));
        Example.seedRoute("R-002", product, new Date(2000L));
        Example.seedRouteRule(true);

        assertEquals("1", CostRouterImportHelper.syncRoute(Example.ACCT_ORG, MANU_ORGS, null).get("qty"));
        assertEquals(null, Example.find("cad_router", "R-001"));
        assertEquals("C", Example.find("cad_router", "R-002").getString("status"));
        assertEquals("已经同步到最新了。", CostRouterImportHelper.syncRoute(Example.ACCT_ORG, MANU_ORGS, null).get("tip"));
    }

    @Test
    void userWithoutSavedRuleGetsTipAndNothingIsSynced() {
        Example.seedRoute("R-001", product, new Date(1000L));

        Map<String, String> result = CostRouterImportHelper.syncRoute(Example.ACCT_ORG, MANU_ORGS, null);

        assertEquals("未设置同步制造工艺路线规则，请先在【更多】->【同步制造工艺路线规则】中设置后再进行同步。", result.get("tip"));
        assertEquals(0, Example.load("cad_router", null).length);
    }
}
