package com.selvavio.andr.bean;

/**
 * A reason that keeps an account from being cancelled.
 */
public class ReasonBean {
    public String errorMessage;
    public String detail;
}
