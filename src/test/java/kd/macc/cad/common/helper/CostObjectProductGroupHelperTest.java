/*
 * Checks how production order rows of a main product and its by-products become product groups
 * with weights, and how saved cost objects are found again. The groups helper runs the steps in
 * order: group the rows, read BOM ratios, take each group's first row as main item, load stored
 * groups by main material, get or create a group per row group into that map, then collect the
 * groups to save.
 */
package kd.macc.cad.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.macc.cad.common.example.Example;

class CostObjectProductGroupHelperTest {

    private static final String ORG = String.valueOf(Example.ACCT_ORG);
    private static final List<Long> COST_CENTERS = Collections.singletonList(Example.COST_CENTER);

    private DynamicObject product;
    private DynamicObject part;
    private DynamicObject byProduct;
    /**
     * Filled by getOrCreatPg with one weight per entry id; JUnit makes a new test instance per
     * test by default, so it starts empty in each test.
     */
    private final Map<Long, BigDecimal> weights = new HashMap<>();

    @BeforeEach
    void seed() {
        Example.begin();
        product = Example.material("P-001", "Product");
        part = Example.material("M-001", "Part");
        byProduct = Example.material("B-001", "By-product");
    }

    private List<DynamicObject> groups(List<DynamicObject> proBills) {
        Map<Long, List<DynamicObject>> matGroups = CostObjectProductGroupHelper.getMatGroupMap(proBills);
        Map<String, BigDecimal> bomComp = CostObjectProductGroupHelper.getProBillBomComp(proBills);
        Set<Object> mainMats = new HashSet<>();
        // The first row of each group is taken as the main item, so row order inside a group
        // matters.
        matGroups.values().forEach(group -> mainMats.add(group.get(0).get("material")));
        Map<String, DynamicObject> pgMainMap = CostObjectProductGroupHelper.getProductGruopMainMatMap(ORG, mainMats);
        for (Map.Entry<Long, List<DynamicObject>> group : matGroups.entrySet()) {
            CostObjectProductGroupHelper.getOrCreatPg(pgMainMap, group, bomComp, ORG, weights);
        }
        // dealProductGroup reads the map that getOrCreatPg filled, so it must come after the loop.
        return CostObjectProductGroupHelper.dealProductGroup(pgMainMap);
    }

    /**
     * Sums the weight of every group row, to check that the weights total exactly one.
     */
    private static BigDecimal weightSum(DynamicObject group) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : group.getDynamicObjectCollection("entryentity")) {
            sum = sum.add(row.getBigDecimal("weight"));
        }
        return sum;
    }

    @Test
    void orderOfProductAndByProductBuildsNumberedGroupWithNormalisedWeights() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));

        // Base 500 gives entry id 501 to the main row and 502 to the by-product, as the lookups
        // test shows.
        List<DynamicObject> groups = groups(Example.productionRows(bom, 500L));

        assertEquals(1, groups.size());
        DynamicObject group = groups.get(0);
        assertNotNull(group.getString("number"));
        List<DynamicObject> rows = group.getDynamicObjectCollection("entryentity");
        // Row numbers start at 1, and the main product row comes first with product type C.
        assertEquals(1L, rows.get(0).getLong("seq"));
        assertEquals(2L, rows.get(1).getLong("seq"));
        assertEquals("C", rows.get(0).getString("producttype"));
        // The weights 0.8 and 0.2 total one, and the weights map records 0.8 under the main row's
        // entry id 501.
        assertEquals(0, new BigDecimal("0.8").compareTo(rows.get(0).getBigDecimal("weight")));
        assertEquals(0, new BigDecimal("0.2").compareTo(rows.get(1).getBigDecimal("weight")));
        assertEquals(0, new BigDecimal("0.8").compareTo(weights.get(501L)));
    }

    @Test
    void weightsRoundedAboveOneAreBroughtBackToOne() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        List<DynamicObject> proBills = new ArrayList<>(Example.productionRows(bom, 500L));
        // The by-product row of a second call, given entry id 503 and node id 3, becomes a second
        // by-product, so the group has three rows.
        DynamicObject secondByProduct = Example.productionRows(bom, 500L).get(1);
        secondByProduct.set("entryId", 503L);
        secondByProduct.set("nodeId", 3L);
        proBills.add(secondByProduct);

        DynamicObject group = groups(proBills).get(0);

        assertEquals(3, group.getDynamicObjectCollection("entryentity").size());
        // Rounding each share can total more than one; the stored weights must still total exactly
        // one.
        assertEquals(0, BigDecimal.ONE.compareTo(weightSum(group)));
    }

    @Test
    void twoOrdersWithOtherMainItemsEachGetTheirOwnWeights() {
        DynamicObject first = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        DynamicObject second = Example.seedBom("BOM-002", part, product, byProduct, new Date(1000L));
        List<DynamicObject> proBills = new ArrayList<>(Example.productionRows(first, 500L));
        List<DynamicObject> secondRows = Example.productionRows(second, 600L);
        // The second order's rows move to node ids 3 and 4, with the by-product's parent node set
        // to 3, so each order keeps its own node ids.
        secondRows.get(0).set("nodeId", 3L);
        secondRows.get(1).set("nodeId", 4L);
        secondRows.get(1).set("pnodeId", 3L);
        proBills.addAll(secondRows);

        List<DynamicObject> groups = groups(proBills);

        assertEquals(2, groups.size());
        for (DynamicObject group : groups) {
            assertEquals(0, BigDecimal.ONE.compareTo(weightSum(group)), group.getString("name"));
        }
        // Four weights, one per row of the two orders.
        assertEquals(4, weights.size());
    }

    @Test
    void secondRunOnTheSameBomExtendsTheStoredGroup() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        // The first run's groups are saved so the second run, with base 600, can find the stored
        // group.
        SaveServiceHelper.save(groups(Example.productionRows(bom, 500L)).toArray(new DynamicObject[0]));

        List<DynamicObject> groups = groups(Example.productionRows(bom, 600L));
        SaveServiceHelper.save(groups.toArray(new DynamicObject[0]));

        assertEquals(1, groups.size());
        // One saved product group means the second run extended the stored group instead of adding
        // one.
        assertEquals(1, Example.load("cad_productintogroup", null).length);
    }

    @Test
    void loneMainItemGetsNoGroup() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        List<DynamicObject> mainRowOnly = Collections.singletonList(Example.productionRows(bom, 500L).get(0));

        // A group with only its main row gets null, even with empty maps.
        assertNull(CostObjectProductGroupHelper.getOrCreatPg(new HashMap<>(),
                new AbstractMap.SimpleEntry<>(501L, mainRowOnly), new HashMap<>(), ORG, weights));
    }

    @Test
    void savedCostObjectsAreFoundByTheLookups() {
        DynamicObject bom = Example.seedBom("BOM-001", product, part, byProduct, new Date(1000L));
        List<DynamicObject> proBills = Example.productionRows(bom, 500L);
        List<DynamicObject> costObjects = new ArrayList<>();
        for (DynamicObject proBill : proBills) {
            // Each row's cost object is built with the first row as its main row.
            costObjects.add(Example.costObject(proBill, proBills.get(0)));
        }
        CostObjectProductGroupHelper.save(costObjects);
        List<Long> entryIds = Arrays.asList(501L, 502L);

        // Both entry ids come back as one set under a single key.
        assertEquals(Collections.singletonMap("13", new HashSet<>(entryIds)),
                CostObjectProductGroupHelper.getExistCostObjectManuEntryIdsMap(Example.ACCT_ORG, COST_CENTERS, entryIds));
        // Only the main entry 501 maps to a main cost object.
        assertEquals(Collections.singletonMap(501L, 901L), CostObjectProductGroupHelper
                .getExistEntryIdMainObjMap(Example.ACCT_ORG, COST_CENTERS, new ArrayList<>(entryIds)));
        // Material keys follow the calculation key form: the material id, then 0 for each unset
        // dimension, joined with @.
        String productKey = product.getPkValue() + "@0@0";
        String byProductKey = byProduct.getPkValue() + "@0@0";
        assertEquals(Collections.singletonMap("13", Arrays.asList(productKey, byProductKey)),
                CostObjectProductGroupHelper.getExistCostObjectMaterialMap(Example.ACCT_ORG, COST_CENTERS, Boolean.TRUE));
        // Only the main row's entry id 501 comes back.
        assertEquals(Collections.singleton(501L), CostObjectProductGroupHelper
                .getExistCostObjectNoGroup(new HashSet<>(entryIds), COST_CENTERS).keySet());
    }
}
