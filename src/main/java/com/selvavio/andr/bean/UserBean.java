/*
 * Maps one user record onto the xUtils table user: each @Column field becomes a column of the
 * given name, and userId, marked isId, is the primary key. The class only stores values; getters
 * and setters copy fields in and out without checks, and nothing here computes one field from
 * another. Some field declarations sit between accessors, which Java allows, so a field's position
 * in the file has no effect on its column.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @desc 用户信息
 */
@Table(name = "user")
public class UserBean {
    /**
     * Marked isId, userId is the primary key column, so two rows cannot share it; the id field
     * further down is an ordinary column with no key role.
     */
    @Column(name = "userId", isId = true)
    private String userId;       //用户ID
    @Column(name = "loginName")
    private String loginName;    //用户名
    @Column(name = "districeCode")
    private String districeCode;    //乡镇code
    @Column(name = "districeName")
    private String districeName;    //乡镇名
    /**
     * telephone, userTelephone and mobilePhone are three independent columns; writing one never
     * updates the others.
     */
    @Column(name = "telephone")
    private String telephone;    //联系电话
    @Column(name = "userAddress")
    private String userAddress;  //联系人住址
    @Column(name = "userLogo")
    private String userLogo;
    @Column(name = "userTelephone")
    private String userTelephone;//联系电话
    /**
     * 用户自定义参数
     */
    @Column(name = "customParameter")
    private String customParameter;

    /**
     * 用户介绍
     */
    @Column(name = "desc")
    private String desc;

    /**
     * 法人
     */
    @Column(name = "principal")
    private String principal;

    /**
     * 法人电话
     */
    @Column(name = "principal_phone")
    private String principal_phone;

    /**
     * 邮箱
     */
    @Column(name = "userEmail")
    private String userEmail;

    /**
     * 用户性别 1男;2女
     */
    @Column(name = "userSex")
    private Integer userSex;


    /**
     * 用户年龄
     */
    @Column(name = "userAge")
    private Integer userAge;

    /**
     * 用户国家
     */
    @Column(name = "userCountry")
    private String userCountry;

    /**
     * 用户出生日期
     */
    @Column(name = "userBirthday")
    private String userBirthday;


    /**
     * 简介
     */
    @Column(name = "userDesc")
    private String userDesc;

    /**
     * 注册激活码
     */
    @Column(name = "registerCode")
    private String registerCode;

    /**
     * 真实姓名
     */
    @Column(name = "trueName")
    private String trueName;

    /**
     * 昵称
     */
    @Column(name = "nikeName")
    private String nikeName;

    /**
     * 移动电话
     */
    @Column(name = "mobilePhone")
    private String mobilePhone;

    /**
     * 用户ID编号
     */
    @Column(name = "id")
    private String id;

    /**
     * 注册来源ID
     */
    @Column(name = "registeredFromId")
    private String registeredFromId;

    /**
     * 用户所属组织id
     */
    @Column(name = "loveId")
    private String loveId;

    /**
     * 1：个人公益2:企业公益（个人捐赠）；
     */
    @Column(name = "userType")
    private Integer userType;

    /**
     * 用户注册平台
     */
    @Column(name = "registeredPlatform")
    private Integer registeredPlatform;

    /**
     * 用户注册时经度
     */
    @Column(name = "doubleitude")
    private Double doubleitude;

    /**
     * 用户注册时纬度
     */
    @Column(name = "latitude")
    private Double latitude;

    /**
     * 创建时间
     */
    @Column(name = "createTime")
    private String createTime;

    /**
     * 最后修改时间
     */
    @Column(name = "modifyTime")
    private String modifyTime;

    /**
     * 备注
     */
    @Column(name = "remark")
    private String remark;

    /**
     * 用户邀请人ID
     */
    @Column(name = "inviterId")
    private String inviterId;

    /**
     * 用户邀请人名称
     */
    @Column(name = "inviterName")
    private String inviterName;

    /**
     * 用户身份证号
     */
    @Column(name = "idNum")
    private String idNum;

    /**
     * 统一社会信用代码
     */
    @Column(name = "unifiedSocialCode")
    private String unifiedSocialCode;

    /**
     * 邮政编码
     */
    @Column(name = "postCode")
    private String postCode;

    /**
     * 用户状态
     */
    @Column(name = "userStatus")
    private Integer userStatus;


    /**
     * 公募授权: 1-是，0-否
     */
    @Column(name = "publicOffering")
    private String publicOffering;

    /**
     * 社区网格员认证时间
     */
    @Column(name = "verifiedTime")
    private String verifiedTime;

    /**
     * 企业介绍
     */
    @Column(name = "enterpriseDesc")
    private String enterpriseDesc;
    /**
     * The front and back ID photo columns are separate strings, and the back one, idPhotoNegative,
     * is declared below its accessors.
     */
    @Column(name = "idPhotoPositive")
    private String idPhotoPositive;//身份证正面图

    public String getIdPhotoNegative() {
        return idPhotoNegative;
    }

    public void setIdPhotoNegative(String idPhotoNegative) {
        this.idPhotoNegative = idPhotoNegative;
    }

    public String getIdPhotoPositive() {
        return idPhotoPositive;
    }

    public void setIdPhotoPositive(String idPhotoPositive) {
        this.idPhotoPositive = idPhotoPositive;
    }

    @Column(name = "idPhotoNegative")
    private String idPhotoNegative; //身份证反面
    /**
     * Integer rather than int, so a row with no lock value reads back as null; unboxing that into
     * an int throws NullPointerException.
     */
    @Column(name = "lockStatus")
    private Integer lockStatus;     //锁状态

    /**
     * This and the pair, together, team and month amounts are BigDecimal; compare them with
     * compareTo, since equals also weighs scale: 5.0 and 5.00 are unequal by equals, but compareTo
     * gives 0.
     */
    @Column(name = "donationAmount")
    private BigDecimal donationAmount;  //许愿捐款金额

    /**
     * 我的关注
     */
    @Column(name = "followersCount")
    private Integer followersCount;
    /**
     * 我的粉丝
     */
    @Column(name = "fansCount")
    private Integer fansCount;
    /**
     * 助学人数
     */
    @Column(name = "helpCount")
    private Integer helpCount;
    /**
     * 帮助基金数
     */
    @Column(name = "fundCount")
    private Integer fundCount;
    /**
     * Like the other Integer counts, a missing donationCount stays null, so arithmetic such as
     * fansCount + donationCount throws when either is null.
     */
    @Column(name = "donationCount")
    private Integer donationCount;      //许愿捐款次数

    /**
     * 定义状态 1待验证  0认证通过
     */
    @Column(name = "verifiedStatus")
    private Integer verifiedStatus;

    /**
     * 我是结对
     */
    @Column(name = "togetherAmount")
    private BigDecimal togetherAmount;
    /**
     * 我的结对
     */
    @Column(name = "pairAmount")
    private BigDecimal pairAmount;

    /**
     * 团队总金额
     */
    @Column(name = "teamAmount")
    private BigDecimal teamAmount;
    /**
     * 每个月的默认捐赠金额
     */
    @Column(name = "monthAmount")
    private BigDecimal monthAmount;   //每个月的默认捐赠金额


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * userName is its own column, apart from loginName, trueName and nikeName, and none is derived
     * from another.
     */
    @Column(name = "userName")
    private String userName;


    public String getEnterpriseDesc() {
        return enterpriseDesc;
    }

    public void setEnterpriseDesc(String enterpriseDesc) {
        this.enterpriseDesc = enterpriseDesc;
    }

    /**
     * inviterId and inviterName are stored separately with no link check, so they can disagree.
     */
    public String getInviterId() {
        return inviterId;
    }

    public void setInviterId(String inviterId) {
        this.inviterId = inviterId;
    }

    /**
     * Free-form text column; nothing here parses or validates it.
     */
    public String getCustomParameter() {
        return customParameter;
    }

    public void setCustomParameter(String customParameter) {
        this.customParameter = customParameter;
    }

    public String getInviterName() {
        return inviterName;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }


    /**
     * Returns the plain id column, not the userId primary key.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    /**
     * Age and birthday are separate columns, so updating userBirthday does not change userAge.
     */
    public Integer getUserAge() {
        return userAge;
    }

    public void setUserAge(Integer userAge) {
        this.userAge = userAge;
    }

    /**
     * Nullable Integer; a check like getUserSex() == 1 unboxes and throws when the column is null.
     */
    public Integer getUserSex() {
        return userSex;
    }

    public void setUserSex(Integer userSex) {
        this.userSex = userSex;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * districeCode and districeName are independent columns; setting the code neither looks up nor
     * changes the name.
     */
    public String getDistriceCode() {
        return districeCode;
    }

    public void setDistriceCode(String districeCode) {
        this.districeCode = districeCode;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    /**
     * userType, registeredPlatform and userStatus are nullable Integers; == between two Integers
     * tests identity, so Integer.valueOf(1000) == Integer.valueOf(1000) can be false while equals
     * is true.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getVerifiedTime() {
        return verifiedTime;
    }

    public void setVerifiedTime(String verifiedTime) {
        this.verifiedTime = verifiedTime;
    }

    public String getUnifiedSocialCode() {
        return unifiedSocialCode;
    }

    public void setUnifiedSocialCode(String unifiedSocialCode) {
        this.unifiedSocialCode = unifiedSocialCode;
    }

    public String getLoveId() {
        return loveId;
    }

    public void setLoveId(String loveId) {
        this.loveId = loveId;
    }

    public Integer getRegisteredPlatform() {
        return registeredPlatform;
    }

    public void setRegisteredPlatform(Integer registeredPlatform) {
        this.registeredPlatform = registeredPlatform;
    }

    public String getRegisteredFromId() {
        return registeredFromId;
    }

    public void setRegisteredFromId(String registeredFromId) {
        this.registeredFromId = registeredFromId;
    }

    /**
     * getLongitude and getDoubleitude both read the doubleitude column, and both setters write it,
     * so each pair sees the other's changes.
     */
    public Double getLongitude() {
        return doubleitude;
    }

    public void setLongitude(Double doubleitude) {
        this.doubleitude = doubleitude;
    }

    /**
     * Double wrapper, so an unset coordinate is null rather than 0.0, which keeps a missing point
     * apart from latitude 0.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Times here are kept as strings, so ordering compares text rather than instants; only a
     * fixed, zero-padded format makes text order match time order.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * createTime and modifyTime are set independently; no setter here refreshes modifyTime.
     */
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

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * postCode is a String, so leading zeros such as 010000 survive, which an int column would
     * drop.
     */
    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * idNum and unifiedSocialCode are separate columns; a bean may carry either, both or neither.
     */
    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    /**
     * principal and principal_phone pair by name only; setting one leaves the other as it was.
     */
    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    /**
     * The accessor keeps the field's underscore, matching the principal_phone column name.
     */
    public String getPrincipal_phone() {
        return principal_phone;
    }

    public void setPrincipal_phone(String principal_phone) {
        this.principal_phone = principal_phone;
    }

    /**
     * desc is a column apart from userDesc and enterpriseDesc; each accessor pair touches only its
     * own field.
     */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDistriceName() {
        return districeName;
    }

    public void setDistriceName(String districeName) {
        this.districeName = districeName;
    }

    public Integer getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Integer lockStatus) {
        this.lockStatus = lockStatus;
    }

    public BigDecimal getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(BigDecimal donationAmount) {
        this.donationAmount = donationAmount;
    }

    public Integer getDonationCount() {
        return donationCount;
    }

    public void setDonationCount(Integer donationCount) {
        this.donationCount = donationCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public Integer getHelpCount() {
        return helpCount;
    }

    public void setHelpCount(Integer helpCount) {
        this.helpCount = helpCount;
    }

    public Integer getFundCount() {
        return fundCount;
    }

    public void setFundCount(Integer fundCount) {
        this.fundCount = fundCount;
    }

    /**
     * Integer, so a null row value is a third case beside the 1 and 0 from its comment; a switch
     * on the unboxed value throws on null.
     */
    public Integer getVerifiedStatus() {
        return verifiedStatus;
    }

    public void setVerifiedStatus(Integer verifiedStatus) {
        this.verifiedStatus = verifiedStatus;
    }

    /**
     * Held as a String, so the 1 or 0 flag compares as text, e.g. "1".equals(getPublicOffering()),
     * which gives false for null instead of throwing.
     */
    public String getPublicOffering() {
        return publicOffering;
    }

    public void setPublicOffering(String publicOffering) {
        this.publicOffering = publicOffering;
    }

    /**
     * Returns null when unset, so getMonthAmount().add(x) throws NullPointerException until a
     * value is stored.
     */
    public BigDecimal getMonthAmount() {
        return monthAmount;
    }

    public void setMonthAmount(BigDecimal monthAmount) {
        this.monthAmount = monthAmount;
    }

    /**
     * pairAmount, togetherAmount and teamAmount are three independent columns; nothing here sums
     * them into teamAmount.
     */
    public BigDecimal getPairAmount() {
        return pairAmount;
    }

    public void setPairAmount(BigDecimal pairAmount) {
        this.pairAmount = pairAmount;
    }

    public BigDecimal getTogetherAmount() {
        return togetherAmount;
    }

    public void setTogetherAmount(BigDecimal togetherAmount) {
        this.togetherAmount = togetherAmount;
    }

    public BigDecimal getTeamAmount() {
        return teamAmount;
    }

    public void setTeamAmount(BigDecimal teamAmount) {
        this.teamAmount = teamAmount;
    }

    /**
     * Changing userId changes which row this bean identifies, since it is the isId column.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads the same field as getLongitude, so the two getters always agree.
     */
    public Double getDoubleitude() {
        return doubleitude;
    }

    public void setDoubleitude(Double doubleitude) {
        this.doubleitude = doubleitude;
    }
}
