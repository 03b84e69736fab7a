/*
 * Supplies a token for requests. It reuses the one stored through SpUtils while that token is
 * younger than TOKEN_EXPIRE_MINUTES, and otherwise fetches a new one over HTTP. A single instance
 * holds the state: isRefreshing blocks a second request, and mCallback collects every caller that
 * arrives during a refresh so each is answered when the response comes. The HTTP callbacks store
 * the new token, its fetch time and the login flag before notifying callers, and reset
 * isRefreshing on every outcome.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Token管理类：获取token、自动刷新过期token
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    private static final String KEY_TOKEN = "X_TOKEN";
    private static final String KEY_TOKEN_TIME = "X_TOKEN_TIME";
    public static final String KEY_LOGIN = "X_LOGIN";
    // Token过期时间（分钟）
    private static final long TOKEN_EXPIRE_MINUTES = 10*60;

    private Context mContext;
    // 单例实例
    private volatile static TokenManager instance;
    // 刷新状态标记（防重复刷新）
    private boolean isRefreshing = false;
    // 等待token结果的回调（刷新期间到达的回调会合并在一起）
    private  TokenCallback mCallback;

    // 单例私有构造（传入应用上下文，避免内存泄漏）
    private TokenManager(Context context) {
        // Only the application context is kept, so whichever Context the first caller passes, the
        // singleton holds no Activity.
        this.mContext = context.getApplicationContext();
    }

    // 双重校验锁实例化（线程安全）
    public static TokenManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取有效Token（核心方法）
     * @param callback 获取结果回调
     */
    public void getToken(final TokenCallback callback) {
        // While a refresh is in flight every callback is kept and each receives the result.
        if (isRefreshing) {
            // 当前正在刷新，合并回调等待刷新结果
            final TokenCallback previous = mCallback;
            // Each waiting caller wraps the one before it, so results reach callers in arrival
            // order: earlier ones first, then this one.
            mCallback = new TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    if (previous != null) previous.onSuccess(token);
                    if (callback != null) callback.onSuccess(token);
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (previous != null) previous.onFailure(errorMsg);
                    if (callback != null) callback.onFailure(errorMsg);
                }
            };
            return;
        }
        // This replaces any waiter left from an earlier, finished refresh, so only this caller is
        // notified by a refresh that may start below.
        mCallback = callback;

        // 1. 检查本地Token是否有效
        String token = SpUtils.getString(mContext, KEY_TOKEN);
        long tokenTime = SpUtils.getLong(mContext, KEY_TOKEN_TIME, 0);

        // A valid cached token answers this caller at once without setting isRefreshing; otherwise
        // the answer arrives later through mCallback.
        if (!TextUtils.isEmpty(token) && isTokenValid(tokenTime)) {
            // Token有效，直接回调
            callback.onSuccess(token);
        } else {
            // Token无效或过期，发起刷新
            refreshToken();
        }
    }

    /**
     * 校验Token是否有效
     * @param tokenTime 保存的Token时间戳（毫秒）
     * @return true-有效，false-过期
     */
    private boolean isTokenValid(long tokenTime) {
        // 0 is what clearToken stores, so a cleared token always leads to a refresh.
        if (tokenTime == 0) return false;
        long nowTime = new Date().getTime();
        // Integer division drops partial minutes: a token saved 599 minutes 50 seconds ago gives
        // 599 and is still valid, while one saved 600 minutes ago is not.
        long diffMinutes = (nowTime - tokenTime) / (60 * 1000);
        return diffMinutes < TOKEN_EXPIRE_MINUTES;
    }

    /**
     * 刷新Token
     */
    private void refreshToken() {
        if (isRefreshing) return;
        isRefreshing = true;
        Log.d(TAG, "开始刷新token...");

        String tokenUrl = "https://gw.api-service.example/upms/sso/getToken";

        // Results go to mCallback as it is when the response arrives, which includes every
        // callback that joined while this refresh was pending.
        x.http().get(Tool.getParams("", mContext, tokenUrl), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "token接口返回");
                try {
                    JSONObject tokenObj = new JSONObject(result);
                    int statusCode = tokenObj.getInt("statusCode");

                    if (statusCode == 1) {
                        // Token刷新成功
                        String dataPoints = tokenObj.getString("dataPoints");
                        // dataPoints arrives as a JSON string rather than an object, so it is
                        // parsed a second time to reach token and loginState.
                        JSONObject points = new JSONObject(dataPoints);
                        String newToken = points.getString("token");
                        boolean loginState = points.getBoolean("loginState");
                        
                        // 保存Token和时间
                        SpUtils.setString(mContext, KEY_TOKEN, newToken);
                        // isTokenValid measures the token's age from this stored time.
                        SpUtils.setLong(mContext, KEY_TOKEN_TIME, new Date().getTime());
                        SpUtils.setBool(mContext, KEY_LOGIN, loginState);

                        Log.d(TAG, "token刷新成功");
                        // 回调成功
                       if (mCallback != null) {
                           mCallback.onSuccess(newToken);
                       }
                    } else {
                        // Token刷新失败
                        String msg = tokenObj.getString("statusMessage");
                        Log.e(TAG, "token刷新失败: " + msg);
                        if (mCallback != null) {
                            mCallback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.onFailure("token解析失败");
                    }
                }
                // Runs after the success branch, the failure branch or a parse error, so the next
                // getToken can start a new refresh.
                isRefreshing = false;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (mCallback != null) {
                    mCallback.onFailure(ex.getMessage());
                }
                isRefreshing = false;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (mCallback != null) {
                    mCallback.onFailure("请求取消");
                }
                isRefreshing = false;
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 手动清除Token
     */
    public void clearToken() {
        // An empty token and a time of 0 each force a refresh on the next getToken; KEY_LOGIN
        // keeps its value.
        SpUtils.setString(mContext, KEY_TOKEN, "");
        SpUtils.setLong(mContext, KEY_TOKEN_TIME, 0);
    }

    /**
     * Token获取回调接口
     */
    public interface TokenCallback {
        /**
         * Receives the token either from storage or from a completed refresh. onFailure receives
         * the server's statusMessage, an exception message, or fixed text for a parse error or a
         * cancellation.
         */
        void onSuccess(String token);
        void onFailure(String errorMsg);
    }
}
