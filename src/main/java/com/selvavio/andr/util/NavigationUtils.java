/*
 * Opens driving directions to a point in one of three map apps, or sends the user to the app-store
 * page when that app is missing. Each jump method first checks installation with isAPKInstall,
 * then builds the app's URI scheme and starts it as an implicit intent. Coordinates are taken as
 * BD-09: the Baidu link uses them directly, while the other two convert them first with
 * bd09_To_Gcj02.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class NavigationUtils {
    /**
     * These ids are matched against launcher activities, and the store fallbacks repeat them as
     * literals, so a change is needed in both places.
     */
    public static String PACKAGE_BAI_DU = "com.baidu.BaiduMap";            // 百度地图
    private static String PACKAGE_GAO_DE = "com.autonavi.minimap";          // 高德地图
    private static String PACKAGE_TEN_XUN = "com.tencent.map";              // 腾讯地图

    public static void jumpToBaidu(Context mCtx, double lat, double lng) {
        if (isAPKInstall(mCtx, PACKAGE_BAI_DU)) {
            // lat and lng are concatenated with Java's default double formatting, so 39.9 becomes
            // "39.9", but values below 0.001 turn into exponent form such as "1.0E-4".
            Uri mUri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                    + "|name:摄像头位置&mode=driving");
            Intent mIntent = new Intent();
            mIntent.setData(mUri);
            mCtx.startActivity(mIntent);
        } else {
            ToastUtils.showToast(mCtx, "您还没有安装百度地图，正在跳转到应用商店");
            Uri mUri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            // If no app handles the market: scheme, startActivity throws ActivityNotFoundException
            // here.
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, mUri));
        }
    }

    public static void jumpToGaoDe(Context mCtx, double lat, double lng) {
        if (isAPKInstall(mCtx, PACKAGE_GAO_DE)) {
            // Arguments go in as (lng, lat), the reverse of this method's own parameter order.
            Gps gps = bd09_To_Gcj02(lng, lat);
            Uri mUri = Uri.parse("androidamap://navi?sourceApplication=my&lat=" + gps.lat + "&lon="
                    + gps.lon + "&dev=0");
            Intent mIntent = new Intent();
            mIntent.setData(mUri);
            mCtx.startActivity(mIntent);
        } else {
            ToastUtils.showToast(mCtx, "您还没有安装高德地图，正在跳转到应用商店");
            Uri mUri = Uri.parse("market://details?id=com.autonavi.minimap");
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, mUri));
        }
    }

    public static void jumpToTengXun(Context mCtx, double lat, double lng) {
        if (isAPKInstall(mCtx, PACKAGE_TEN_XUN)) {
            Gps gps = bd09_To_Gcj02(lng, lat);
            Uri mUri = Uri.parse("qqmap://map/routeplan?type=drive&to=摄像头位置&tocoord=" + gps.lat + "," + gps.lon + "&referer=YOUR_QQMAP_KEY");
            Intent mIntent = new Intent();
            mIntent.setData(mUri);
            mCtx.startActivity(mIntent);
        } else {
            ToastUtils.showToast(mCtx, "您还没有安装腾讯地图，正在跳转到应用商店");
            Uri mUri = Uri.parse("market://details?id=com.tencent.map");
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, mUri));
        }
    }

    // 判断是否安装目标应用
    public static boolean isAPKInstall(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Only packages that have a launcher activity are found, so an installed app without one
        // counts as missing.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo resolveInfo = list.get(i);
                if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                    MyLog.i("TAG", "找到包名" + packageName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将bd09坐标系转换为Gcj02坐标系
     */
    public static Gps bd09_To_Gcj02(double lng, double lat) {
        // Removes a fixed offset, converts to polar form with small sinusoidal corrections on
        // radius and angle, then converts back. At lng 0.0065 and lat 0.006, x = y = 0, so z = 0
        // and the result is (0, 0).
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double lng_ = z * Math.cos(theta);
        double lat_ = z * Math.sin(theta);
        MyLog.e("TAG", "here is gps==>lat=" +lat_+"  lng="+lng_);
        // Gps is built as (lng, lat), matching this method's parameter order.
        return new Gps(lng_, lat_);
    }


}
