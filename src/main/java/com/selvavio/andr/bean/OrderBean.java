package com.selvavio.andr.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An order kept in the local database, keyed by its order number.
 */
@Table(name = "orders")
public class OrderBean {
    @Column(name = "ordernum", isId = true)
    private String ordernum;
}
