/*
 * Holds one bank card's id, bank, card number, name and branch as plain strings, each with a
 * getter and a setter. As a Serializable holding only Strings, the whole card can be passed as an
 * Intent extra.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * Bank card of the signed-in user. Mapped by fastjson, so each field has a setter.
 */
public class BankBean implements Serializable {

    private String id;
    private String bank;
    /**
     * Kept as a String, so leading zeros and long digit runs survive untouched.
     */
    private String cardno;
    private String name;
    private String subbranch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubbranch() {
        return subbranch;
    }

    public void setSubbranch(String subbranch) {
        this.subbranch = subbranch;
    }
}
