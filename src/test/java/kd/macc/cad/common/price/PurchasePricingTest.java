package kd.macc.cad.common.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.constants.PriceRuleConstants;
import kd.macc.cad.common.example.Example;

class PurchasePricingTest {

    @BeforeEach
    void seed() {
        Example.begin();
        Example.material("P-001", "Product");
        Example.material("M-001", "Part");
    }

    private static Map<String, Object> run() throws Exception {
        return new Example.DemoPricing().executeRulePlugin("cad_purprices",
                Collections.singletonList(Example.ACCT_ORG), new ArrayList<>(), Example.USER, Example.COST_TYPE);
    }

    private static DynamicObject price(String materialNumber, BigDecimal price) {
        QFilter filter = new QFilter("material.number", "=", materialNumber).and("price", "=", price);
        return Example.load("cad_purprices", filter)[0];
    }

    @Test
    void pluginPricesAreSavedAndPricesOfMaterialsItLeftOutExpire() throws Exception {
        Example.seedPricing();

        Map<String, Object> result = run();

        assertEquals(1, result.get("count"));
        assertEquals(1, result.get("updateCount"));
        Date now = new Date();
        price("P-001", new BigDecimal("12.5"));
        assertTrue(price("P-001", BigDecimal.TEN).getDate("expdate").after(now));
        DynamicObject expired = price("M-001", BigDecimal.TEN);
        assertTrue(expired.getDate("expdate").before(now));
        assertEquals(Example.USER, expired.getLong("modifier"));
    }

    @Test
    void ruleWithoutInvalidPriceExpiresNothing() throws Exception {
        Example.seedPricing();
        DynamicObject rule = Example.load("cad_calcrule", null)[0];
        rule.set("invalidprice", false);
        SaveServiceHelper.save(new DynamicObject[]{rule});

        Map<String, Object> result = run();

        assertEquals(1, result.get("count"));
        assertFalse(result.containsKey("updateCount"));
        assertTrue(price("M-001", BigDecimal.TEN).getDate("expdate").after(new Date()));
    }

    @Test
    void planWithOnlyAnOutsourcingEntryIsSkipped() throws Exception {
        Example.seedPricing();
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("cad_calcruleplan");
        plan.set("costtype", Example.COST_TYPE);
        plan.set("enable", true);
        plan.getDynamicObjectCollection("outpriceentry").addNew().set("outprirule", Example.load("cad_calcrule", null)[0]);
        SaveServiceHelper.save(new DynamicObject[]{plan});

        Map<String, Object> result = run();

        assertEquals(1, result.get("count"));
        assertEquals(1, result.get("updateCount"));
    }

    @Test
    void planWithTheManualRuleRunsNoPlugin() throws Exception {
        Example.seedPricing();
        DynamicObject plan = Example.load("cad_calcruleplan", null)[0];
        plan.getDynamicObjectCollection("purpricesentry").get(0).set("purrule", PriceRuleConstants.PUR_MANUALLY_ID);
        SaveServiceHelper.save(new DynamicObject[]{plan});

        Map<String, Object> result = run();

        assertEquals(0, result.get("count"));
        assertEquals(2, Example.load("cad_purprices", null).length);
    }
}
