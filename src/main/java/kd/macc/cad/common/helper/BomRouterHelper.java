/*
 * Reads the material switches that decide which dimensions a BOM, route or product group row
 * keeps: material version and auxiliary property. A missing material has neither.
 */
package kd.macc.cad.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * BOM与工艺路线帮助类
 */
public class BomRouterHelper {

    /**
     * 物料是否启用物料版本
     */
    public static boolean isEnableMatversion(DynamicObject material) {
        return material != null && material.getBoolean("isenablematerialversion");
    }

    /**
     * 物料是否启用辅助属性
     */
    public static boolean isEnableAuxprop(DynamicObject material) {
        return material != null && material.getBoolean("isuseauxpty");
    }
}
