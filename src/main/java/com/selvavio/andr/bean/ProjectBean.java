/*
 * Holds one project record as a mutable property bag. Callers fill it through setters and read it
 * back through getters, and each accessor reads or writes exactly one field with no checks,
 * conversion or side effects. No constructor is declared, so the implicit one leaves references
 * null, numeric primitives 0 and primitive booleans false until a setter runs. Money appears in
 * three shapes, BigDecimal, Double and String, and nothing converts between them or keeps related
 * fields in step. Because it is Serializable, an instance can be written with Java object
 * serialization only while every Object-typed field holds a serializable value or null.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Equality and hashing come from Object, so two beans carrying identical values are unequal unless
 * they are the same instance. Keying a HashMap or deduplicating a list by content needs a
 * comparison on a chosen field such as id. There is no synchronization, so one instance shared
 * between threads while setters run needs outside coordination.
 */
public class ProjectBean implements Serializable{
    /**
     * id and projectId are separate fields. Setting one leaves the other unchanged, so code that
     * reads a record keyed by either must know which one its source filled.
     */
    private String id;

    /**
     * name, projectName and title are distinct fields, and each getter returns only its own value.
     */
    private String name;

    private String categoryName;

    /**
     * platCategoryName, platCategory, platCategoryNameTwo and platCategoryTwo are four separate
     * strings. Pairing an id with its name is left to the code that fills them.
     */
    private String platCategoryName;

    private String image;

    /**
     * Exact decimal amount, null until set. BigDecimal.equals also compares scale, so 5.0 and 5.00
     * are unequal while compareTo returns 0 for them; use compareTo when checking totals.
     */
    private BigDecimal donateAmount;

    /**
     * Primitive int, so a fresh bean reports 0 and an unset count cannot be told apart from a real
     * zero.
     */
    private int donateCount;

    /**
     * Kept as the text it was given. Nothing here parses or checks the format, so ordering beans
     * by this field orders strings, not instants.
     */
    private String createTime;

    private String projectId;

    private String projectName;

    private String title;

    /**
     * tenantId/tenantName and publicOfferingTenantId/publicOfferingTenantName form two independent
     * pairs; neither is filled from the other.
     */
    private String tenantId;

    private String tenantName;

    /**
     * pubTime, publishTime and firstPublishTime are three independent strings; none is copied from
     * another.
     */
    private String pubTime;

    private String modifyTime;

    /**
     * Any int is stored as given. No range or fixed set of codes is enforced here.
     */
    private int state;

    private String creator;

    /**
     * Primitive int beside the String gybRefuseType and gybRefuseContent. No check ties the
     * refusal text to this value.
     */
    private int gybShowState;

    private String pic;

    private String gybRefuseContent;

    private String gybRefuseType;

    private int type;

    private String accId;

    /**
     * The accept* flags are primitive booleans that default to false, so a record that never set
     * them reads as accepting nothing.
     */
    private boolean acceptDirectionalDonate;

    private boolean acceptHelp;

    private boolean acceptMaterial;

    private boolean acceptOnlineDonate;

    private BigDecimal amount;

    /**
     * Binary floating point and nullable, unlike the BigDecimal amounts. Adding 0.1 and 0.2 as
     * doubles gives 0.30000000000000004, so sums built from this field can drift by tiny
     * fractions.
     */
    private Double amountTotal;

    private boolean app;

    private String auditOpinion;

    /**
     * availableBalance (Double) and balance (BigDecimal) are stored separately; nothing derives
     * one from the other.
     */
    private Double availableBalance;

    private BigDecimal balance;

    private String beneficiary;

    private String businessAreaCode;

    private String businessAreaName;

    private String categoryId;

    private String charityName;

    /**
     * Declared as Object, so it holds whatever structure the setter receives, and readers must
     * check its runtime type before casting. It must be serializable or null for the bean itself
     * to serialize.
     */
    private Object charityShoppingGoodsConfigVos;

    /**
     * Wrapper type, null until set. Assigning the getter's result to an int unboxes it and throws
     * NullPointerException when the value is null.
     */
    private Integer childrenProjectNum;

    private String claimMobile;

    private String contactInformationOne;

    private String contactInformationTwo;

    private String content;

    private int createAttribute;

    private String createName;

    private String createPhone;

    private String customNumber;

    /**
     * Primitive boolean, false on a new bean. Setting it changes only this field.
     */
    private boolean del;

    private String departmentId;

    private String directionalDonateObj;

    private boolean emergency;

    /**
     * endProject and endProjectTime are not tied together. The flag can be true with a null time,
     * or false with a time present.
     */
    private boolean endProject;

    private String endProjectTime;

    /**
     * The endTime text and the hasEndTime flag below are also independent; the flag is not
     * computed from whether endTime is set.
     */
    private String endTime;

    /**
     * executeOrgid and executeOrgid1, and the matching name fields, are separate slots with no
     * link between them.
     */
    private String executeOrgid;

    private String executeOrgid1;

    private String executeOrgname;

    private String executeOrgname1;

    private String executeOrgname1Phone;

    private BigDecimal expenditureAmount;

    /**
     * expenditureCount and incomeCount are ints while their amounts are BigDecimal. Nothing checks
     * that a count of 0 comes with a null or zero amount.
     */
    private int expenditureCount;

    private String firstPublishTime;

    private String fundSource;

    private String fundingChannels;

    private String fundraisingCosts;

    private String fundraisingMethod;

    private String fundraisingPurpose;

    private String fundraisingUse;

    /**
     * Read through isGyb(), which returns this field.
     */
    private boolean gyb;

    private boolean isGyb;

    private boolean gybPc;

    /**
     * Object-typed like the other *Vo and map fields. The getter hands back the same instance, so
     * changes made to it through that reference are seen by anything else holding this bean.
     */
    private Object gybRefuseTypeContentMap;

    private String gybReviewTime;

    private int gybSort;

    private boolean gybTop;

    private boolean gybWechat;

    /**
     * Has three states: null when never set, otherwise TRUE or FALSE.
     * Boolean.TRUE.equals(getHasEndTime()) tests it without the NullPointerException that if
     * (getHasEndTime()) raises on null.
     */
    private Boolean hasEndTime;

    private String helpGroupCode;

    private String helpGroupName;

    private String helpTemplateId;

    /**
     * Primitive count with no upper guard. Storing getHits() + 1 when the count is
     * Integer.MAX_VALUE (2147483647) wraps the value to -2147483648.
     */
    private int hits;

    private String host;

    private Object hotRecomm;

    private BigDecimal incomeAmount;

    private int incomeCount;

    private String inserterId;

    private String introduction;

    private int invoicingMethod;

    /**
     * Held as a String, not a boolean, so any text may appear here.
     */
    private String ishow;

    private String label;

    /**
     * label and the labelSpecial, labelStand and labelState name/Ids pairs are plain strings. No
     * code splits them or keeps a name list aligned with its Ids list.
     */
    private String labelAll;

    private String labelSpecial;

    private String labelSpecialIds;

    private String labelStand;

    private String labelStandIds;

    private String labelState;

    private String labelStateIds;

    private String logo;

    private String manageOrgPhone;

    private String manageOrgid;

    private String manageOrgname;

    private String manager;

    private String managerId;

    /**
     * BigDecimal like donateAmount: null until set, with scale kept exactly as supplied.
     */
    private BigDecimal markOutAmount;

    private String modifierId;

    private String nameExt;

    private String nikeName;

    /**
     * open is a primitive boolean, false until set, as are app, wechat and wechatApplet.
     */
    private boolean open;

    private String operatorId;

    private String parCategoryId;

    private String parId;

    /**
     * The par* flags and parSort are wrappers, so each can be null as well as set. By contrast,
     * gybPc, gybTop and gybSort default to false or 0.
     */
    private Boolean parIsPc;

    private Boolean parIsTop;

    private Boolean parIsWechat;

    private Integer parSort;

    /**
     * pc is text while gybPc is a primitive boolean; the two are not linked.
     */
    private String pc;

    private String pid;

    private String platCategory;

    private String platCategoryNameTwo;

    private String platCategoryTwo;

    private int projectNature;

    private int projectType;

    private String protocol;

    private String ptype;

    private String publicOfferingTenantId;

    private String publicOfferingTenantName;

    /**
     * Independent of pubTime and firstPublishTime; writing one never updates the others.
     */
    private String publishTime;

    private String publisher;

    private String publisherId;

    private String publisherPhone;

    private boolean receiveDonate;

    private String receiveDonateMsg;

    private String recordNumber;

    private String region;

    private Object regionCfgVo;

    private String remark;

    private String returnUrl;

    private String serviceDistriceCode;

    private String serviceDistriceName;

    private int sort;

    private Object special;

    private Object specialPolicy;

    private String startTime;

    /**
     * Nullable Double. Unboxing a null value into a double throws NullPointerException.
     */
    private Double startValue;

    private String systemConfigFrontDto;

    /**
     * uniteState and uniteType are strings, unlike the int state and type fields.
     */
    private String uniteState;

    private String uniteType;

    private Object userLinkageProjectConfigVo;

    private String userRemark;

    private String videoUrl;

    private boolean wechat;

    private boolean wechatApplet;

    private String wechatFundraisingMethod;

    private String projectLogo;

    private String togetherServ;

    private String amountUseDesc;

    private String donateDesc;

    private String accountId;

    private String companyName;

    private String expirationDate;

    /**
     * Numeric-looking text. Integer.parseInt throws NumberFormatException on null, empty or
     * non-digit content, so readers that need a number must handle that case.
     */
    private String currentCount;

    private String donateTogetherTypeId;

    /**
     * targetAmount and currentAmount are strings. new BigDecimal("100.50") turns such text into an
     * exact value of scale 2, whereas Double.parseDouble gives binary floating point.
     */
    private String targetAmount;

    private String userName;

    /**
     * Primitive int, 0 until set. Negative values are stored as given.
     */
    private int teamNum;

    private String donateName;

    private String sex;

    private String eduLevel;

    /**
     * Exact decimal, null until set, stored with whatever scale the caller supplied.
     */
    private BigDecimal pairMoney;

    private String province;

    private String city;

    private String area;

    private String familyInfo;

    private String eduStage;

    private String schoolName;

    private String itemName;

    private String currentAmount;

    /**
     * togetherType is an int while donateTogetherTypeId is a String; neither is computed from the
     * other.
     */
    private int togetherType;

    /**
     * itemId and itemName sit beside projectId and projectName, with no link between them enforced
     * here.
     */
    private String itemId;

    /**
     * projectPhoto, projectLogo, logo, image and pic are separate string slots. Reading one never
     * falls back to another.
     */
    private String projectPhoto;

    /**
     * Returns the stored reference unchanged, or null on a bean whose setId was never called.
     */
    public String getId() {
        return id;
    }

    /**
     * Overwrites the value with no check, so null or an empty string is stored as is.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPlatCategoryName() {
        return platCategoryName;
    }

    public void setPlatCategoryName(String platCategoryName) {
        this.platCategoryName = platCategoryName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the same BigDecimal instance that was set. BigDecimal is immutable, so callers
     * cannot change the bean's amount through it.
     */
    public BigDecimal getDonateAmount() {
        return donateAmount;
    }

    /**
     * Stores the value without rounding or rescaling, so 10 and 10.00 keep their different scales.
     */
    public void setDonateAmount(BigDecimal donateAmount) {
        this.donateAmount = donateAmount;
    }

    /**
     * Returns 0 when never set, because the field is a primitive.
     */
    public int getDonateCount() {
        return donateCount;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setDonateCount(int donateCount) {
        this.donateCount = donateCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Replaces only tenantId; tenantName keeps its previous value.
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Returns whatever int was last stored, or 0 for a new bean.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getGybShowState() {
        return gybShowState;
    }

    public void setGybShowState(int gybShowState) {
        this.gybShowState = gybShowState;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGybRefuseContent() {
        return gybRefuseContent;
    }

    public void setGybRefuseContent(String gybRefuseContent) {
        this.gybRefuseContent = gybRefuseContent;
    }

    public String getGybRefuseType() {
        return gybRefuseType;
    }

    public void setGybRefuseType(String gybRefuseType) {
        this.gybRefuseType = gybRefuseType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, the JavaBeans form for boolean
     * properties.
     */
    public boolean isAcceptDirectionalDonate() {
        return acceptDirectionalDonate;
    }

    public void setAcceptDirectionalDonate(boolean acceptDirectionalDonate) {
        this.acceptDirectionalDonate = acceptDirectionalDonate;
    }

    public boolean isAcceptHelp() {
        return acceptHelp;
    }

    public void setAcceptHelp(boolean acceptHelp) {
        this.acceptHelp = acceptHelp;
    }

    public boolean isAcceptMaterial() {
        return acceptMaterial;
    }

    public void setAcceptMaterial(boolean acceptMaterial) {
        this.acceptMaterial = acceptMaterial;
    }

    public boolean isAcceptOnlineDonate() {
        return acceptOnlineDonate;
    }

    public void setAcceptOnlineDonate(boolean acceptOnlineDonate) {
        this.acceptOnlineDonate = acceptOnlineDonate;
    }

    /**
     * Returns null until setAmount runs, so arithmetic on the result needs a null check first.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * May return null, in which case double total = bean.getAmountTotal() throws
     * NullPointerException.
     */
    public Double getAmountTotal() {
        return amountTotal;
    }

    public void setAmountTotal(Double amountTotal) {
        this.amountTotal = amountTotal;
    }

    public boolean isApp() {
        return app;
    }

    public void setApp(boolean app) {
        this.app = app;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(Double availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    public String getBusinessAreaCode() {
        return businessAreaCode;
    }

    public void setBusinessAreaCode(String businessAreaCode) {
        this.businessAreaCode = businessAreaCode;
    }

    public String getBusinessAreaName() {
        return businessAreaName;
    }

    public void setBusinessAreaName(String businessAreaName) {
        this.businessAreaName = businessAreaName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCharityName() {
        return charityName;
    }

    public void setCharityName(String charityName) {
        this.charityName = charityName;
    }

    /**
     * Returns the held object itself, not a copy. Changes made through the result alter this
     * bean's state.
     */
    public Object getCharityShoppingGoodsConfigVos() {
        return charityShoppingGoodsConfigVos;
    }

    /**
     * Takes any object. Java serialization of the bean fails with NotSerializableException if the
     * value is not serializable.
     */
    public void setCharityShoppingGoodsConfigVos(Object charityShoppingGoodsConfigVos) {
        this.charityShoppingGoodsConfigVos = charityShoppingGoodsConfigVos;
    }

    /**
     * Null when unset, so compare with null before unboxing.
     */
    public Integer getChildrenProjectNum() {
        return childrenProjectNum;
    }

    public void setChildrenProjectNum(Integer childrenProjectNum) {
        this.childrenProjectNum = childrenProjectNum;
    }

    public String getClaimMobile() {
        return claimMobile;
    }

    public void setClaimMobile(String claimMobile) {
        this.claimMobile = claimMobile;
    }

    public String getContactInformationOne() {
        return contactInformationOne;
    }

    public void setContactInformationOne(String contactInformationOne) {
        this.contactInformationOne = contactInformationOne;
    }

    public String getContactInformationTwo() {
        return contactInformationTwo;
    }

    public void setContactInformationTwo(String contactInformationTwo) {
        this.contactInformationTwo = contactInformationTwo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreateAttribute() {
        return createAttribute;
    }

    public void setCreateAttribute(int createAttribute) {
        this.createAttribute = createAttribute;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreatePhone() {
        return createPhone;
    }

    public void setCreatePhone(String createPhone) {
        this.createPhone = createPhone;
    }

    public String getCustomNumber() {
        return customNumber;
    }

    public void setCustomNumber(String customNumber) {
        this.customNumber = customNumber;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDirectionalDonateObj() {
        return directionalDonateObj;
    }

    public void setDirectionalDonateObj(String directionalDonateObj) {
        this.directionalDonateObj = directionalDonateObj;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    /**
     * False on a new bean, since the field is a primitive boolean.
     */
    public boolean isEndProject() {
        return endProject;
    }

    public void setEndProject(boolean endProject) {
        this.endProject = endProject;
    }

    public String getEndProjectTime() {
        return endProjectTime;
    }

    /**
     * Stores the text only; endProject keeps whatever value it already had.
     */
    public void setEndProjectTime(String endProjectTime) {
        this.endProjectTime = endProjectTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getExecuteOrgid() {
        return executeOrgid;
    }

    public void setExecuteOrgid(String executeOrgid) {
        this.executeOrgid = executeOrgid;
    }

    public String getExecuteOrgid1() {
        return executeOrgid1;
    }

    public void setExecuteOrgid1(String executeOrgid1) {
        this.executeOrgid1 = executeOrgid1;
    }

    public String getExecuteOrgname() {
        return executeOrgname;
    }

    public void setExecuteOrgname(String executeOrgname) {
        this.executeOrgname = executeOrgname;
    }

    public String getExecuteOrgname1() {
        return executeOrgname1;
    }

    public void setExecuteOrgname1(String executeOrgname1) {
        this.executeOrgname1 = executeOrgname1;
    }

    public String getExecuteOrgname1Phone() {
        return executeOrgname1Phone;
    }

    public void setExecuteOrgname1Phone(String executeOrgname1Phone) {
        this.executeOrgname1Phone = executeOrgname1Phone;
    }

    public BigDecimal getExpenditureAmount() {
        return expenditureAmount;
    }

    public void setExpenditureAmount(BigDecimal expenditureAmount) {
        this.expenditureAmount = expenditureAmount;
    }

    /**
     * Returns 0 on a new bean. The value has no link to getExpenditureAmount().
     */
    public int getExpenditureCount() {
        return expenditureCount;
    }

    public void setExpenditureCount(int expenditureCount) {
        this.expenditureCount = expenditureCount;
    }

    public String getFirstPublishTime() {
        return firstPublishTime;
    }

    public void setFirstPublishTime(String firstPublishTime) {
        this.firstPublishTime = firstPublishTime;
    }

    public String getFundSource() {
        return fundSource;
    }

    public void setFundSource(String fundSource) {
        this.fundSource = fundSource;
    }

    public String getFundingChannels() {
        return fundingChannels;
    }

    public void setFundingChannels(String fundingChannels) {
        this.fundingChannels = fundingChannels;
    }

    public String getFundraisingCosts() {
        return fundraisingCosts;
    }

    public void setFundraisingCosts(String fundraisingCosts) {
        this.fundraisingCosts = fundraisingCosts;
    }

    public String getFundraisingMethod() {
        return fundraisingMethod;
    }

    public void setFundraisingMethod(String fundraisingMethod) {
        this.fundraisingMethod = fundraisingMethod;
    }

    public String getFundraisingPurpose() {
        return fundraisingPurpose;
    }

    public void setFundraisingPurpose(String fundraisingPurpose) {
        this.fundraisingPurpose = fundraisingPurpose;
    }

    public String getFundraisingUse() {
        return fundraisingUse;
    }

    public void setFundraisingUse(String fundraisingUse) {
        this.fundraisingUse = fundraisingUse;
    }

    /**
     * Reads the gyb field; JavaBeans introspection names this property gyb from the getter.
     */
    public boolean isGyb() {
        return gyb;
    }

    public void setGyb(boolean gyb) {
        this.gyb = gyb;
    }

    public boolean isGybPc() {
        return gybPc;
    }

    public void setGybPc(boolean gybPc) {
        this.gybPc = gybPc;
    }

    public Object getGybRefuseTypeContentMap() {
        return gybRefuseTypeContentMap;
    }

    public void setGybRefuseTypeContentMap(Object gybRefuseTypeContentMap) {
        this.gybRefuseTypeContentMap = gybRefuseTypeContentMap;
    }

    public String getGybReviewTime() {
        return gybReviewTime;
    }

    public void setGybReviewTime(String gybReviewTime) {
        this.gybReviewTime = gybReviewTime;
    }

    public int getGybSort() {
        return gybSort;
    }

    public void setGybSort(int gybSort) {
        this.gybSort = gybSort;
    }

    public boolean isGybTop() {
        return gybTop;
    }

    public void setGybTop(boolean gybTop) {
        this.gybTop = gybTop;
    }

    public boolean isGybWechat() {
        return gybWechat;
    }

    public void setGybWechat(boolean gybWechat) {
        this.gybWechat = gybWechat;
    }

    /**
     * Uses the get prefix because the field is the Boolean wrapper. JavaBeans introspection treats
     * is-prefixed getters as properties only when they return primitive boolean.
     */
    public Boolean getHasEndTime() {
        return hasEndTime;
    }

    public void setHasEndTime(Boolean hasEndTime) {
        this.hasEndTime = hasEndTime;
    }

    public String getHelpGroupCode() {
        return helpGroupCode;
    }

    public void setHelpGroupCode(String helpGroupCode) {
        this.helpGroupCode = helpGroupCode;
    }

    public String getHelpGroupName() {
        return helpGroupName;
    }

    public void setHelpGroupName(String helpGroupName) {
        this.helpGroupName = helpGroupName;
    }

    public String getHelpTemplateId() {
        return helpTemplateId;
    }

    public void setHelpTemplateId(String helpTemplateId) {
        this.helpTemplateId = helpTemplateId;
    }

    public int getHits() {
        return hits;
    }

    /**
     * Stores any int as given, including negatives or a value that has wrapped past
     * Integer.MAX_VALUE.
     */
    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Object getHotRecomm() {
        return hotRecomm;
    }

    public void setHotRecomm(Object hotRecomm) {
        this.hotRecomm = hotRecomm;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    /**
     * Stores the reference as given; a null argument clears the amount.
     */
    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public int getIncomeCount() {
        return incomeCount;
    }

    public void setIncomeCount(int incomeCount) {
        this.incomeCount = incomeCount;
    }

    public String getInserterId() {
        return inserterId;
    }

    public void setInserterId(String inserterId) {
        this.inserterId = inserterId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getInvoicingMethod() {
        return invoicingMethod;
    }

    public void setInvoicingMethod(int invoicingMethod) {
        this.invoicingMethod = invoicingMethod;
    }

    /**
     * Returns text, so callers testing it as a flag must compare strings. Calling equals on a
     * literal with this value as the argument stays null-safe.
     */
    public String getIshow() {
        return ishow;
    }

    public void setIshow(String ishow) {
        this.ishow = ishow;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelAll() {
        return labelAll;
    }

    public void setLabelAll(String labelAll) {
        this.labelAll = labelAll;
    }

    public String getLabelSpecial() {
        return labelSpecial;
    }

    public void setLabelSpecial(String labelSpecial) {
        this.labelSpecial = labelSpecial;
    }

    public String getLabelSpecialIds() {
        return labelSpecialIds;
    }

    public void setLabelSpecialIds(String labelSpecialIds) {
        this.labelSpecialIds = labelSpecialIds;
    }

    public String getLabelStand() {
        return labelStand;
    }

    public void setLabelStand(String labelStand) {
        this.labelStand = labelStand;
    }

    public String getLabelStandIds() {
        return labelStandIds;
    }

    public void setLabelStandIds(String labelStandIds) {
        this.labelStandIds = labelStandIds;
    }

    public String getLabelState() {
        return labelState;
    }

    public void setLabelState(String labelState) {
        this.labelState = labelState;
    }

    public String getLabelStateIds() {
        return labelStateIds;
    }

    public void setLabelStateIds(String labelStateIds) {
        this.labelStateIds = labelStateIds;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getManageOrgPhone() {
        return manageOrgPhone;
    }

    public void setManageOrgPhone(String manageOrgPhone) {
        this.manageOrgPhone = manageOrgPhone;
    }

    public String getManageOrgid() {
        return manageOrgid;
    }

    public void setManageOrgid(String manageOrgid) {
        this.manageOrgid = manageOrgid;
    }

    public String getManageOrgname() {
        return manageOrgname;
    }

    public void setManageOrgname(String manageOrgname) {
        this.manageOrgname = manageOrgname;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public BigDecimal getMarkOutAmount() {
        return markOutAmount;
    }

    public void setMarkOutAmount(BigDecimal markOutAmount) {
        this.markOutAmount = markOutAmount;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public String getNameExt() {
        return nameExt;
    }

    public void setNameExt(String nameExt) {
        this.nameExt = nameExt;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getParCategoryId() {
        return parCategoryId;
    }

    public void setParCategoryId(String parCategoryId) {
        this.parCategoryId = parCategoryId;
    }

    public String getParId() {
        return parId;
    }

    public void setParId(String parId) {
        this.parId = parId;
    }

    /**
     * Returns null, Boolean.TRUE or Boolean.FALSE.
     */
    public Boolean getParIsPc() {
        return parIsPc;
    }

    public void setParIsPc(Boolean parIsPc) {
        this.parIsPc = parIsPc;
    }

    public Boolean getParIsTop() {
        return parIsTop;
    }

    public void setParIsTop(Boolean parIsTop) {
        this.parIsTop = parIsTop;
    }

    public Boolean getParIsWechat() {
        return parIsWechat;
    }

    public void setParIsWechat(Boolean parIsWechat) {
        this.parIsWechat = parIsWechat;
    }

    /**
     * Null when unset, so sorting beans on it needs a comparator that places nulls, such as
     * Comparator.nullsLast.
     */
    public Integer getParSort() {
        return parSort;
    }

    public void setParSort(Integer parSort) {
        this.parSort = parSort;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPlatCategory() {
        return platCategory;
    }

    public void setPlatCategory(String platCategory) {
        this.platCategory = platCategory;
    }

    public String getPlatCategoryNameTwo() {
        return platCategoryNameTwo;
    }

    public void setPlatCategoryNameTwo(String platCategoryNameTwo) {
        this.platCategoryNameTwo = platCategoryNameTwo;
    }

    public String getPlatCategoryTwo() {
        return platCategoryTwo;
    }

    public void setPlatCategoryTwo(String platCategoryTwo) {
        this.platCategoryTwo = platCategoryTwo;
    }

    /**
     * Returns the stored int; no meaning is attached to particular values here.
     */
    public int getProjectNature() {
        return projectNature;
    }

    public void setProjectNature(int projectNature) {
        this.projectNature = projectNature;
    }

    public int getProjectType() {
        return projectType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getPublicOfferingTenantId() {
        return publicOfferingTenantId;
    }

    public void setPublicOfferingTenantId(String publicOfferingTenantId) {
        this.publicOfferingTenantId = publicOfferingTenantId;
    }

    public String getPublicOfferingTenantName() {
        return publicOfferingTenantName;
    }

    public void setPublicOfferingTenantName(String publicOfferingTenantName) {
        this.publicOfferingTenantName = publicOfferingTenantName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherPhone() {
        return publisherPhone;
    }

    public void setPublisherPhone(String publisherPhone) {
        this.publisherPhone = publisherPhone;
    }

    /**
     * False on a new bean. receiveDonateMsg is kept separately and is neither cleared nor filled
     * by this flag.
     */
    public boolean isReceiveDonate() {
        return receiveDonate;
    }

    public void setReceiveDonate(boolean receiveDonate) {
        this.receiveDonate = receiveDonate;
    }

    public String getReceiveDonateMsg() {
        return receiveDonateMsg;
    }

    public void setReceiveDonateMsg(String receiveDonateMsg) {
        this.receiveDonateMsg = receiveDonateMsg;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the held object itself, and callers must cast it to the type the setter received.
     */
    public Object getRegionCfgVo() {
        return regionCfgVo;
    }

    public void setRegionCfgVo(Object regionCfgVo) {
        this.regionCfgVo = regionCfgVo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getServiceDistriceCode() {
        return serviceDistriceCode;
    }

    public void setServiceDistriceCode(String serviceDistriceCode) {
        this.serviceDistriceCode = serviceDistriceCode;
    }

    public String getServiceDistriceName() {
        return serviceDistriceName;
    }

    public void setServiceDistriceName(String serviceDistriceName) {
        this.serviceDistriceName = serviceDistriceName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public Object getSpecial() {
        return special;
    }

    public void setSpecial(Object special) {
        this.special = special;
    }

    public Object getSpecialPolicy() {
        return specialPolicy;
    }

    public void setSpecialPolicy(Object specialPolicy) {
        this.specialPolicy = specialPolicy;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Null when unset.
     */
    public Double getStartValue() {
        return startValue;
    }

    public void setStartValue(Double startValue) {
        this.startValue = startValue;
    }

    /**
     * Returns the String as stored; nothing here parses it into a structure.
     */
    public String getSystemConfigFrontDto() {
        return systemConfigFrontDto;
    }

    public void setSystemConfigFrontDto(String systemConfigFrontDto) {
        this.systemConfigFrontDto = systemConfigFrontDto;
    }

    public String getUniteState() {
        return uniteState;
    }

    public void setUniteState(String uniteState) {
        this.uniteState = uniteState;
    }

    public String getUniteType() {
        return uniteType;
    }

    public void setUniteType(String uniteType) {
        this.uniteType = uniteType;
    }

    /**
     * Returns the held object itself, or null; its type is whatever the setter received.
     */
    public Object getUserLinkageProjectConfigVo() {
        return userLinkageProjectConfigVo;
    }

    public void setUserLinkageProjectConfigVo(Object userLinkageProjectConfigVo) {
        this.userLinkageProjectConfigVo = userLinkageProjectConfigVo;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * False until setWechat(true) runs.
     */
    public boolean isWechat() {
        return wechat;
    }

    public void setWechat(boolean wechat) {
        this.wechat = wechat;
    }

    public boolean isWechatApplet() {
        return wechatApplet;
    }

    public void setWechatApplet(boolean wechatApplet) {
        this.wechatApplet = wechatApplet;
    }

    public String getWechatFundraisingMethod() {
        return wechatFundraisingMethod;
    }

    public void setWechatFundraisingMethod(String wechatFundraisingMethod) {
        this.wechatFundraisingMethod = wechatFundraisingMethod;
    }

    public String getProjectLogo() {
        return projectLogo;
    }

    public void setProjectLogo(String projectLogo) {
        this.projectLogo = projectLogo;
    }

    public String getTogetherServ() {
        return togetherServ;
    }

    public void setTogetherServ(String togetherServ) {
        this.togetherServ = togetherServ;
    }

    public String getAmountUseDesc() {
        return amountUseDesc;
    }

    public void setAmountUseDesc(String amountUseDesc) {
        this.amountUseDesc = amountUseDesc;
    }

    public String getDonateDesc() {
        return donateDesc;
    }

    public void setDonateDesc(String donateDesc) {
        this.donateDesc = donateDesc;
    }

    /**
     * accountId and accId are separate fields, and this getter reads only accountId.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Returns the raw text with no parsing.
     */
    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getDonateTogetherTypeId() {
        return donateTogetherTypeId;
    }

    public void setDonateTogetherTypeId(String donateTogetherTypeId) {
        this.donateTogetherTypeId = donateTogetherTypeId;
    }

    /**
     * Returns the raw text; converting it to a number is left to the caller.
     */
    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTeamNum() {
        return teamNum;
    }

    public void setTeamNum(int teamNum) {
        this.teamNum = teamNum;
    }

    public String getDonateName() {
        return donateName;
    }

    public void setDonateName(String donateName) {
        this.donateName = donateName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEduLevel() {
        return eduLevel;
    }

    public void setEduLevel(String eduLevel) {
        this.eduLevel = eduLevel;
    }

    /**
     * Returns the stored BigDecimal, or null.
     */
    public BigDecimal getPairMoney() {
        return pairMoney;
    }

    public void setPairMoney(BigDecimal pairMoney) {
        this.pairMoney = pairMoney;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFamilyInfo() {
        return familyInfo;
    }

    public void setFamilyInfo(String familyInfo) {
        this.familyInfo = familyInfo;
    }

    public String getEduStage() {
        return eduStage;
    }

    public void setEduStage(String eduStage) {
        this.eduStage = eduStage;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(String currentAmount) {
        this.currentAmount = currentAmount;
    }

    /**
     * Returns 0 on a new bean.
     */
    public int getTogetherType() {
        return togetherType;
    }

    public void setTogetherType(int togetherType) {
        this.togetherType = togetherType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Null until setProjectPhoto runs; no other image field is consulted.
     */
    public String getProjectPhoto() {
        return projectPhoto;
    }

    /**
     * Overwrites the previous value, null included.
     */
    public void setProjectPhoto(String projectPhoto) {
        this.projectPhoto = projectPhoto;
    }
}
