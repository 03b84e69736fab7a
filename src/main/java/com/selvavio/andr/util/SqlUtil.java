/*
 * Keeps one shared xUtils database for the app's UserBean and OrderBean rows. The static block
 * opens it once, when the class loads, with the settings from dbSql. Every other method then runs
 * a single read or write through that handle. Write methods log and swallow DbException, and read
 * methods return null or an empty list on failure, so callers cannot tell an error from an empty
 * result.
 */
package com.selvavio.andr.util;

import android.text.TextUtils;

import com.selvavio.andr.bean.OrderBean;
import com.selvavio.andr.bean.UserBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SqlUtil {
    private static DbManager.DaoConfig config;

    public static DbManager db;

    static {
        try {
            // Opening the database here turns any DbException into a failed class initialization,
            // so the first use of SqlUtil throws instead of later calls meeting a null db.
            db = x.getDb(SqlUtil.dbSql());
        } catch (DbException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DbManager.DaoConfig dbSql() {
        // Each call builds a fresh config and overwrites the static field. The directory is a
        // relative File path, and the database name reuses the same string.
        config = new DbManager.DaoConfig();
        config.setDbDir(new File("yznfjsDb"));//设置数据库存储目录
        config.setDbName("yznfjsDb");
        config.setDbVersion(1);//数据库版本号
        // 这里写数据库升级操作
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

            }
        });
        return config;
    }

    /**
     * 获取用户
     */
    public static UserBean getUser() {
        try {
            List<UserBean> it = db.findAll(UserBean.class);
            // Returns the first stored user, or null when the table is empty or the query fails.
            if (it == null || db.findAll(UserBean.class).size() == 0) {
                return null;
            } else {
                return db.findAll(UserBean.class).get(0);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加订单数据
     */
    public static void insertOrder(OrderBean order) {
        try {
            db.save(order);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     */
    public static void delTable() {
        try {
            db.delete(OrderBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除指定id的数据
     */
    public static void delOrderById(String id) {
        try {
            // Matches on the ordernum column, so id is an order number here; with no match nothing
            // is deleted.
            db.delete(OrderBean.class, WhereBuilder.b("ordernum", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改数据
     */
    public static void UpdateOrderById(String id, String key, String value) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("ordernum", "=", id);
            // key must be an OrderBean column name, and value is written as a string into every
            // row whose ordernum equals id.
            db.update(OrderBean.class, whereBuilder, new KeyValue(key, value));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询全部数据
     */
    public static ArrayList<OrderBean> selectOrderAll() {
        // The result is never null: it is empty when there are no rows or when the query fails.
        ArrayList<OrderBean> list = new ArrayList<>();
        try {
            List<OrderBean> order = db.findAll(OrderBean.class);
            if (order != null) {
                list.addAll(order);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询指定  key = value 的数据
     */
    public static ArrayList<OrderBean> selectOrderByKeyValue(String key1, String value1, String key2, String value2) {
        ArrayList<OrderBean> list = new ArrayList<>();
        try {
            List<OrderBean> order = null;
            // With key2 empty, only key1 = value1 is applied; otherwise key1 = value1 AND key2 =
            // value2 must both hold.
            if (!TextUtils.isEmpty(key2)) {
                order = db.selector(OrderBean.class).where(key1, "=", value1).and(key2, "=", value2).findAll();
            } else {
                order = db.selector(OrderBean.class).where(key1, "=", value1).findAll();
            }

            if (order == null || order.size() == 0) {
                return list;
            }

            list.addAll(order);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

}
