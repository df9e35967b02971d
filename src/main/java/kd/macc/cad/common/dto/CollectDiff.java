/*
 * Holds one difference found when two collections are compared, identified by source bill number
 * and, where known, entry sequence. The four constructors fill different subsets of fields, and
 * the remaining ones such as planStatus, workCenter or org are set only through setters.
 * transfer2Dynamic copies bill number, sequence, compare date, reason and both bill types into a
 * DynamicObject row. It shortens the reason on the way so it fits the target field, while the
 * setter-only fields are never copied.
 */
package kd.macc.cad.common.dto;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.StringUtils;

/**
 * 两个集合比较后，存储差异列表
 */
public class CollectDiff implements Serializable {

    private String billNo;

    private String planStatus;

    private Long workCenter;

    private Long org;

    private Integer seq;

    private Long transactionType;

    private Long bizType;

    private Long invScheme;

    private String billStatus;

    private Long produceDept;

    private String billType;

    /**
     * Set by the three-argument-plus-seq constructor taking a reason and by its setter; it is kept
     * apart from billType, so one diff can carry both values.
     */
    private String srcbillType;

    private String reason;

    private Long productWorkShop;

    private Date compareDate;

    public CollectDiff(String billNo,String billType,String reason){
        this.billNo = billNo;
        this.billType = billType;
        this.reason = reason;
    }
    public CollectDiff(String billNo,Integer seq,String reason){
        this.billNo = billNo;
        this.seq = seq;
        this.reason = reason;
    }
    /**
     * The bill type passed here is stored in srcbillType, not billType, so transfer2Dynamic writes
     * it to "srcbilltype" and leaves "billtype" null.
     */
    public CollectDiff(String billNo,Integer seq ,String billType,String reason){
        this.billNo = billNo;
        this.seq = seq;
        this.srcbillType = billType;
        this.reason = reason;
    }
    /**
     * No reason is given here, so reason stays null and transfer2Dynamic writes null to "reason";
     * srcbillType is also left null.
     */
    public CollectDiff(String billNo,Integer seq ,String billType,Date compareDate){
        this.billNo = billNo;
        this.billType = billType;
        this.seq = seq;
        this.compareDate = compareDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(String planStatus) {
        this.planStatus = planStatus;
    }

    public Long getWorkCenter() {
        return workCenter;
    }

    public void setWorkCenter(Long workCenter) {
        this.workCenter = workCenter;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getProduceDept() {
        return produceDept;
    }

    public void setProduceDept(Long produceDept) {
        this.produceDept = produceDept;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }


    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Long getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Long transactionType) {
        this.transactionType = transactionType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public Long getBizType() {
        return bizType;
    }

    public void setBizType(Long bizType) {
        this.bizType = bizType;
    }

    public String getSrcbillType() {
        return srcbillType;
    }

    public void setSrcbillType(String srcbillType) {
        this.srcbillType = srcbillType;
    }

    public Long getInvScheme() {
        return invScheme;
    }

    public void setInvScheme(Long invScheme) {
        this.invScheme = invScheme;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public Long getProductWorkShop() {
        return productWorkShop;
    }

    public void setProductWorkShop(Long productWorkShop) {
        this.productWorkShop = productWorkShop;
    }

    /**
     * The seq argument becomes the row's own sequence, while this object's seq goes to "srcseq",
     * so callers number rows independently of source entry numbers.
     */
    public void transfer2Dynamic(DynamicObject dynamicObject, int seq){
        dynamicObject.set("seq", seq);
        dynamicObject.set("srcbillno", this.getBillNo());
        dynamicObject.set("srcseq", this.getSeq());
        dynamicObject.set("comparedate", this.getCompareDate());
        String reason = this.getReason();
        // Null or empty reasons skip cleanup and are written unchanged.
        if(!StringUtils.isEmpty(reason)){
            // Only exact CR-LF pairs become single spaces; a lone line feed or carriage return
            // stays in the text.
            reason = reason.replaceAll("\r\n"," ");
            // Texts longer than 2000 characters are cut to the first 1980 and given a
            // two-character ellipsis, so a 2500-character reason is stored as 1982 characters;
            // lengths from 1981 to 2000 are kept whole.
            if(reason.length()>2000){
                reason = reason.substring(0,1980).concat("……");
            }
        }
        dynamicObject.set("reason",reason);
        dynamicObject.set("billtype", this.getBillType());
        dynamicObject.set("srcbilltype", this.getSrcbillType());
    }
}
