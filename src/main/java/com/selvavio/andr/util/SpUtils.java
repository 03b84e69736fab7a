/*
 * Reads and writes typed values in one private SharedPreferences file named by NAME, and each call
 * opens it through the given context. Setters write synchronously with commit, and getters fall
 * back to a fixed default when the key is absent.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SpUtils {
    /**
     * Every key shares this one file, so the same key used with two types overwrites the first
     * value. Reading it afterwards with the other getter throws ClassCastException.
     */
    private static final String NAME = "selvavio";

    // 存储
    public static void setString(Context ctx, String keyStr, String valueStr) {
        // Logs only the key, at error level, and never the value.
        Log.e("TAG", "SpUtils setString" + " key=" + keyStr);
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // commit blocks the calling thread until the write reaches disk, and its boolean result is
        // not checked.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储数据
        editor.putString(keyStr, valueStr);
        // 提交
        editor.commit();
    }

    // 获取
    public static String getString(Context ctx, String keyStr) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns "" for a missing key, so an absent key and a stored empty string look the same.
        return sharedPreferences.getString(keyStr, "");
    }

    // 存储
    public static void setInt(Context ctx, String keyStr, int value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储数据
        editor.putInt(keyStr, value);
        // 提交
        editor.commit();
    }

    // 获取
    public static int getInt(Context ctx, String keyStr) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Gives 0 for a missing key, which callers cannot tell apart from a stored 0.
        return sharedPreferences.getInt(keyStr, 0);
    }

    // 存储
    public static void setFloat(Context ctx, String keyStr, Float value) {
        // value is a boxed Float, so passing null throws NullPointerException when it is unboxed
        // for putFloat.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储数据
        editor.putFloat(keyStr, value);
        // 提交
        editor.commit();
    }

    // 获取
    public static Float getFloat(Context ctx, String keyStr) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A missing key returns the 0f default, boxed.
        return sharedPreferences.getFloat(keyStr, 0);
    }

    // 存储
    public static void setLong(Context ctx, String keyStr, long value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储数据
        editor.putLong(keyStr, value);
        // 提交
        editor.commit();
    }

    // 获取
    public static long getLong(Context ctx, String keyStr) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(keyStr, 0);
    }

    public static long getLong(Context ctx, String keyStr, long defaultVal) {
        // Reads the same file as getLong above, but the caller picks the default, for example -1
        // to mark a key that was never set.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(keyStr, defaultVal);
    }

    // 存储
    public static void setBool(Context ctx, String keyStr, boolean value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 存储数据
        editor.putBoolean(keyStr, value);
        // 提交
        editor.commit();
    }

    // 获取
    public static boolean getBool(Context ctx, String keyStr) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns false for a missing key.
        return sharedPreferences.getBoolean(keyStr, false);
    }
}
