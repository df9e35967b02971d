/*
 * Cost object dimensions: the id of the auxiliary property that a cost object keeps for its
 * material, 0 when the material uses none or the source has none.
 */
package kd.macc.cad.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 成本核算对象帮助类
 */
public class CostObjectHelper {

    public static Long getEffectCostAuxpty(DynamicObject material, DynamicObject srcAuxpty) {
        Object auxpty = CalcDimenHelper.getAffectAuxpty(material, srcAuxpty);
        return auxpty == null ? 0L : ((DynamicObject) auxpty).getLong("id");
    }
}
