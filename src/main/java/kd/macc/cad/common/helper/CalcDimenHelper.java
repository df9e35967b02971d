/*
 * Calculation dimensions: an auxiliary property counts for costing only when its material uses
 * auxiliary properties.
 */
package kd.macc.cad.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 核算维度帮助类
 */
public class CalcDimenHelper {

    /**
     * 影响成本的辅助属性：物料启用辅助属性时为传入的辅助属性，否则为空
     */
    public static Object getAffectAuxpty(Object material, Object auxpty) {
        return material instanceof DynamicObject && BomRouterHelper.isEnableAuxprop((DynamicObject) material)
                ? auxpty : null;
    }
}
