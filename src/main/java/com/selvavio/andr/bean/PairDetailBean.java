/*
 * Holds one pairing setting as a plain mutable record together with a list of per-category amount
 * options. The outer bean carries names, texts, card content and image, and amounts. Each
 * PairDonateAmountsBean in pairDonateAmounts carries its own category pair, minimum and amount.
 * Getters and setters store and return values directly with no checks. The outer and inner
 * pairMoney and pairMinMoney are separate fields, and nothing here picks one over the other. The
 * whole tree is Serializable, since ArrayList and the nested class both are.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PairDetailBean implements Serializable {
    private String afterShowField;
    private String beforeShowField;
    private String description;
    private String id;
    private String moneyPurpose;
    private String name;
    /**
     * pairAmountType is a boxed Integer, so it can be null. Assigning getPairAmountType() to an
     * int while it is null throws NullPointerException on unboxing.
     */
    private Integer pairAmountType;
    private String pairCardContent;
    private String pairCardImage;
    /**
     * The amounts are doubles with no range check, so nothing stops pairMoney from being set below
     * pairMinMoney.
     */
    private double pairMinMoney;
    private double pairMoney;
    private String pairPayMethod;
    /**
     * The list starts as an empty ArrayList, so getPairDonateAmounts returns a non-null list until
     * setPairDonateAmounts(null) is called.
     */
    private List<PairDonateAmountsBean> pairDonateAmounts = new ArrayList<>();

    public String getAfterShowField() {
        return afterShowField;
    }

    public void setAfterShowField(String afterShowField) {
        this.afterShowField = afterShowField;
    }

    public String getBeforeShowField() {
        return beforeShowField;
    }

    public void setBeforeShowField(String beforeShowField) {
        this.beforeShowField = beforeShowField;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoneyPurpose() {
        return moneyPurpose;
    }

    public void setMoneyPurpose(String moneyPurpose) {
        this.moneyPurpose = moneyPurpose;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPairAmountType() {
        return pairAmountType;
    }

    public void setPairAmountType(Integer pairAmountType) {
        this.pairAmountType = pairAmountType;
    }

    public String getPairCardContent() {
        return pairCardContent;
    }

    public void setPairCardContent(String pairCardContent) {
        this.pairCardContent = pairCardContent;
    }

    public String getPairCardImage() {
        return pairCardImage;
    }

    public void setPairCardImage(String pairCardImage) {
        this.pairCardImage = pairCardImage;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the returned reference
     * changes this bean.
     */
    public List<PairDonateAmountsBean> getPairDonateAmounts() {
        return pairDonateAmounts;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show up here. Passing null replaces the initial empty list with null.
     */
    public void setPairDonateAmounts(List<PairDonateAmountsBean> pairDonateAmounts) {
        this.pairDonateAmounts = pairDonateAmounts;
    }

    public double getPairMinMoney() {
        return pairMinMoney;
    }

    public void setPairMinMoney(double pairMinMoney) {
        this.pairMinMoney = pairMinMoney;
    }

    public double getPairMoney() {
        return pairMoney;
    }

    public void setPairMoney(double pairMoney) {
        this.pairMoney = pairMoney;
    }

    public String getPairPayMethod() {
        return pairPayMethod;
    }

    public void setPairPayMethod(String pairPayMethod) {
        this.pairPayMethod = pairPayMethod;
    }

    /**
     * This is a static nested class, so entries can be built without an outer PairDetailBean. No
     * method links an entry back to the bean that holds it.
     */
    public static class PairDonateAmountsBean implements Serializable {
        private String id;
        private String settingId;
        /**
         * category and categoryName, like categoryTwo and categoryTwoName, are stored separately.
         * Setting a code does not update its name.
         */
        private String category;

        private String categoryName;
        private String categoryTwo;
        private String categoryTwoName;
        private double pairMinMoney;
        private double pairMoney;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSettingId() {
            return settingId;
        }

        public void setSettingId(String settingId) {
            this.settingId = settingId;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryTwo() {
            return categoryTwo;
        }

        public void setCategoryTwo(String categoryTwo) {
            this.categoryTwo = categoryTwo;
        }

        public String getCategoryTwoName() {
            return categoryTwoName;
        }

        public void setCategoryTwoName(String categoryTwoName) {
            this.categoryTwoName = categoryTwoName;
        }

        public double getPairMinMoney() {
            return pairMinMoney;
        }

        public void setPairMinMoney(double pairMinMoney) {
            this.pairMinMoney = pairMinMoney;
        }

        public double getPairMoney() {
            return pairMoney;
        }

        public void setPairMoney(double pairMoney) {
            this.pairMoney = pairMoney;
        }

    }

}
