/*
 * Stores session values such as a login flag, a token string, tenant and user identifiers and
 * display names, as private fields behind plain getters and setters that do no checking. It is
 * Serializable and has no transient fields, so every field, currentToken included, is written when
 * an instance is serialized. With no serialVersionUID declared, changing the set of fields stops
 * earlier serialized copies from being read back.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class LoginBean  implements Serializable{


    /**
     * The primitives here have fixed defaults, so an unset bean reads as loginState false,
     * userType 0 and productPlat 0, which cannot be told apart from values that were really set.
     */
    private boolean loginState;
    private int userType;
    private String tenantId;

    private String mpWxOpenId;

    /**
     * Kept as a plain String with no expiry or validation; whatever is set is returned unchanged.
     */
    private String currentToken;

    private String userDepartment;
    private String currentProductId;
    private String tenantName;
    private String  userTrueName;
    private String nickName;
    private String loginName ;
    private String userId;
    private int productPlat;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * This boolean getter uses the is prefix, so bean-style tools see the property as loginState.
     */
    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getMpWxOpenId() {
        return mpWxOpenId;
    }

    public void setMpWxOpenId(String mpWxOpenId) {
        this.mpWxOpenId = mpWxOpenId;
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken;
    }

    public String getUserDepartment() {
        return userDepartment;
    }

    public void setUserDepartment(String userDepartment) {
        this.userDepartment = userDepartment;
    }

    public String getCurrentProductId() {
        return currentProductId;
    }

    public void setCurrentProductId(String currentProductId) {
        this.currentProductId = currentProductId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getUserTrueName() {
        return userTrueName;
    }

    public void setUserTrueName(String userTrueName) {
        this.userTrueName = userTrueName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getProductPlat() {
        return productPlat;
    }

    public void setProductPlat(int productPlat) {
        this.productPlat = productPlat;
    }

    /**
     * userLogo is declared after the accessors but is an ordinary field like the rest: null until
     * set, and included when the bean is serialized.
     */
    private String userLogo;

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
