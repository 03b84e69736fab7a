package com.selvavio.andr.bean;

/**
 * Bank card list reply. BankListActivity holds a field of this type but reads the cards one by one
 * as BankBean, so this class carries no members.
 */
public class BankBaseBean {
}
