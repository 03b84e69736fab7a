/*
 * Holds a login flag and a token with non-null defaults, false and an empty string, so the getters
 * return those until a setter runs.
 */
package com.selvavio.andr.bean;

public class LoginStateBean {
    /**
     * These fields are package-private, so classes in this package can change them without going
     * through the setters.
     */
    boolean loginState = false;
    String currentToken = "";

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken;
    }
}
