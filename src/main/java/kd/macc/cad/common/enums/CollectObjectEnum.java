/*
 * Maps each collection object constant to the short code that getObj returns; for example,
 * MAT_ALLOC maps to matalloc.
 */
package kd.macc.cad.common.enums;

/**
 * 采集实体对象枚举
 **/
public enum CollectObjectEnum {

    COST_OBJECT("costobj"),
    PLAN_OUT("plan"),
    FACTNED_OUT("factned"),
    MAT_USE("mat"),
    MAT_ALLOC("matalloc"),
    RESOURCE_USE("resource"),
    mfg_fee("mfgfee"),
    WORKHOURS_FEE("workhoursfee");

    private String obj;
    CollectObjectEnum(String obj) {
        this.obj = obj;
    }
    public String getObj() {
        return obj;
    }
}
