/*
 * Ids of the preset pricing rules that mean "maintained by hand"; plans on these rules run no
 * plugin.
 */
package kd.macc.cad.common.constants;

/**
 * 取价规则常量
 */
public class PriceRuleConstants {

    /** 采购价：手工维护 */
    public static final Long PUR_MANUALLY_ID = 1L;

    /** 发出资源定价：手工维护 */
    public static final Long OUTRES_MANUALLY_ID = 2L;

    /** 委外定价：手工维护 */
    public static final Long OUTPRI_MANUALLY_ID = 3L;
}
