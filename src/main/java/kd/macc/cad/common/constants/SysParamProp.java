/*
 * String keys that name system-parameter fields and entry collections used by cost calculation.
 * Each constant is only a string and holds no link to any other constant, so callers must pair
 * each field key with the entry it belongs to, as the grouping comments suggest. Keys are matched
 * by their exact value, not by the constant name: IMPORTTIMESCOPE resolves to "importtimescope1"
 * and ISMERGEBILL keeps its mixed case. Renaming a value changes which stored field is read or
 * written, so a value should change only together with the field it names.
 */
package kd.macc.cad.common.constants;

/**
 * 成本计算系统参数属性
 */
public class SysParamProp {
    /**
     * Key of the paramlist entry collection, the first of the four entry keys here (with
     * ACCOUNT_ENTRYENTITY, TIME_ENTRYENTITY and SETTING_ENTRYENTITY); the constants listed after
     * each entry key are the field keys grouped under it.
     */
    public static final String ENTRYENTITY ="paramlist";
    /**成本核算组织 */
    public static final String ACCOUNTORG="accountorg";
    /**成本中心 */
    public static final String COSTCENTER="costcenter";
    /**事务类型*/
    public static final String TRANSACTIONTYPE="transactiontype";
    /**捕获价格自动更新价格*/
    public static final String ISAUTOUPDATE="isautoupdate";
    /**生产单完工审核同步产量汇报单*/
    public static final String COMPLETETYPE="completetype";
    /** 独立生产日报汇总方式*/
    public static final String PLANCOLLECTTYPE="plancollecttype";
    /** 独立生产日报汇总范围*/
    public static final String PLANCOLLECTRANGE="plancollectrange";
    /** 独立委外日报汇总范围*/
    public static final String BILLRANGE="billrange";
    /** 工序委外费用单据类型 */
    public static final String MFGFEEBILLTYPE="mfgfeebilltype";
    /** 独立领料汇总方式*/
    public static final String MATCOLLECTWAY="matcollectway";
    /** 独立领料汇总范围*/
    public static final String MATCOLLECTRANGE="matcollectrange";
    /** 资源使用记录表-被修改字段调用计数*/
    public static final String MODIFIER="modifier";
    /** 资源使用记录表-被修改日期调用计数*/
    public static final String MODIFYDATE="modifydate";
    /**资源使用计算方式*/
    public static final String RESOURCEUSETYPE="resourceusetype";
    /**
     * 临时字段：存储系统参数生成的仓库点
     */
    public static final String WAREHOUSEPOINT = "warehousepoint";

    /**
     * 存储调用计数的定时任务enabled状态值是否为true
     */
    public static final String APPNUM = "appnum";

    /** 科目设置 分录 */
    public static final String ACCOUNT_ENTRYENTITY="accountparamlist";
    /** 核算组织 字段 */
    public static final String ORG="org";
    /** 成本科目 字段*/
    public static final String COSTACCOUNT="costaccount";
    /**成本算按期更新标识表*/
    public static final String ISUPDATEBYPERIOD = "isupdatebyperiod";
    /**成本算整包更新标识表*/
    public static final String ISALLUPDATE = "isallupdate";
    /** 副产品还原策略*/
    public static final String REDUCTSTRATEGY = "reductstrategy";
    /**产量辅助是否来自方案*/
    public static final String ASSISTANT = "assistant";
    /**外协价格是否来自采购订单*/
    public static final String OUTSOURCEPRICE = "outsourceprice";
    /**还原维度*/
    public static final String RESTOREDIMENSION = "restoredimension";
    /**还原范围*/
    public static final String RESOURCERANGE = "resourcerange";
    /**还原计算方式 */
    public static final String RESTORECALCRANGE = "restorecalcrange";
    /**还原取数范围 */
    public static final String RESTOREGETDATARANGE = "restoregetdatarange";
    /**是否合并单据*/
    public static final String ISMERGEBILL = "isMergeBill";

    /**核算组织(工时) 分录*/
    public static final String TIME_ENTRYENTITY="timelist";
    /** 执行组织 字段 */
    public static final String ACTORG="actorg";
    /** 是否按期间1取标准成本*/
    public static final String ISPREVIOUSONETON = "ispreviousoneton";
    /** 期间导入时间域 */
    public static final String IMPORTTIMESCOPE = "importtimescope1";
    /** 期间导入时间加减 */
    public static final String IMPORTPERIODSCOPE = "importperiodscope";

    /**分配设置 分录*/
    public static final String SETTING_ENTRYENTITY="settingparmlist";
    /** 分配设置核算组织 字段 */
    public static final String SETTINGORG="settingorg";
    /** 分配设置生效域 字段 */
    public static final String EFFECTCONTROL = "effectcontrol";
    /** 分配设置工时费用 字段 */
    public static final String HOUREXPENSE = "hourexpense";
    /** 分配设置从BOM开始取数的优先级*/
    public static final String STARTBOMROUTERULE = "startbomrouterule";
}
