/*
 * Checks how the collect report and the manufacturing fee import report turn logged steps, tips,
 * status changes, configs and differences into saved business objects. A step must be logged
 * before a status change or check description is accepted, conversion sorts cost centers and
 * difference rows, errors fail the current step, and difference reasons are flattened and cut at a
 * length limit.
 */
package kd.macc.cad.common.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.macc.cad.common.enums.CollectObjectEnum;
import kd.macc.cad.common.enums.CollectStatus;
import kd.macc.cad.common.example.Example;

class ReportsTest {

    /**
     * Message the reports are expected to throw when a status change comes before any step has
     * been logged.
     */
    private static final String NO_STEP = "未找到正在进行的步骤，无法进行状态转变!";

    /**
     * Runs before every test; the saved-record counts asserted below assume no records are left
     * from earlier tests.
     */
    @BeforeEach
    void clear() {
        Example.begin();
    }

    /**
     * Reads one field from every row of an entry as strings, in row order, so the assertions check
     * both the values and their order.
     */
    private static List<String> column(DynamicObject obj, String entry, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
            values.add(row.getString(field));
        }
        return values;
    }

    @Test
    void collectReportBuildsStepConfigAndSortedDiffRows() {
        CollectReport report = new CollectReport();
        report.logBaseInfo(Example.ACCT_ORG, CollectObjectEnum.COST_OBJECT, "cad");
        report.logReportDetail("加载配置");
        report.logTip("已加载1个配置", "config");
        report.logStatusChange(CollectStatus.SUCCESS, "配置完成");
        report.logReportDetail("归集");
        report.logCheckDesc("检查工单");
        report.setFpCostCenters(new ArrayList<>(Arrays.asList(102L, 101L)));
        report.logWorkCenterMap(Collections.singletonMap(101L, Arrays.asList(5L, 6L)));
        report.getCollectDiffs().add(new CollectDiff("MO-002", 1, "未找到成本对象"));
        report.getCollectDiffs().add(new CollectDiff("MO-001", 2, "pom_mftorder", "数量不一致"));
        report.getCollectDiffs().add(new CollectDiff("MO-001", 1, "pom_mftorder", "缺少物料"));

        DynamicObject saved = report.transfer2Dynamic();

        assertEquals("costobj", saved.getString("colobj"));
        assertEquals(Arrays.asList("加载配置", "归集"), column(saved, "entryentity", "step"));
        assertEquals(Arrays.asList("0", "1"), column(saved, "entryentity", "seq"));
        // The SUCCESS change falls on the first step, so it shows B, while the second step, which
        // has no change logged, shows A.
        assertEquals(Arrays.asList("B", "A"), column(saved, "entryentity", "status"));
        // The tip and the status change text of one step are joined with a line break.
        assertEquals("已加载1个配置\r\n配置完成", column(saved, "entryentity", "tip").get(0));
        assertEquals("检查工单", column(saved, "entryentity", "checkdesc").get(1));
        // Cost centers were set as 102, 101 and come out ascending.
        assertEquals(Arrays.asList("101", "102"), column(saved, "configentry", "costcenter"));
        assertEquals("分批法", column(saved, "configentry", "calmethod").get(0));
        // The map 101 -> [5, 6] fills the work centers of cost center 101, the first row after
        // sorting.
        DynamicObjectCollection workCenters = saved.getDynamicObjectCollection("configentry").get(0)
                .getDynamicObjectCollection("srcworkcenter");
        assertEquals(6L, workCenters.get(1).getLong("fbasedataid"));
        // Difference rows are ordered by bill number, then row number, whatever order they were
        // added in.
        assertEquals(Arrays.asList("MO-001", "MO-001", "MO-002"), column(saved, "diffentry", "srcbillno"));
        assertEquals(Arrays.asList("1", "2", "1"), column(saved, "diffentry", "srcseq"));
        // The source cost center map reads the work center map the other way round: work center 5
        // gives cost center 101.
        assertEquals(Long.valueOf(101L), report.getSrcCostCenterMap().get(5L));
        // A second conversion gives the same two config rows, so converting again adds no rows.
        assertEquals(Arrays.asList("101", "102"), column(report.transfer2Dynamic(), "configentry", "costcenter"));
    }

    @Test
    void collectReportErrorFailsTheStepAndSavesTheReport() {
        CollectReport report = new CollectReport();
        report.logBaseInfo(Example.ACCT_ORG, CollectObjectEnum.COST_OBJECT, "cad");
        // Before any step exists, both a status change and a check description are refused.
        assertEquals(NO_STEP, assertThrows(KDBizException.class,
                () -> report.logStatusChange(CollectStatus.SUCCESS, "完成")).getMessage());
        assertThrows(KDBizException.class, () -> report.logCheckDesc("检查"));
        report.logReportDetail("归集");

        // logError marks the report and saves it, which is why one cad_colreport record can be
        // loaded right after.
        report.logError(new IllegalStateException("boom"), "归集失败");

        DynamicObject[] saved = Example.load("cad_colreport", null);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getBoolean("error"));
        DynamicObject step = saved[0].getDynamicObjectCollection("entryentity").get(0);
        // The failed step gets status C, the text passed to logError as its tip, and the exception
        // message in its error info.
        assertEquals("C", step.getString("status"));
        assertEquals("归集失败", step.getString("tip"));
        assertTrue(step.getString("errorinfo").contains("boom"));
    }

    @Test
    void mfgFeeReportCollapsesEqualConfigsAndMarksErrors() {
        MfgFeeImportReport report = new MfgFeeImportReport();
        report.setBillNo("MF-001");
        // Equal configs collapse in the set, so three adds leave two config rows.
        report.getMfgFeeReportConfigSet().add(new MfgFeeReportConfig(Example.ACCT_ORG, 202612L, 5L, "gl_voucher"));
        report.getMfgFeeReportConfigSet().add(new MfgFeeReportConfig(Example.ACCT_ORG, 202612L, 5L, "gl_voucher"));
        report.getMfgFeeReportConfigSet().add(new MfgFeeReportConfig(Example.ACCT_ORG, 202612L, 6L, "gl_voucher"));
        assertThrows(KDBizException.class, () -> report.logStatusChange(CollectStatus.PROCESSING, "开始"));
        report.logReportDetail("引入费用");
        report.logTipMarkError("凭证缺少成本中心", "voucher");

        DynamicObject fee = report.transfer2Dynamic();

        assertEquals("MF-001", fee.getString("billno"));
        // Marking a tip as an error sets bill status C and the error flag.
        assertEquals("C", fee.getString("billstatus"));
        assertTrue(fee.getBoolean("error"));
        assertEquals(2, fee.getDynamicObjectCollection("configentry").size());
        assertEquals(Collections.singletonList("凭证缺少成本中心"), column(fee, "stepentry", "tip"));
        assertEquals(Collections.singletonList("voucher"), column(fee, "stepentry", "tiptag"));
    }

    @Test
    void diffReasonIsJoinedOnOneLineAndCutWhenTooLong() {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("cad_colreport");

        // transfer2Dynamic writes into the given row, so this one row is overwritten by each call
        // below.
        new CollectDiff("MO-003", 4, "pom_mftorder", "第一行\r\n第二行").transfer2Dynamic(row, 0);
        assertEquals("第一行 第二行", row.getString("reason"));
        assertEquals(4, row.get("srcseq"));

        new CollectDiff("MO-003", 4, "pom_mftorder", "原".repeat(2001)).transfer2Dynamic(row, 0);
        // A 2001-character reason is cut to its first 1980 characters plus an ellipsis, while
        // exactly 2000 characters are kept whole, so 2000 is the longest reason left as is.
        assertEquals("原".repeat(1980) + "……", row.getString("reason"));
        new CollectDiff("MO-003", 4, "pom_mftorder", "原".repeat(2000)).transfer2Dynamic(row, 0);
        assertEquals(2000, row.getString("reason").length());
    }
}
