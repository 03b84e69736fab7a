/*
 * Holds one organisation's profile as a plain mutable record. Each private field has a getter and
 * a setter that return or overwrite it directly, with no validation, copying or derived values. No
 * field depends on another, so setters may be called in any order and any subset may stay unset.
 * Reference fields start as null and the int and boolean fields as 0 and false. The class is
 * Serializable, so a whole instance can be written and read back by Java serialization.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape.
 * Adding, removing or retyping a field changes that value, and streams written before the change
 * then fail to deserialize with InvalidClassException.
 */
public class OrgBean implements Serializable {
    private String bankName;
    private String charityAddress;
    private String charityCertificate;
    private String charityDesc;
    private String charityId;
    private String charityLogo;
    private String charityLoveId;
    private String charityName;
    private String charityPublicCertificate;
    /**
     * The money totals are BigDecimal, so they stay exact in decimal and stay null until set.
     * Compare them with compareTo rather than equals, because equals also checks scale: new
     * BigDecimal("10.0").equals(new BigDecimal("10.00")) is false, while compareTo returns 0.
     */
    private BigDecimal charityTotalDonationAmount;
    /**
     * The counts are primitive ints, so an instance that never had them set reports 0. A caller
     * cannot tell that apart from a real count of zero.
     */
    private int charityTotalDonationCount;
    private BigDecimal charityTotalPayOutAmount;
    private int charityTotalPayOutCount;
    /**
     * The district code and name are two independent strings. Setting one never updates the other,
     * so callers must keep the pair consistent themselves.
     */
    private String districeCode;
    private String districeName;
    private String donateName;
    private int fansCount;
    private int followersCount;
    private String id;
    private String mobilePhone;
    private String paymentAccount;
    private String postCode;
    /**
     * Like tenantId and userEmail below, principal and principalPhone are typed Object. The
     * setters accept any value and the getters return it untyped, so callers must check instanceof
     * before casting, or a mismatch throws ClassCastException. For serialization to succeed, a
     * stored value must itself be Serializable or null; otherwise writing the bean throws
     * NotSerializableException.
     */
    private Object principal;
    private Object principalPhone;
    /**
     * This primitive boolean is false until set, and its getter uses the is prefix
     * (isPublicOffering) rather than get.
     */
    private boolean publicOffering;
    private String registrationAuthority;
    private String telephone;
    /**
     * tenantId is held as Object here, while OrgInvoiceInfoBean keeps its tenantId as a String, so
     * copying between the two beans needs a conversion.
     */
    private Object tenantId;
    private String unifiedSocialCode;
    private Object userEmail;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCharityAddress() {
        return charityAddress;
    }

    public void setCharityAddress(String charityAddress) {
        this.charityAddress = charityAddress;
    }

    public String getCharityCertificate() {
        return charityCertificate;
    }

    public void setCharityCertificate(String charityCertificate) {
        this.charityCertificate = charityCertificate;
    }

    public String getCharityDesc() {
        return charityDesc;
    }

    public void setCharityDesc(String charityDesc) {
        this.charityDesc = charityDesc;
    }

    public String getCharityId() {
        return charityId;
    }

    public void setCharityId(String charityId) {
        this.charityId = charityId;
    }

    public String getCharityLogo() {
        return charityLogo;
    }

    public void setCharityLogo(String charityLogo) {
        this.charityLogo = charityLogo;
    }

    public String getCharityLoveId() {
        return charityLoveId;
    }

    public void setCharityLoveId(String charityLoveId) {
        this.charityLoveId = charityLoveId;
    }

    public String getCharityName() {
        return charityName;
    }

    public void setCharityName(String charityName) {
        this.charityName = charityName;
    }

    public String getCharityPublicCertificate() {
        return charityPublicCertificate;
    }

    public void setCharityPublicCertificate(String charityPublicCertificate) {
        this.charityPublicCertificate = charityPublicCertificate;
    }

    /**
     * Returns the stored reference itself. BigDecimal is immutable, so a caller holding it cannot
     * change this bean's total.
     */
    public BigDecimal getCharityTotalDonationAmount() {
        return charityTotalDonationAmount;
    }

    public void setCharityTotalDonationAmount(BigDecimal charityTotalDonationAmount) {
        this.charityTotalDonationAmount = charityTotalDonationAmount;
    }

    public int getCharityTotalDonationCount() {
        return charityTotalDonationCount;
    }

    public void setCharityTotalDonationCount(int charityTotalDonationCount) {
        this.charityTotalDonationCount = charityTotalDonationCount;
    }

    public BigDecimal getCharityTotalPayOutAmount() {
        return charityTotalPayOutAmount;
    }

    public void setCharityTotalPayOutAmount(BigDecimal charityTotalPayOutAmount) {
        this.charityTotalPayOutAmount = charityTotalPayOutAmount;
    }

    public int getCharityTotalPayOutCount() {
        return charityTotalPayOutCount;
    }

    public void setCharityTotalPayOutCount(int charityTotalPayOutCount) {
        this.charityTotalPayOutCount = charityTotalPayOutCount;
    }

    /**
     * The accessor names keep the field spelling districe, so the JavaBeans property name matches
     * the field. Renaming the field without the accessors, or the reverse, makes the property name
     * and the field name differ.
     */
    public String getDistriceCode() {
        return districeCode;
    }

    public void setDistriceCode(String districeCode) {
        this.districeCode = districeCode;
    }

    public String getDistriceName() {
        return districeName;
    }

    public void setDistriceName(String districeName) {
        this.districeName = districeName;
    }

    public String getDonateName() {
        return donateName;
    }

    public void setDonateName(String donateName) {
        this.donateName = donateName;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPaymentAccount() {
        return paymentAccount;
    }

    public void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Returns whatever object was last set, with no conversion or type check.
     */
    public Object getPrincipal() {
        return principal;
    }

    public void setPrincipal(Object principal) {
        this.principal = principal;
    }

    public Object getPrincipalPhone() {
        return principalPhone;
    }

    public void setPrincipalPhone(Object principalPhone) {
        this.principalPhone = principalPhone;
    }

    public boolean isPublicOffering() {
        return publicOffering;
    }

    public void setPublicOffering(boolean publicOffering) {
        this.publicOffering = publicOffering;
    }

    public String getRegistrationAuthority() {
        return registrationAuthority;
    }

    public void setRegistrationAuthority(String registrationAuthority) {
        this.registrationAuthority = registrationAuthority;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Object getTenantId() {
        return tenantId;
    }

    public void setTenantId(Object tenantId) {
        this.tenantId = tenantId;
    }

    public String getUnifiedSocialCode() {
        return unifiedSocialCode;
    }

    public void setUnifiedSocialCode(String unifiedSocialCode) {
        this.unifiedSocialCode = unifiedSocialCode;
    }

    public Object getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(Object userEmail) {
        this.userEmail = userEmail;
    }
}
