/*
 * Pairs an entity key and an operation key with a localized message template that contains a %s
 * placeholder, and looks the message up by entity key. getErrorTip returns the template
 * unformatted, so the caller fills %s. Only entityKey is matched; opKey is exposed only through
 * its getter.
 */
package kd.macc.cad.common.enums;

import kd.macc.cad.common.utils.MultiLangEnumBridge;

/**
 * 互斥操作
 */
public enum AcaMutexEnum {

    MATALLOC_ALLOCATE("aca_matalloc","op_allocate",
        new MultiLangEnumBridge("%s正在进行材料耗用分配，请稍后执行", "AcaMutexEnum_0", "macc-cad-common")),
    CALC_CALCULATE("aca_terminalcalwizards","calc",
        new MultiLangEnumBridge("%s正在进行期末计算，请稍后执行", "AcaMutexEnum_1", "macc-cad-common")),
    REALTIME_CALCULATE("aca_realtimecalclog","realtimecalc",
            new MultiLangEnumBridge("%s正在进行实时成本计算，请稍后执行", "AcaMutexEnum_3", "macc-cad-common")),
    CALC_COSTREDC("sca_factcostreduction","reductcalc",
            new MultiLangEnumBridge("%s正在进行成本还原计算，请稍后执行", "AcaMutexEnum_2", "macc-cad-common")),
    CALCULATE("cad_inproallocstdval","calculate",new MultiLangEnumBridge("%s正在进行自定义在产品分配标准计算，请稍后执行", "AcaMutexEnum_4", "macc-cad-common"));

    private String entityKey;
    private String opKey;
    private MultiLangEnumBridge bridge;

    AcaMutexEnum(String entityKey, String opKey, MultiLangEnumBridge bridge) {
        this.entityKey = entityKey;
        this.opKey = opKey;
        this.bridge = bridge;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOpKey() {
        return opKey;
    }

    /**
     * Returns null for a null key or for one no constant uses. Each entity key appears once here,
     * so at most one constant matches; for example, aca_matalloc yields the MATALLOC_ALLOCATE
     * text.
     */
    public static String getErrorTip(String entityKey) {
        if (entityKey == null) {
            return null;
        }
        for (AcaMutexEnum se : values()) {
            if (entityKey.equals(se.getEntityKey())) {
                return se.getErrorTip();
            }
        }
        return null;
    }

    /**
     * Private, so text is reached only through the static lookup, and the bridge loads it on every
     * call.
     */
    private String getErrorTip() {
        return bridge.loadKDString();
    }
}
