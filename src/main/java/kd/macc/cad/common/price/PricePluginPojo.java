/*
 * Carries one price row returned by a PurEventPlugin: material and auxiliary property, cost
 * element and sub-element, resource and its unit, amount, quantity and calculation basis, a data
 * source tag and an effective flag. Each row also holds lists of suppliers, cost-info details and
 * additional costs. PurchasePricing hands these rows, in batches, to its subclass transform
 * methods and reads their material ids to decide which existing prices to expire. The class is
 * Serializable, so its fields can travel with the object.
 */
package kd.macc.cad.common.price;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PricePluginPojo implements Serializable {

    private static final long serialVersionUID = 4259350202312211842L;

    /**
     * 数据来源
     */
    private String dataSrc = "purchase";

    /**
     * 采购价币别
     */
    private long currency;

    /**
     * 物料
     */
    private long materialId;

    /**
     * 辅助属性
     */
    private long auxptyId;

    /**
     * 采购价本位币
     */
    private BigDecimal amount;

    /**
     * 成本要素
     */
    private long elementId;

    /**
     * 成本子要素
     */
    private long subElementId;

    /**
     * 资源
     */
    private long resourceId;

    /**
     * 基本单位
     */
    private long resourceUnit;
    /**
     * 计算基准
     */
    private String calcBasis;
    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * 供应商
     */
    private List<Supplier> suppliers = new ArrayList<>();

    /**
     * 成本信息明细
     */
    private List<CostInfoDetail> costInfoDetailList  = new ArrayList<>();

    /**
     * Like suppliers and costInfoDetailList, this starts as an empty mutable list, so a plugin can
     * add entries without creating one; the setter can swap in any list, null included.
     */
    private List<AdditionalCost> additionalCosts = new ArrayList<>();

    /**
     * 生效标记
     */
    private boolean effFlag;

    /**
     * Returns purchase when the plugin never sets a source.
     */
    public String getDataSrc() {
        return dataSrc;
    }

    public void setDataSrc(String dataSrc) {
        this.dataSrc = dataSrc;
    }

    /**
     * Defaults to false because the field is a primitive boolean.
     */
    public boolean isEffFlag() {
        return effFlag;
    }

    public void setEffFlag(boolean effFlag) {
        this.effFlag = effFlag;
    }

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }


    public long getMaterialId() {
        return materialId;
    }

    /**
     * PurchasePricing collects this value from every returned row; price rows for these materials
     * are kept out of the expiry pass.
     */
    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * amount and qty are BigDecimal objects and stay null until set, unlike the long id fields,
     * which default to 0.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getElementId() {
        return elementId;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public long getSubElementId() {
        return subElementId;
    }

    public void setSubElementId(long subElementId) {
        this.subElementId = subElementId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getResourceUnit() {
        return resourceUnit;
    }

    public void setResourceUnit(long resourceUnit) {
        this.resourceUnit = resourceUnit;
    }

    public String getCalcBasis() {
        return calcBasis;
    }

    public void setCalcBasis(String calcBasis) {
        this.calcBasis = calcBasis;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public List<Supplier> getSuppliers() {
        return suppliers;
    }

    public void setSuppliers(List<Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    public List<CostInfoDetail> getCostInfoDetailList() {
        return costInfoDetailList;
    }

    public void setCostInfoDetailList(List<CostInfoDetail> costInfoDetailList) {
        this.costInfoDetailList = costInfoDetailList;
    }

    public List<AdditionalCost> getAdditionalCosts() {
        return additionalCosts;
    }

    public void setAdditionalCosts(List<AdditionalCost> additionalCosts) {
        this.additionalCosts = additionalCosts;
    }
}
