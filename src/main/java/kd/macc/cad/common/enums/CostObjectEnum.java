/*
 * Gathers the codes stored in several cost object and rule fields, and pairs most of them with
 * localized display text through MultiLangEnumBridge. getName(String) turns a stored code into its
 * text, and getEnumByValue turns it into a constant. Both scan values() in declaration order and
 * stop at the first match, so where a code is shared, such as CU or CP, the earlier constant wins.
 */
package kd.macc.cad.common.enums;

import kd.bos.exception.KDBizException;
import kd.macc.cad.common.utils.MultiLangEnumBridge;

/**
 * 成本对象的字段（SettleScope、RuleNo、RuleEntryNo）枚举值
 */
public enum CostObjectEnum {

    // ------------- 算法设置的来源类型SettleScope -------------
    BIZTYPE_RO("RO", new MultiLangEnumBridge("工单成本", "CostObjectEnum_0", "macc-cad-common")),
    BIZTYPE_SO("SO", new MultiLangEnumBridge("分批法", "CostObjectEnum_1", "macc-cad-common")),
    BIZTYPE_PZ("PZ", new MultiLangEnumBridge("品种法", "CostObjectEnum_2", "macc-cad-common")),
    BIZTYPE_FL("FL", new MultiLangEnumBridge("分类法", "CostObjectEnum_3", "macc-cad-common")),
    BIZTYPE_SW("SW", new MultiLangEnumBridge("服务工单", "CostObjectEnum_26", "macc-cad-common")),
    BIZTYPE_SP("SP", new MultiLangEnumBridge("服务项目", "CostObjectEnum_27", "macc-cad-common")),
    BIZTYPE_CU("CU", new MultiLangEnumBridge("自定义", "CostObjectEnum_28", "macc-cad-common")),

    // ------------- 算法设置的生成规则RuleNo -------------
    RULE_SN("SN", new MultiLangEnumBridge("源单编码+源单行号", "CostObjectEnum_4", "macc-cad-common")),
    RULE_PN("PN", new MultiLangEnumBridge("产品+生产编号", "CostObjectEnum_5", "macc-cad-common")),
    /**
     * The value CP repeats in COST_BOJ_RULE_CP, and this constant is declared first, so
     * getEnumByValue("CP") returns RULE_CP.
     */
    RULE_CP("CP", new MultiLangEnumBridge("产品", "CostObjectEnum_6", "macc-cad-common")),
    /**
     * RULE_SW and RULE_SP use their constant names as values, which keeps them apart from the SW
     * and SP codes of BIZTYPE_SW and BIZTYPE_SP.
     */
    RULE_SW("RULE_SW", new MultiLangEnumBridge("源单单号+源单行号+项目号", "CostObjectEnum_29", "macc-cad-common")),
    RULE_SP("RULE_SP", new MultiLangEnumBridge("项目号", "CostObjectEnum_30", "macc-cad-common")),
    /**
     * Shares its value and resource key with BIZTYPE_CU. getEnumByValue("CU") therefore never
     * returns this constant, while getName gives the same text either way.
     */
    RULE_CU("CU", new MultiLangEnumBridge("自定义", "CostObjectEnum_28", "macc-cad-common")),

    // ------------- 成本对象生成规则设置的来源类型RuleEntryNo -------------
    SOTYPE_SB("SB", new MultiLangEnumBridge("生产编号", "CostObjectEnum_7", "macc-cad-common")),
    SOTYPE_PB("PB", new MultiLangEnumBridge("工单", "CostObjectEnum_8", "macc-cad-common")),
    SOTYPE_WPB("WPB", new MultiLangEnumBridge("委外工单", "CostObjectEnum_9", "macc-cad-common")),
    /**
     * SOTYPE_SW and SOTYPE_SP likewise carry prefixed values, so they do not collide with the SW
     * and SP codes above.
     */
    SOTYPE_SW("SOTYPE_SW", new MultiLangEnumBridge("检修工单", "CostObjectEnum_31", "macc-cad-common")),
    SOTYPE_SP("SOTYPE_SP", new MultiLangEnumBridge("项目", "CostObjectEnum_32", "macc-cad-common")),


    // ------------- 采集归集方案的核算对象信息字段对应的值 -------------
    CODE_RULE_SRC("CR_SRC", new MultiLangEnumBridge("成本中心编码-源单编码-源单行号", "CostObjectEnum_10", "macc-cad-common")),
    /**
     * Each CR_ code in this block has a CRN_ twin: the CR_ form builds on the cost center code and
     * the CRN_ form on its name.
     */
    CODE_RULE_PRO("CR_PRO", new MultiLangEnumBridge("成本中心编码-产品编码-生产编号", "CostObjectEnum_11", "macc-cad-common")),
    CODE_RULE_NAME_SRC("CRN_SRC", new MultiLangEnumBridge("成本中心名称-源单编码-源单行号", "CostObjectEnum_12", "macc-cad-common")),
    CODE_RULE_NAME_PRO("CRN_PRO", new MultiLangEnumBridge("成本中心名称-产品名称-生产编号", "CostObjectEnum_13", "macc-cad-common")),
    CODE_RULE_CP("CR_CP", new MultiLangEnumBridge("成本中心编码-产品编码", "CostObjectEnum_14", "macc-cad-common")),
    CODE_RULE_NAME_CP("CRN_CP", new MultiLangEnumBridge("成本中心名称-产品名称", "CostObjectEnum_15", "macc-cad-common")),
    CODE_CENTER_NU("CR_CEN", new MultiLangEnumBridge("成本中心编码", "CostObjectEnum_33", "macc-cad-common")),
    CODE_RULE_NAME_CEN("CRN_CEN", new MultiLangEnumBridge("成本中心名称", "CostObjectEnum_34", "macc-cad-common")),
    CODE_RULE_COP("CR_COP", new MultiLangEnumBridge("成本中心编码-项目号", "CostObjectEnum_35", "macc-cad-common")),
    CODE_RULE_NAME_COP("CRN_COP", new MultiLangEnumBridge("成本中心名称-项目号", "CostObjectEnum_36", "macc-cad-common")),


    CODE_RULE_CPBM("CR_CPBM", new MultiLangEnumBridge("产品编码", "CostObjectEnum_16", "macc-cad-common")),
    CODE_RULE_NAME_CPMC("CRN_CPMC", new MultiLangEnumBridge("产品名称", "CostObjectEnum_17", "macc-cad-common")),
    CODE_RULE_GGXH("CR_GGXH", new MultiLangEnumBridge("规格型号", "CostObjectEnum_18", "macc-cad-common")),
    /**
     * Its value differs from CODE_RULE_GGXH but the resource key is the same, so both show
     * identical text; CODE_RULE_XMH and CODE_RULE_NAME_XMH pair up the same way.
     */
    CODE_RULE_NAME_GGXH("CRN_GGXH", new MultiLangEnumBridge("规格型号", "CostObjectEnum_18", "macc-cad-common")),
    CODE_RULE_XMH("CR_XMH", new MultiLangEnumBridge("项目号", "CostObjectEnum_30", "macc-cad-common")),
    CODE_RULE_NAME_XMH("CRN_XMH", new MultiLangEnumBridge("项目号", "CostObjectEnum_30", "macc-cad-common")),

    /**
     * Built with the value-only constructor, so bridge stays null and this constant has no display
     * name; getName gives null for it.
     */
    PNO_RULE_NO("000001"),

    // ------------- 成本对象业务状态 -------------
    BIZSTATUS_UNSETTLE("A", new MultiLangEnumBridge("未结算", "CostObjectEnum_20", "macc-cad-common")),
    BIZSTATUS_SETTLE("B", new MultiLangEnumBridge("已结算", "CostObjectEnum_21", "macc-cad-common")),

    // ------------- 成本对象来源类型 -------------
    ORIGINYPE_MANUAL("MANUAL", new MultiLangEnumBridge("手工录入", "CostObjectEnum_22", "macc-cad-common")),
    ORIGINYPE_API("API", new MultiLangEnumBridge("API", "CostObjectEnum_23", "macc-cad-common")),
    ORIGINYPE_EXCEL("EXCEL", new MultiLangEnumBridge("列表引入", "CostObjectEnum_24", "macc-cad-common")),
    ORIGINYPE_RULE("RULE", new MultiLangEnumBridge("规则引入", "CostObjectEnum_25", "macc-cad-common")),
    ORIGINYPE_CONFIG("CONFIG", new MultiLangEnumBridge("按配置方案生成", "CostObjectEnum_37", "macc-cad-common")),

    COST_BOJ_RULE_YDDH("YDDH", new MultiLangEnumBridge("源单单号", "CostObjectEnum_38", "macc-cad-common")),
    COST_BOJ_RULE_YDHH("YDHH", new MultiLangEnumBridge("源单行号", "CostObjectEnum_39", "macc-cad-common")),
    /**
     * Declared after RULE_CP with the same value CP, so value lookups never land here; it reuses
     * the CostObjectEnum_6 text.
     */
    COST_BOJ_RULE_CP("CP", new MultiLangEnumBridge("产品", "CostObjectEnum_6", "macc-cad-common")),
    COST_BOJ_RULE_XMH("XMH", new MultiLangEnumBridge("项目号", "CostObjectEnum_30", "macc-cad-common")),
    COST_BOJ_RULE_GZH("GZH", new MultiLangEnumBridge("跟踪号", "CostObjectEnum_40", "macc-cad-common")),
    COST_BOJ_RULE_PZH("PZH", new MultiLangEnumBridge("配置号", "CostObjectEnum_41", "macc-cad-common")),
    COST_BOJ_RULE_SCBH("SCBH", new MultiLangEnumBridge("生产编号", "CostObjectEnum_7", "macc-cad-common")),
    COST_BOJ_RULE_PH("PH", new MultiLangEnumBridge("批号", "CostObjectEnum_42", "macc-cad-common")),

    ;

    private String value;

    /**
     * Null only for constants made with the one-argument constructor.
     */
    private MultiLangEnumBridge bridge;

    CostObjectEnum(String value) {
        this.value = value;
    }

    CostObjectEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for a null code or for one no constant uses. For example, getName("A") yields
     * the BIZSTATUS_UNSETTLE text.
     */
    public static String getName(String value) {
        if (value == null) {
            return null;
        }
        for (CostObjectEnum se : values()) {
            if (value.equals(se.getValue())) {
                return se.getName();
            }
        }
        return null;
    }

    public String getName() {
        return bridge == null ? null : bridge.loadKDString();
    }

    /**
     * Strict counterpart of getName(String). The constant's value is the receiver of equals, so a
     * null argument simply fails to match. Any unmatched input, null included, throws
     * KDBizException with the input appended to the message.
     */
    public static CostObjectEnum getEnumByValue(String value) {
        for (CostObjectEnum costObjectEnum : values()) {
            if (costObjectEnum.getValue().equals(value)) {
                return costObjectEnum;
            }
        }
        throw new KDBizException("get cost object enum property error: " + value);
    }
}
