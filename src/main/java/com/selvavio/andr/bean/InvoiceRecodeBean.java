/*
 * Carries one record's values as private fields, each with a plain getter and setter that only
 * read or write that field, with no validation, defaults or derived values. Most fields are boxed
 * Integer, Double or Boolean, so each stays null until set, and a caller that unboxes one into a
 * primitive gets a NullPointerException. The class is Serializable but declares no
 * serialVersionUID, so the serialization runtime computes one from the class shape, and adding,
 * removing or retyping a field stops previously serialized copies from being read back.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * If Gson fills this class, as ListBaseBean.getGsonList(Class) can with a class token, each JSON
 * key is matched by default to the field of the same name, so renaming a field leaves it null
 * without any error.
 */
public class InvoiceRecodeBean implements  Serializable{

    private String invoiceCreateTime;
    /**
     * Double is binary floating point, so decimal amounts are stored approximately; adding 0.1 and
     * 0.2 gives 0.30000000000000004, which matters if amounts are summed or compared for equality.
     */
    private Double invoiceAmount;
    private String invoiceTitle;
    /**
     * A numeric state, while invoiceCancelState further down is a String; the bean keeps the two
     * separately and nothing in it relates one to the other.
     */
    private Integer invoiceState;
    private String projectId;
    private String projectName;
    private Integer projectType;
    private String invoiceId;
    private Integer invoiceType;
    private String tenantId;
    private String tenantName;
    private String invoiceNo;
    private String mobile;
    private String content;
    /**
     * Boolean rather than boolean, so it has three values: true, false, and null when nothing was
     * set; Boolean.TRUE.equals(value) treats null as false without unboxing.
     */
    private Boolean ableEinvoiceCancel;
    /**
     * cancelLimitType and cancelLimitDay are independent Integers; no rule between them is
     * applied, and the day count is not checked for sign or range.
     */
    private Integer cancelLimitType;
    private Integer cancelLimitDay;
    private Integer companyType;
    private String tradeId;
    private String reopenInvoice;
    private String reviewOpinion;
    /**
     * Stored as an opaque String that the bean never parses, so any structure inside it has to be
     * decoded by whoever reads it.
     */
    private String customData;
    /**
     * rebillingType and rebillingNum are separate Integers, each null until set, and no bound or
     * relation between them is enforced.
     */
    private Integer rebillingType;
    private Integer rebillingNum;
    private String rebillingNotMsg;
    /**
     * wechatApply, ableEinvoice and ablePinvoice are tri-state Boolean fields like
     * ableEinvoiceCancel, so a null from their getters means the value was never set.
     */
    private Boolean wechatApply;
    private String wechatApplyPrompt;
    private String invoiceCancelState;
    private Boolean ableEinvoice;
    private Boolean ablePinvoice;

    public String getInvoiceCreateTime() {
        return invoiceCreateTime;
    }

    public void setInvoiceCreateTime(String invoiceCreateTime) {
        this.invoiceCreateTime = invoiceCreateTime;
    }

    /**
     * Returns the stored Double itself, so writing double d = getInvoiceAmount() throws
     * NullPointerException while the amount is still unset.
     */
    public Double getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(Double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public Integer getInvoiceState() {
        return invoiceState;
    }

    public void setInvoiceState(Integer invoiceState) {
        this.invoiceState = invoiceState;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Integer getProjectType() {
        return projectType;
    }

    public void setProjectType(Integer projectType) {
        this.projectType = projectType;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Integer getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(Integer invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the boxed value unchanged; a condition such as if (bean.getAbleEinvoiceCancel())
     * unboxes it and throws NullPointerException when the field is null.
     */
    public Boolean getAbleEinvoiceCancel() {
        return ableEinvoiceCancel;
    }

    public void setAbleEinvoiceCancel(Boolean ableEinvoiceCancel) {
        this.ableEinvoiceCancel = ableEinvoiceCancel;
    }

    public Integer getCancelLimitType() {
        return cancelLimitType;
    }

    public void setCancelLimitType(Integer cancelLimitType) {
        this.cancelLimitType = cancelLimitType;
    }

    public Integer getCancelLimitDay() {
        return cancelLimitDay;
    }

    public void setCancelLimitDay(Integer cancelLimitDay) {
        this.cancelLimitDay = cancelLimitDay;
    }

    public Integer getCompanyType() {
        return companyType;
    }

    public void setCompanyType(Integer companyType) {
        this.companyType = companyType;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getReopenInvoice() {
        return reopenInvoice;
    }

    public void setReopenInvoice(String reopenInvoice) {
        this.reopenInvoice = reopenInvoice;
    }

    public String getReviewOpinion() {
        return reviewOpinion;
    }

    public void setReviewOpinion(String reviewOpinion) {
        this.reviewOpinion = reviewOpinion;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public Integer getRebillingType() {
        return rebillingType;
    }

    public void setRebillingType(Integer rebillingType) {
        this.rebillingType = rebillingType;
    }

    public Integer getRebillingNum() {
        return rebillingNum;
    }

    public void setRebillingNum(Integer rebillingNum) {
        this.rebillingNum = rebillingNum;
    }

    public String getRebillingNotMsg() {
        return rebillingNotMsg;
    }

    public void setRebillingNotMsg(String rebillingNotMsg) {
        this.rebillingNotMsg = rebillingNotMsg;
    }

    public Boolean getWechatApply() {
        return wechatApply;
    }

    public void setWechatApply(Boolean wechatApply) {
        this.wechatApply = wechatApply;
    }

    public String getWechatApplyPrompt() {
        return wechatApplyPrompt;
    }

    public void setWechatApplyPrompt(String wechatApplyPrompt) {
        this.wechatApplyPrompt = wechatApplyPrompt;
    }

    public String getInvoiceCancelState() {
        return invoiceCancelState;
    }

    public void setInvoiceCancelState(String invoiceCancelState) {
        this.invoiceCancelState = invoiceCancelState;
    }

    public Boolean getAbleEinvoice() {
        return ableEinvoice;
    }

    public void setAbleEinvoice(Boolean ableEinvoice) {
        this.ableEinvoice = ableEinvoice;
    }

    public Boolean getAblePinvoice() {
        return ablePinvoice;
    }

    public void setAblePinvoice(Boolean ablePinvoice) {
        this.ablePinvoice = ablePinvoice;
    }
}
