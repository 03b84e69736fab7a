/*
 * Plain holder for invoice configuration: record metadata, organization codes and keys, and the
 * flags, limits and titles for paper, electronic, automatic and merged invoicing. Each field has a
 * getter and setter that store or return the value unchanged, and nothing checks related fields
 * against each other. Primitive fields default to false or 0 when absent, while cancelLimitDay, an
 * Integer, stays null, so among the numeric fields only it can tell an unset value from zero.
 */
package com.selvavio.andr.bean;

public class InvoiceConfigBean {

    /**
     * Record metadata, with times kept as raw Strings, so no date parsing or time zone handling
     * happens here.
     */
    private String id;
    /**
     * Held as a String, so if compared as text a value such as 10 sorts before 9.
     */
    private String version;
    private String tenantId;
    /**
     * False when unset, indistinguishable from an explicit false.
     */
    private boolean del;
    private String modifyId;
    private String createId;
    private String createTime;
    private String modifyTime;

    /**
     * An int with no range check; 0 when unset.
     */
    private int companyType;
    private String channel;
    /**
     * partycode, partyincode and partyname are independent Strings; nothing here checks that they
     * belong together.
     */
    private String partycode; //分组编码
    private String partyincode; //组织编码
    private String partyname; //名称
    private String eKey; //机构的钥匙
    private String appId;
    /**
     * publicKey and ebillUrl are plain Strings with no format check.
     */
    private String publicKey;
    private String ebillUrl;
    private String placeCode; // 类目编码
    /**
     * Kept as a String so a leading zero survives: stored as an int, 01 would become 1.
     */
    private String billCode; //发票种类(01专票)
    private String chargeCode; //商品编码
    private String checkerName;
    /**
     * Both flags are false when unset, so a missing flag reads the same as an explicit false.
     */
    private boolean ablePinvoice;
    private boolean ableEinvoice;
    private boolean donationAuto;
    private boolean ableEinvoiceCancel;
    /**
     * Any int is stored; nothing limits it to 1 or 2, and it is 0 when unset.
     */
    private int cancelLimitType; //1只可撤销当天,2可以跨天
    /**
     * An Integer rather than an int, so a missing value is null instead of 0.
     */
    private Integer cancelLimitDay;
    private boolean beyondYear;
    /**
     * An int stored unchecked; 0 when unset.
     */
    private int limitType; //纸质发票跨天开具发票功能设置1.按自然日、月，按实际天数
    private int limitDay; //开票超过1天/月，不可开具纸质发票
    private boolean wechatApply;
    /**
     * Prompt texts such as this one are stored as given, null included.
     */
    private String wechatApplyPrompt; //微信申请提示
    private String remark;
    private String payeeName;
    private String billTemplateCode; //模板code
    /**
     * A single String, so several options, if any, live inside its text.
     */
    private String pinvoiceNeedOption; //纸质票开票时必要项
    /**
     * invoicingQuota, mergeAutoAmount and invoiceAmount are doubles, so sums can drift: 0.1 + 0.2
     * gives 0.30000000000000004, not 0.3, which matters when comparing an amount with a limit.
     */
    private double invoicingQuota; //订单开票限额(元)
    private int togetherTeam;
    /**
     * autoDay and auto are separate ints; nothing here keeps them consistent, and both read 0 when
     * unset.
     */
    private int autoDay; //自动开票日期(1号,2号.....)
    private int auto; //自动开票天数(1天,3天,5天,7天)
    /**
     * An int, not a boolean, so any value passes through unchanged.
     */
    private int mergeInvoicing; //首次合并开票
    private boolean mergeAuto; //自动合并开票
    private double mergeAutoAmount; //自动合并开票开票限额(元)
    /**
     * Nothing ties mergeAutoTitle or mergeAutoDutyNumber to this type: setting 1 does not clear
     * them and setting 2 does not require them.
     */
    private int mergeAutoTitleType; //发票抬头类型 1-个人 2-单位
    private String mergeAutoTitle;  //自动合并开票抬头 如果类型是单位，填写单位名称
    private String mergeAutoDutyNumber; //自动合并开票税号，如果类型是单位，填写单位税号
    private String wechatInvoicePrompt; //微信开票提示
    private double invoiceAmount;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    public String getPartycode() {
        return partycode;
    }

    public void setPartycode(String partycode) {
        this.partycode = partycode;
    }

    public String getPartyincode() {
        return partyincode;
    }

    public void setPartyincode(String partyincode) {
        this.partyincode = partyincode;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named geteKey and seteKey after the field, which JavaBeans introspection maps to the
     * property eKey; renaming them getEKey would yield the property EKey instead.
     */
    public String geteKey() {
        return eKey;
    }

    public void seteKey(String eKey) {
        this.eKey = eKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getEbillUrl() {
        return ebillUrl;
    }

    public void setEbillUrl(String ebillUrl) {
        this.ebillUrl = ebillUrl;
    }

    public String getBillTemplateCode() {
        return billTemplateCode;
    }

    public void setBillTemplateCode(String billTemplateCode) {
        this.billTemplateCode = billTemplateCode;
    }

    public boolean isWechatApply() {
        return wechatApply;
    }

    public void setWechatApply(boolean wechatApply) {
        this.wechatApply = wechatApply;
    }

    public String getWechatApplyPrompt() {
        return wechatApplyPrompt;
    }

    public void setWechatApplyPrompt(String wechatApplyPrompt) {
        this.wechatApplyPrompt = wechatApplyPrompt;
    }

    public String getPlaceCode() {
        return placeCode;
    }

    public void setPlaceCode(String placeCode) {
        this.placeCode = placeCode;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public boolean isAbleEinvoice() {
        return ableEinvoice;
    }

    public void setAbleEinvoice(boolean ableEinvoice) {
        this.ableEinvoice = ableEinvoice;
    }

    public boolean isDonationAuto() {
        return donationAuto;
    }

    public void setDonationAuto(boolean donationAuto) {
        this.donationAuto = donationAuto;
    }

    public boolean isAbleEinvoiceCancel() {
        return ableEinvoiceCancel;
    }

    public void setAbleEinvoiceCancel(boolean ableEinvoiceCancel) {
        this.ableEinvoiceCancel = ableEinvoiceCancel;
    }

    public int getCancelLimitType() {
        return cancelLimitType;
    }

    public void setCancelLimitType(int cancelLimitType) {
        this.cancelLimitType = cancelLimitType;
    }

    /**
     * Returns null when never set; assigning that result to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getCancelLimitDay() {
        return cancelLimitDay;
    }

    public void setCancelLimitDay(Integer cancelLimitDay) {
        this.cancelLimitDay = cancelLimitDay;
    }

    public boolean isAblePinvoice() {
        return ablePinvoice;
    }

    public void setAblePinvoice(boolean ablePinvoice) {
        this.ablePinvoice = ablePinvoice;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(int limitDay) {
        this.limitDay = limitDay;
    }

    public boolean isBeyondYear() {
        return beyondYear;
    }

    public void setBeyondYear(boolean beyondYear) {
        this.beyondYear = beyondYear;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public String getModifyId() {
        return modifyId;
    }

    public void setModifyId(String modifyId) {
        this.modifyId = modifyId;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getCheckerName() {
        return checkerName;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPinvoiceNeedOption() {
        return pinvoiceNeedOption;
    }

    public void setPinvoiceNeedOption(String pinvoiceNeedOption) {
        this.pinvoiceNeedOption = pinvoiceNeedOption;
    }

    public double getInvoicingQuota() {
        return invoicingQuota;
    }

    public void setInvoicingQuota(double invoicingQuota) {
        this.invoicingQuota = invoicingQuota;
    }

    public int getTogetherTeam() {
        return togetherTeam;
    }

    public void setTogetherTeam(int togetherTeam) {
        this.togetherTeam = togetherTeam;
    }

    public int getAutoDay() {
        return autoDay;
    }

    /**
     * Accepts any int, including 0 or values above 31.
     */
    public void setAutoDay(int autoDay) {
        this.autoDay = autoDay;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public int getMergeInvoicing() {
        return mergeInvoicing;
    }

    public void setMergeInvoicing(int mergeInvoicing) {
        this.mergeInvoicing = mergeInvoicing;
    }

    public boolean isMergeAuto() {
        return mergeAuto;
    }

    public void setMergeAuto(boolean mergeAuto) {
        this.mergeAuto = mergeAuto;
    }

    public double getMergeAutoAmount() {
        return mergeAutoAmount;
    }

    /**
     * Stores the amount without rounding to cents, so 10.005 keeps only its nearest binary value.
     */
    public void setMergeAutoAmount(double mergeAutoAmount) {
        this.mergeAutoAmount = mergeAutoAmount;
    }

    public int getMergeAutoTitleType() {
        return mergeAutoTitleType;
    }

    public void setMergeAutoTitleType(int mergeAutoTitleType) {
        this.mergeAutoTitleType = mergeAutoTitleType;
    }

    public String getMergeAutoTitle() {
        return mergeAutoTitle;
    }

    /**
     * Accepts null or empty text whatever mergeAutoTitleType holds.
     */
    public void setMergeAutoTitle(String mergeAutoTitle) {
        this.mergeAutoTitle = mergeAutoTitle;
    }

    public String getMergeAutoDutyNumber() {
        return mergeAutoDutyNumber;
    }

    /**
     * Stored unchanged; no tax-number format check happens here.
     */
    public void setMergeAutoDutyNumber(String mergeAutoDutyNumber) {
        this.mergeAutoDutyNumber = mergeAutoDutyNumber;
    }

    public String getWechatInvoicePrompt() {
        return wechatInvoicePrompt;
    }

    public void setWechatInvoicePrompt(String wechatInvoicePrompt) {
        this.wechatInvoicePrompt = wechatInvoicePrompt;
    }

    /**
     * Returns 0.0 when never set, the same as a real zero amount.
     */
    public double getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }
}
