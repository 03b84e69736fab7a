/*
 * Plain serializable holder for two amounts, income and withdrawal, each kept as a string with
 * matching getters and setters and no checks.
 */
package com.selvavio.andr;

import java.io.Serializable;

public class WalletBean implements Serializable {

    private String income;
    private String withdrawal;

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(String withdrawal) {
        this.withdrawal = withdrawal;
    }
}
