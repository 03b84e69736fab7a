/*
 * Holds one organisation's invoicing settings as a plain mutable record. Each field has a getter
 * and a setter that return or overwrite it directly, with no checks, conversions or links between
 * fields. The flags and numeric codes are stored as given, so the meaning of each code and any
 * dependence between settings is decided by the code that reads them, not here. Fields left unset
 * stay null, 0 or false. The class is Serializable, so an instance can be written and restored
 * whole.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, any change to the field list changes the computed one and
 * breaks reading instances serialized before the change.
 */
public class OrgInvoiceInfoBean implements Serializable {
	private String id;
	private String partycode;
	private String partyincode;
	private String partyname;
	private String channel;
	/**
	 * The name eKey is a single lowercase letter followed by an uppercase one. Under JavaBeans
	 * introspection its accessors getEKey and setEKey therefore map to the property name EKey, not
	 * eKey, which matters to anything that binds properties by name.
	 */
	private String eKey;
	private String appId;
	private String publicKey;
	private String ebillUrl;
	private String billTemplateCode;
	private String chargeCode;
	/**
	 * These boolean switches default to false, so a freshly built instance reports them as off
	 * until a setter turns them on.
	 */
	private boolean ableEinvoice;
	private boolean ableEinvoiceCancel;
	/**
	 * cancelLimitType and limitType are bare int codes with no enum or range check. Any int,
	 * including a negative one, is stored as given, and an unset one reads as 0.
	 */
	private int cancelLimitType;
	/**
	 * cancelLimitDay is a String, while the neighbouring limitDay is an int. Using it as a number
	 * needs parsing (Integer.parseInt("7") gives 7), and null or non-numeric text makes that throw
	 * NumberFormatException.
	 */
	private String cancelLimitDay;
	private boolean ablePinvoice;
	private int limitType;
	private int limitDay;
	private boolean beyondYear;

	/**
	 * The mergeAuto group is five independent fields. The setters do not clear or validate the
	 * amount, title type, title or duty number when mergeAuto is false.
	 */
	private boolean mergeAuto;
	/**
	 * mergeAutoAmount is an int, so it holds only whole numbers and tops out at Integer.MAX_VALUE
	 * (2147483647).
	 */
	private int mergeAutoAmount;
	private int mergeAutoTitleType;
	private String mergeAutoTitle;
	private String mergeAutoDutyNumber;

	private String tenantId;
	/**
	 * del is a plain flag. Setting it to true removes nothing; it only changes what isDel returns.
	 */
	private boolean del;
	private String modifyId;
	private String createId;
	/**
	 * The creation and modification times are kept as raw strings with no parsing. Their format is
	 * whatever the setter was given, and this class never compares or orders them.
	 */
	private String createTime;
	private String modifyTime;
	private String remark;
	private String payeeName;
	private String checkerName;
	/**
	 * version is stored as free text, and no method of this class increments or checks it.
	 */
	private String version;
	private String pinvoiceNeedOption;
	private String placeCode;
	/**
	 * These int settings default to 0 when unset, which cannot be told apart from an explicit 0.
	 */
	private int invoicingQuota;
	private int togetherTeam;
	private int autoDay;
	private int auto;
	private int mergeInvoicing;
	private String wechatApplyPrompt;
	private String wechatInvoicePrompt;
	private int companyType;

	private boolean wechatApply;
	private String billCode;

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

	public String getEKey() {
		return eKey;
	}

	public void setEKey(String eKey) {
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

	/**
	 * isWechatApply uses the is prefix for a primitive boolean, so its bean property name is
	 * wechatApply.
	 */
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

	public String getCancelLimitDay() {
		return cancelLimitDay;
	}

	public void setCancelLimitDay(String cancelLimitDay) {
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

	public int getInvoicingQuota() {
		return invoicingQuota;
	}

	public void setInvoicingQuota(int invoicingQuota) {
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

	public int getMergeAutoAmount() {
		return mergeAutoAmount;
	}

	public void setMergeAutoAmount(int mergeAutoAmount) {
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

	public void setMergeAutoTitle(String mergeAutoTitle) {
		this.mergeAutoTitle = mergeAutoTitle;
	}

	public String getMergeAutoDutyNumber() {
		return mergeAutoDutyNumber;
	}

	public void setMergeAutoDutyNumber(String mergeAutoDutyNumber) {
		this.mergeAutoDutyNumber = mergeAutoDutyNumber;
	}

	public String getWechatInvoicePrompt() {
		return wechatInvoicePrompt;
	}

	public void setWechatInvoicePrompt(String wechatInvoicePrompt) {
		this.wechatInvoicePrompt = wechatInvoicePrompt;
	}
}
