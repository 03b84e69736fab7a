/*
 * Picks the root addresses for the SDK's requests, signs request parameters, and keeps the domain
 * roots and a licence current, sharing them through static fields and one static lock. a(), c()
 * and d() build URLs from the roots in f, g, h and i, or from built-in defaults while those are
 * empty. e() reads the stored roots and their deadline, then, when no deadline exists or it has
 * passed, requests new roots and saves each non-empty one. a(callback) reuses a stored licence
 * younger than fifteen days, otherwise posts signed device parameters for a new one, and reports
 * completion through the callback.
 */
package com.qweather.sdk.b;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qweather.sdk.bean.base.Domain;
import com.qweather.sdk.bean.base.Licence;
import com.qweather.sdk.view.HeConfig;
import com.qweather.sdk.view.HeContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class c {

    //License保存到本地的Key
    private final String d_3 = "he_l";
    //Licence保存到本地的时间戳的Key
    private final String e_3 = "he_t";
    /**
     * Licence string shared by every instance; read from the value stored under d_3 while empty,
     * and replaced after an accepted authorize response.
     */
    private static String b;
    /**
     * Millisecond time paired with b; a(callback) reuses b for fifteen days after it.
     */
    private static long c_3;
    //api根域
    private static String f;
    //开发api根域
    private static String g;
    //地理api根域
    private static String h;
    //数据api根域
    private static String i;
    //domain的过期时间
    private static Long j;
    /**
     * Taken with tryLock by e() and a(callback), so a caller that finds it held skips the work
     * instead of waiting; because it is reentrant, a(callback) can call e() while already holding
     * it.
     */
    private static final ReentrantLock k = new ReentrantLock();

    /**
     * When com.qweather.sdk.a.a.a is true the dev root g is used, but whether stored roots or
     * built-in defaults apply is decided by f alone.
     */
    protected String a() {
        if (!TextUtils.isEmpty(c.f)) {
            return com.qweather.sdk.a.a.a ? c.g + "/v7/sdk/" : c.f + "/v7/sdk/";
        }
        return com.qweather.sdk.a.a.a ? "https://devapi-413-aa3b3.qweather.net/v7/sdk/" : "https://api-413-aa3b3.qweather.net/v7/sdk/";
    }
    protected String b() {
        return com.qweather.sdk.a.a.a ? "https://domain-publish-devapi.qweather.net/v7/sdk/domain" : "https://domain-publish-api.qweather.net/v7/sdk/domain";
    }

    /**
     * c() and d() fall back to built-in roots until e() has filled h or i.
     */
    protected String c() {
        if (!TextUtils.isEmpty(c.h)) {
            return c.h + "/v2/sdk/";
        }
        return "https://geoapi-413-aa3b3.qweather.net/v2/sdk/";
    }

    protected String d() {
        if (!TextUtils.isEmpty(c.i)) {
            return c.i + "/v7/sdk/";
        }
        return "https://datasetapi-413-aa3b3.qweather.net/v7/sdk/";
    }

    protected Context a_4;

    /**
     * HeContext.context is set only while it is null, and to the application context, so later
     * instances do not replace it.
     */
    public c(Context context) {
        this.a_4 = context;
        if (null == HeContext.context) {
            HeContext.context = context.getApplicationContext();
        }
    }
    //去除空值参数，加入publicid和时间戳后签名
    void a(Map<String, String> Params) {
        // Without an app key or public id the map is left unchanged and unsigned.
        if (null == Params || TextUtils.isEmpty(HeConfig.getAppKey()) || TextUtils.isEmpty(HeConfig.getPublicId())) {
            return;
        }

        // Empty-valued keys are collected first and removed afterwards, because removing entries
        // while iterating the entry set would throw ConcurrentModificationException.
        List<String> nullParams = new ArrayList<>();
        for (Map.Entry<String, String> e : Params.entrySet()) {
            if (TextUtils.isEmpty(e.getValue())) {
                nullParams.add(e.getKey());
            }
        }

        for (String s : nullParams) {
            Params.remove(s);
        }

        Params.put("publicid", HeConfig.getPublicId());
        // Seconds, not milliseconds: 12345678 ms gives "12345".
        Params.put("t", System.currentTimeMillis() / 1000 + "");
        Params.remove("key");
        // publicid and t are already in the map when com.qweather.sdk.c.e.a receives it with the
        // app key, and sign is added only afterwards, so sign is not part of that input.
        String sign = com.qweather.sdk.c.e.a(Params, HeConfig.getAppKey());
        Params.put("sign", sign);
    }

    void e() {
        try {
            if (k.tryLock()) {

                // Stored roots and deadline are read while j is still null; after that the static
                // fields are used.
                if (c.j == null) {
                    c.j = com.qweather.sdk.c.d.b(this.a_4, "DEADLINE");
                    c.f = com.qweather.sdk.c.d.a(this.a_4, "DOMAIN_API");
                    c.g = com.qweather.sdk.c.d.a(this.a_4, "DOMAIN_DEV_API");
                    c.h = com.qweather.sdk.c.d.a(this.a_4, "DOMAIN_GEO_API");
                    c.i = com.qweather.sdk.c.d.a(this.a_4, "DOMAIN_DATASET_API");
                }
                if (null == c.j || c.j < System.currentTimeMillis()) {
                    Map<String, String> Params = new HashMap<>();
                    Params.put("gzip", "y");
                    a(Params);
                    com.qweather.sdk.c.c.a().a(b(), Params, new i() {
                        @Override
                        public void a(Throwable e) {
                            // A failed fetch pushes the next attempt 300000 ms (five minutes) out,
                            // in memory only, so repeated calls do not re-request at once.
                            c.j = System.currentTimeMillis() + 5 * 60 * 1000L;
                        }
                        @Override
                        public void a(String rsp) {
                            try {
                                Domain domain = new Gson().fromJson(rsp, Domain.class);
                                // Gson returns null for an empty body; an empty Domain fails every
                                // check below, so the current roots stay and each root is replaced
                                // only when the response supplies it.
                                if (null == domain) {
                                    domain = new Domain();
                                }
                                if (!TextUtils.isEmpty(domain.getDomainApi())) {
                                    c.f = domain.getDomainApi();
                                    com.qweather.sdk.c.d.a(c.this.a_4, "DOMAIN_API", domain.getDomainApi());
                                }
                                if (!TextUtils.isEmpty(domain.getDomainDevApi())) {
                                    c.g = domain.getDomainDevApi();
                                    com.qweather.sdk.c.d.a(c.this.a_4, "DOMAIN_DEV_API", domain.getDomainDevApi());
                                }
                                if (!TextUtils.isEmpty(domain.getDomainGeoApi())) {
                                    c.h = domain.getDomainGeoApi();
                                    com.qweather.sdk.c.d.a(c.this.a_4, "DOMAIN_GEO_API", domain.getDomainGeoApi());
                                }
                                if (!TextUtils.isEmpty(domain.getDomainDatasetApi())) {
                                    c.i = domain.getDomainDatasetApi();
                                    com.qweather.sdk.c.d.a(c.this.a_4, "DOMAIN_DATASET_API", domain.getDomainDatasetApi());
                                }
                                // Timeout is in seconds: 3600 sets j to now plus 3600000 ms and
                                // stores it under DEADLINE; a missing or non-positive timeout
                                // leaves j unchanged.
                                if (null != domain.getDomainTimeout() && domain.getDomainTimeout() > 0) {
                                    c.j = System.currentTimeMillis() + domain.getDomainTimeout() * 1000;
                                    com.qweather.sdk.c.d.a(c.this.a_4, "DEADLINE", c.j);
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    });
                }
            }
        }finally {
            // 仅在本线程持有锁时释放
            if (k.isHeldByCurrentThread()) {
                // Guarded because tryLock may have failed; when e() runs inside a(callback) this
                // releases only the inner hold, and a(callback) releases the outer one.
                k.unlock();
            }
        }
    }

    void a(a callback) {
        try {
            // If another thread holds k, the callback runs at once without checking or renewing
            // the licence.
            if (k.tryLock()) {
                if (TextUtils.isEmpty(c.b)) {
                    c.b = com.qweather.sdk.c.d.a(this.a_4, d_3);
                    c.c_3 = com.qweather.sdk.c.d.b(this.a_4, e_3);
                }
                // Reuse window is 1296000000 ms (15 days): a licence timed 10 days ago is reused,
                // one timed 16 days ago leads to a new authorize request.
                if (!TextUtils.isEmpty(c.b) && (System.currentTimeMillis() - c.c_3) <= 15 * 24 * 60 * 60 * 1000L) {
                    e();
                    callback.a();
                } else {
                    String deviceId = com.qweather.sdk.c.a.a(this.a_4);
                    String androidPrefix = com.qweather.sdk.c.a.a();
                    String androidSuffix = com.qweather.sdk.c.a.b(this.a_4);
                    // With no device id, one is built by joining the two other identifiers, prefix
                    // first.
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = androidPrefix + androidSuffix;
                    }
                    String other = com.qweather.sdk.c.a.c(this.a_4);
                    Map<String, String> Params = new HashMap<>();
                    Params.put("deviceId", deviceId);
                    // These three fields are sent as fixed values, not read from the device.
                    Params.put("androidId", "android");
                    Params.put("sim", "-");
                    Params.put("wifiMac", "-");
                    Params.put("other", other);
                    a(Params);
                    e();
                    com.qweather.sdk.c.c.a().b("https://auth-413-aa3b3.qweather.net/sdk/authorize", Params, new i() {
                        @Override
                        public void a(Throwable e) {
                            if (null != callback) {
                                callback.a();
                            }
                        }

                        @Override
                        public void a(String rsp) {
                            try {
                                Licence licence = new Gson().fromJson(rsp, Licence.class);
                                if (null == licence) {
                                    licence = new Licence();
                                }
                                if ("ok".equals(licence.getStatus())) {
                                    // Time text is read with pattern yyyyMMddHHmmss in the
                                    // device's default time zone; a missing or malformed time
                                    // throws, the catch swallows it and nothing is saved.
                                    Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(licence.getTime());
                                    if (!TextUtils.isEmpty(licence.getLicence())) {
                                        com.qweather.sdk.c.d.a(c.this.a_4, c.this.d_3, licence.getLicence());
                                        com.qweather.sdk.c.d.a(c.this.a_4, c.this.e_3, date.getTime());
                                        c.b = licence.getLicence();
                                        c.c_3 = date.getTime();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // The callback runs after parsing whether or not the licence was
                            // accepted.
                            if (null != callback) {
                                callback.a();
                            }
                        }
                    });
                }

            } else {
                callback.a();
            }
        }finally{
            // 仅在本线程持有锁时释放
            if (k.isHeldByCurrentThread()) {
                k.unlock();
            }
        }
    }

    /**
     * Completion callback with no arguments, so callers learn only that the check finished, not
     * whether a licence was obtained.
     */
    interface a {
        void a();
    }

}
