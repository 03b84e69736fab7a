/*
 * Holds one donation record as a flat, serializable set of fields covering trade, payment, donor,
 * project, user, invoice and chain details, with a plain getter and setter per field and a
 * toString that prints them all. No method reads or checks any other field: each setter only
 * replaces its own field and each getter returns its current value, so no call order is needed and
 * fields can be filled in any sequence. Every field starts at a non-null default (empty string,
 * zero, false or a zero-length array), so a new instance can be read and printed without null
 * checks until a setter stores null.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implementing Serializable lets instances go through Java object serialization, and every field
 * type used here (String, int, double, boolean, a boxed Integer and a String array) is itself
 * serializable, so no field needs special handling for that.
 */
public class MyDonationBean implements Serializable {
    /**
     * String fields default to the empty string rather than null, so callers comparing or
     * concatenating them get a value as long as no setter has been passed null.
     */
    private String  invoiceType="";
    private String  id="";
    private String  tradeNo="";
    /**
     * Code-like fields such as this one are plain ints defaulting to 0; the class attaches no
     * meaning to any value and accepts any int, negatives included.
     */
    private int  tradeType=0;
    /**
     * parentId is only a string; the bean holds no reference to another instance, so resolving it
     * is outside this class.
     */
    private String  parentId="";
    /**
     * The lowercase spelling carries into the accessors, getPaymentmethod and setPaymentmethod, so
     * renaming the field or its accessors changes the JavaBeans property name derived from them.
     */
    private int paymentmethod=0;

    private String    paymentmethodKey="";
    private String  togetherDonationCaptain="";
    private int  payState=0;
    private String  accId="";
    private int  accType=0;
    private String  childAccId="";
    private String  relationAccId="";
    private String    currency="";
    /**
     * A binary double cannot hold most decimal amounts exactly: setting 0.1 + 0.2 stores
     * 0.30000000000000004, and the default 0 prints as amount=0.0 in toString.
     */
    private double amount=0;
    /**
     * detailCount is a stored number, not derived from any collection held here, so nothing keeps
     * it in step with other fields.
     */
    private int    detailCount=0;
    private int  payType=0;
    /**
     * channel is an int while tradeChannel and customerChannel are strings; none is derived from
     * another, so each must be set on its own.
     */
    private int  channel=0;
    private String    tradeChannel="";
    private String    customerChannel="";
    private String    thirdTradeNo="";
    private String    returnUrl="";
    /**
     * Times are kept as text in whatever format the setter received; the bean never parses or
     * orders them, so comparing createTime with payTime is a string comparison unless a caller
     * parses them first.
     */
    private String    createTime="";
    private String    payTime="";
    private String    donationName="";
    private String    donationMobile="";
    private String    donationMobileExt="";
    private String    invoiceId="";
    /**
     * Boolean flags default to false and use is-prefixed getters, so their bean property names are
     * anonymous, online, del and so on, not isAnonymous.
     */
    private boolean    anonymous=false;
    private boolean online =false;
    private String    userRemark="";
    private String    subject="";
    private String    remark="";
    private String    tenantId="";
    private String    tenantName="";
    private String    customParameter="";
    private String title ="";
    /**
     * del is only a stored flag; nothing in this class skips, hides or clears an instance when it
     * is true.
     */
    private boolean del =false;
    private int    projectType=0;
    private String    projectId="";
    private String    projectCategoryid="";
    private String    projectTitle="";
    private String    projectPhoto="";
   private  String  projectIntroduction="";
    private String    projectAreacode="";
    private String    projectExecuteOrgid="";
    private String    projectExecuteOrgname="";
    private String    projectManageOrgid="";
    private String    projectManageOrgname="";
    private int  userType =0;
    private String    userId="" ;
    private String    userName="";
    private String    userPhoto="";
    private String    userMobile="";
    private String    userNickname="";
    private String userAreacode="";
    private int  userSex=0;
    /**
     * Unlike the other numeric fields this is a boxed Integer, so it is the only number here that
     * can hold null; it starts at 0.
     */
    private Integer    userAge=0;
    private String    ip="";
    private String    userAgent="";
   private  String  coordinates="";
    private String    openid="";
    private boolean   invoiceOpen=false;
    private String    donationNameExt="";
    private String    chainCode="";
    private String    chainTime="";
    private boolean    chainOpen=false;
    private String    category="";
    private String    idCard="";
    private String    helperName="";
    private String    methodName="";
    private String    pid="";
    /**
     * Starts as a zero-length array rather than null, so toString prints tenantIdArr=[] for a new
     * instance.
     */
    private String[]    tenantIdArr=new String[0];
    /**
     * These values are held as strings, not booleans like the flags above, so no true/false
     * parsing happens in this class.
     */
    private String    offlineTrigger="";
    private String    useTeamKey="";
    private String    useDonateRefund="";
    private String    replaceSell="";
    private String    schoolCode="";
    /**
     * invoiceLimit is kept as text; a caller needing a number must parse it, and Integer.parseInt
     * or Double.parseDouble throw NumberFormatException on the empty default.
     */
    private String    invoiceLimit="";

    /**
     * Getters return the field itself; for strings that is the same immutable instance, so
     * returning it exposes nothing that can be changed.
     */
    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * Setters store the argument as given, with no trimming, validation or null check, so passing
     * null replaces the empty-string default for that field.
     */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getPaymentmethod() {
        return paymentmethod;
    }

    public void setPaymentmethod(int paymentmethod) {
        this.paymentmethod = paymentmethod;
    }

    public String getPaymentmethodKey() {
        return paymentmethodKey;
    }

    public void setPaymentmethodKey(String paymentmethodKey) {
        this.paymentmethodKey = paymentmethodKey;
    }

    public String getTogetherDonationCaptain() {
        return togetherDonationCaptain;
    }

    public void setTogetherDonationCaptain(String togetherDonationCaptain) {
        this.togetherDonationCaptain = togetherDonationCaptain;
    }

    public int getPayState() {
        return payState;
    }

    /**
     * Any int is accepted; the bean keeps no list of allowed pay states and does not touch payTime
     * when this changes.
     */
    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public String getChildAccId() {
        return childAccId;
    }

    public void setChildAccId(String childAccId) {
        this.childAccId = childAccId;
    }

    public String getRelationAccId() {
        return relationAccId;
    }

    public void setRelationAccId(String relationAccId) {
        this.relationAccId = relationAccId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the stored double unrounded; no currency precision is applied here.
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Accepts any double, including negative, NaN or infinite values, since nothing is checked
     * before storing.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getDetailCount() {
        return detailCount;
    }

    /**
     * Negative counts are stored too; nothing compares this against another field.
     */
    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getTradeChannel() {
        return tradeChannel;
    }

    public void setTradeChannel(String tradeChannel) {
        this.tradeChannel = tradeChannel;
    }

    public String getCustomerChannel() {
        return customerChannel;
    }

    public void setCustomerChannel(String customerChannel) {
        this.customerChannel = customerChannel;
    }

    public String getThirdTradeNo() {
        return thirdTradeNo;
    }

    public void setThirdTradeNo(String thirdTradeNo) {
        this.thirdTradeNo = thirdTradeNo;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getDonationName() {
        return donationName;
    }

    public void setDonationName(String donationName) {
        this.donationName = donationName;
    }

    public String getDonationMobile() {
        return donationMobile;
    }

    public void setDonationMobile(String donationMobile) {
        this.donationMobile = donationMobile;
    }

    public String getDonationMobileExt() {
        return donationMobileExt;
    }

    public void setDonationMobileExt(String donationMobileExt) {
        this.donationMobileExt = donationMobileExt;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * Only records the choice; donationName, userName and the other donor fields keep their values
     * when this is true, so hiding them is up to whoever reads the bean.
     */
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getCustomParameter() {
        return customParameter;
    }

    public void setCustomParameter(String customParameter) {
        this.customParameter = customParameter;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the flag as last set, which is false for a new bean.
     */
    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public int getProjectType() {
        return projectType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectCategoryid() {
        return projectCategoryid;
    }

    public void setProjectCategoryid(String projectCategoryid) {
        this.projectCategoryid = projectCategoryid;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public String getProjectPhoto() {
        return projectPhoto;
    }

    public void setProjectPhoto(String projectPhoto) {
        this.projectPhoto = projectPhoto;
    }

    public String getProjectIntroduction() {
        return projectIntroduction;
    }

    public void setProjectIntroduction(String projectIntroduction) {
        this.projectIntroduction = projectIntroduction;
    }

    public String getProjectAreacode() {
        return projectAreacode;
    }

    public void setProjectAreacode(String projectAreacode) {
        this.projectAreacode = projectAreacode;
    }

    public String getProjectExecuteOrgid() {
        return projectExecuteOrgid;
    }

    public void setProjectExecuteOrgid(String projectExecuteOrgid) {
        this.projectExecuteOrgid = projectExecuteOrgid;
    }

    public String getProjectExecuteOrgname() {
        return projectExecuteOrgname;
    }

    public void setProjectExecuteOrgname(String projectExecuteOrgname) {
        this.projectExecuteOrgname = projectExecuteOrgname;
    }

    public String getProjectManageOrgid() {
        return projectManageOrgid;
    }

    public void setProjectManageOrgid(String projectManageOrgid) {
        this.projectManageOrgid = projectManageOrgid;
    }

    public String getProjectManageOrgname() {
        return projectManageOrgname;
    }

    public void setProjectManageOrgname(String projectManageOrgname) {
        this.projectManageOrgname = projectManageOrgname;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserAreacode() {
        return userAreacode;
    }

    public void setUserAreacode(String userAreacode) {
        this.userAreacode = userAreacode;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    /**
     * A caller unboxing the result into an int gets a NullPointerException if null was stored
     * through setUserAge.
     */
    public Integer getUserAge() {
        return userAge;
    }

    /**
     * Passing null is allowed and toString then prints userAge=null; there is no range check, so
     * any int age is kept.
     */
    public void setUserAge(Integer userAge) {
        this.userAge = userAge;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public boolean isInvoiceOpen() {
        return invoiceOpen;
    }

    /**
     * Setting this to true does not fill invoiceId, invoiceType or invoiceLimit; those keep
     * whatever values were set separately.
     */
    public void setInvoiceOpen(boolean invoiceOpen) {
        this.invoiceOpen = invoiceOpen;
    }

    public String getDonationNameExt() {
        return donationNameExt;
    }

    public void setDonationNameExt(String donationNameExt) {
        this.donationNameExt = donationNameExt;
    }

    public String getChainCode() {
        return chainCode;
    }

    public void setChainCode(String chainCode) {
        this.chainCode = chainCode;
    }

    public String getChainTime() {
        return chainTime;
    }

    public void setChainTime(String chainTime) {
        this.chainTime = chainTime;
    }

    public boolean isChainOpen() {
        return chainOpen;
    }

    /**
     * Like invoiceOpen, this flag is independent of chainCode and chainTime, which keep their own
     * values whichever way it is set.
     */
    public void setChainOpen(boolean chainOpen) {
        this.chainOpen = chainOpen;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getHelperName() {
        return helperName;
    }

    public void setHelperName(String helperName) {
        this.helperName = helperName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Returns the bean's own array, not a copy, so writing an element of the result changes this
     * bean's content and its toString output.
     */
    public String[] getTenantIdArr() {
        return tenantIdArr;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show
     * through getTenantIdArr; passing null replaces the empty default and toString then prints
     * tenantIdArr=null, since Arrays.toString returns "null" for a null array.
     */
    public void setTenantIdArr(String[] tenantIdArr) {
        this.tenantIdArr = tenantIdArr;
    }

    public String getOfflineTrigger() {
        return offlineTrigger;
    }

    public void setOfflineTrigger(String offlineTrigger) {
        this.offlineTrigger = offlineTrigger;
    }

    public String getUseTeamKey() {
        return useTeamKey;
    }

    public void setUseTeamKey(String useTeamKey) {
        this.useTeamKey = useTeamKey;
    }

    public String getUseDonateRefund() {
        return useDonateRefund;
    }

    public void setUseDonateRefund(String useDonateRefund) {
        this.useDonateRefund = useDonateRefund;
    }

    public String getReplaceSell() {
        return replaceSell;
    }

    public void setReplaceSell(String replaceSell) {
        this.replaceSell = replaceSell;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getInvoiceLimit() {
        return invoiceLimit;
    }

    public void setInvoiceLimit(String invoiceLimit) {
        this.invoiceLimit = invoiceLimit;
    }

    /**
     * Only toString is overridden; equals and hashCode stay as inherited from Object, so two beans
     * with identical field values still compare unequal and hash differently.
     */
    @Override
    public String toString() {
        // Builds one line listing every field in declaration order; string fields are wrapped in
        // single quotes while numbers and flags are not, so with title set to Help and tradeType 2
        // the text contains title='Help' and tradeType=2. A null string prints as 'null' inside
        // the quotes, looking the same as the literal text null, and the array goes through
        // Arrays.toString, giving tenantIdArr=[a, b] for {"a", "b"}. Personal fields such as the
        // mobile numbers and idCard appear as stored, so logging the result writes them out.
        return "MyDonationBean{" +
                "invoiceType='" + invoiceType + '\'' +
                ", id='" + id + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", tradeType=" + tradeType +
                ", parentId='" + parentId + '\'' +
                ", paymentmethod=" + paymentmethod +
                ", paymentmethodKey='" + paymentmethodKey + '\'' +
                ", togetherDonationCaptain='" + togetherDonationCaptain + '\'' +
                ", payState=" + payState +
                ", accId='" + accId + '\'' +
                ", accType=" + accType +
                ", childAccId='" + childAccId + '\'' +
                ", relationAccId='" + relationAccId + '\'' +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", detailCount=" + detailCount +
                ", payType=" + payType +
                ", channel=" + channel +
                ", tradeChannel='" + tradeChannel + '\'' +
                ", customerChannel='" + customerChannel + '\'' +
                ", thirdTradeNo='" + thirdTradeNo + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", donationName='" + donationName + '\'' +
                ", donationMobile='" + donationMobile + '\'' +
                ", donationMobileExt='" + donationMobileExt + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", anonymous=" + anonymous +
                ", online=" + online +
                ", userRemark='" + userRemark + '\'' +
                ", subject='" + subject + '\'' +
                ", remark='" + remark + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", tenantName='" + tenantName + '\'' +
                ", customParameter='" + customParameter + '\'' +
                ", title='" + title + '\'' +
                ", del=" + del +
                ", projectType=" + projectType +
                ", projectId='" + projectId + '\'' +
                ", projectCategoryid='" + projectCategoryid + '\'' +
                ", projectTitle='" + projectTitle + '\'' +
                ", projectPhoto='" + projectPhoto + '\'' +
                ", projectIntroduction='" + projectIntroduction + '\'' +
                ", projectAreacode='" + projectAreacode + '\'' +
                ", projectExecuteOrgid='" + projectExecuteOrgid + '\'' +
                ", projectExecuteOrgname='" + projectExecuteOrgname + '\'' +
                ", projectManageOrgid='" + projectManageOrgid + '\'' +
                ", projectManageOrgname='" + projectManageOrgname + '\'' +
                ", userType=" + userType +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userPhoto='" + userPhoto + '\'' +
                ", userMobile='" + userMobile + '\'' +
                ", userNickname='" + userNickname + '\'' +
                ", userAreacode='" + userAreacode + '\'' +
                ", userSex=" + userSex +
                ", userAge=" + userAge +
                ", ip='" + ip + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", coordinates='" + coordinates + '\'' +
                ", openid='" + openid + '\'' +
                ", invoiceOpen=" + invoiceOpen +
                ", donationNameExt='" + donationNameExt + '\'' +
                ", chainCode='" + chainCode + '\'' +
                ", chainTime='" + chainTime + '\'' +
                ", chainOpen=" + chainOpen +
                ", category='" + category + '\'' +
                ", idCard='" + idCard + '\'' +
                ", helperName='" + helperName + '\'' +
                ", methodName='" + methodName + '\'' +
                ", pid='" + pid + '\'' +
                ", tenantIdArr=" + Arrays.toString(tenantIdArr) +
                ", offlineTrigger='" + offlineTrigger + '\'' +
                ", useTeamKey='" + useTeamKey + '\'' +
                ", useDonateRefund='" + useDonateRefund + '\'' +
                ", replaceSell='" + replaceSell + '\'' +
                ", schoolCode='" + schoolCode + '\'' +
                ", invoiceLimit='" + invoiceLimit + '\'' +
                '}';
    }
}
