/*
 * Checks code lookups in the cost object and mutex enums, which give null for an unknown code
 * except getEnumByValue, which throws, and the text form of the fee allocation import param.
 */
package kd.macc.cad.common.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.macc.cad.common.dto.MfgFeeAllocImportParam;

class EnumsTest {

    @Test
    void costObjectCodesAreLookedUpAndUnknownCodesRefused() {
        assertEquals("工单成本", CostObjectEnum.getName("RO"));
        assertNull(CostObjectEnum.getName("XX"));
        assertEquals(CostObjectEnum.RULE_CP, CostObjectEnum.getEnumByValue("CP"));
        assertEquals("get cost object enum property error: XX",
                assertThrows(KDBizException.class, () -> CostObjectEnum.getEnumByValue("XX")).getMessage());
    }

    @Test
    void mutexTipIsFoundByEntityAndParamPrintsItsValues() {
        // The tip comes back unformatted, with its %s placeholder.
        assertEquals("%s正在进行材料耗用分配，请稍后执行", AcaMutexEnum.getErrorTip("aca_matalloc"));
        assertNull(AcaMutexEnum.getErrorTip("aca_unknown"));
        MfgFeeAllocImportParam param = new MfgFeeAllocImportParam();
        param.setOrg(1L);
        param.setPeriod(202612L);
        // The trailing comma makes the check fail for a value such as 12 that only starts with 1;
        // the full string is the failure message.
        assertTrue(param.toString().contains("org=1,"), param.toString());
        assertTrue(param.toString().contains("period=202612"), param.toString());
    }
}
