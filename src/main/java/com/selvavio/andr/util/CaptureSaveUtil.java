/*
 * Saves a View snapshot, a Drawable or a Bitmap as a JPEG under Pictures/<dir> and reports the
 * result with a toast. Each public entry point first turns its input into a Bitmap. On Android Q
 * and later it writes through MediaStore; on older versions it writes a file directly. The older
 * path needs WRITE_EXTERNAL_STORAGE. If that permission is missing, it asks for it with request
 * code 100 and returns without saving, so the caller has to call again once the permission is
 * granted.
 */
package com.selvavio.andr.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaptureSaveUtil {

    /**
     * 保存指定View的内容为图片
     * @param context 上下文
     * @param view 要截取的View
     * @param dir 文件存储的子文件夹名称
     */
    public static void saveView(Activity context, View view, String dir) {
        // 获取View的Bitmap
        Bitmap bitmap = captureLayout(view);
        // captureLayout returns null when the view produced no drawing cache, for example when it
        // has not been laid out yet.
        if (bitmap == null) {
            ToastUtils.showToast(context, "无法获取图片资源");
            return;
        }

        // 根据Android版本选择适合的保存方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToMediaStore(context, bitmap, dir);
        } else {
            // 检查存储权限
            if (!Tool.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Only the permission request happens here; nothing is written. The result arrives
                // in the Activity's onRequestPermissionsResult under code 100.
                Tool.requestPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
            saveImageToExternalStorage(context, bitmap, dir);
        }
    }

    /**
     * 保存Drawable为图片
     * @param context 上下文
     * @param drawable 要保存的Drawable
     * @param dir 文件存储的子文件夹名称
     */
    public static void saveDrawable(Activity context, Drawable drawable, String dir) {
        // 获取Drawable的Bitmap
        Bitmap bitmap = Tool.drawableToBitmap(drawable);
        // A null Bitmap from the conversion is treated the same as a failed view capture.
        if (bitmap == null) {
            ToastUtils.showToast(context, "无法获取图片资源");
            return;
        }

        // 根据Android版本选择适合的保存方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToMediaStore(context, bitmap, dir);
        } else {
            // 检查存储权限
            if (!Tool.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Tool.requestPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
            saveImageToExternalStorage(context, bitmap, dir);
        }
    }

    /**
     * 保存Bitmap为图片
     * @param context 上下文
     * @param bitmap 要保存的Bitmap
     * @param dir 文件存储的子文件夹名称
     */
    public static void saveBitmap(Activity context, Bitmap bitmap, String dir) {
        // The Bitmap is used as given; nothing here copies or recycles it.
        if (bitmap == null) {
            ToastUtils.showToast(context, "无法获取图片资源");
            return;
        }

        // 根据Android版本选择适合的保存方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImageToMediaStore(context, bitmap, dir);
        } else {
            // 检查存储权限
            if (!Tool.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Tool.requestPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return;
            }
            saveImageToExternalStorage(context, bitmap, dir);
        }
    }


    /**
     * 使用MediaStore API保存图片（适用于Android 10及以上版本）
     * @param context 上下文
     * @param bitmap 要保存的Bitmap
     * @param dir 文件存储的子文件夹名称
     */
    private static void saveImageToMediaStore(Activity context, Bitmap bitmap, String dir) {
        // 生成图片名称
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // File names take the form <dir>_<yyyyMMdd>_<HHmmss>.jpg. Two saves with the same dir in
        // the same second produce the same name.
        String timeStamp = sdf.format(new Date());
        String fileName = dir + "_" + timeStamp+ ".jpg";

        // 设置媒体存储的值
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); // 显示名称
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg"); // MIME类型
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so the same clock
        // reading is scaled differently for each column.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000); // 添加时间（秒）
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis()); // 拍摄时间（毫秒）
        // RELATIVE_PATH puts the image in a dir subfolder of the shared Pictures directory without
        // needing any storage permission.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dir); // 存储路径
        // While IS_PENDING is 1, other apps do not see the entry. It becomes visible only once the
        // flag is cleared after a successful write.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1); // 标记为挂起状态

        // 获取ContentResolver并插入数据
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // A null URI means the MediaStore row was never created, so there is nothing to delete.
        if (imageUri == null) {
            ToastUtils.showToast(context, "保存图片失败");
            return;
        }

        // 将Bitmap写入文件
        try (OutputStream os = resolver.openOutputStream(imageUri)) {
            // Every failure after the insert deletes the row, so a pending, empty entry does not
            // stay in the gallery.
            if (os == null) {
                ToastUtils.showToast(context, "保存图片失败");
                resolver.delete(imageUri, null, null);
                return;
            }

            // The image is JPEG-encoded at quality 90 straight into the MediaStore stream.
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            if (!success) {
                ToastUtils.showToast(context, "保存图片失败");
                resolver.delete(imageUri, null, null);
                return;
            }

            // 更新媒体存储，标记文件为已完成
            @SuppressLint("InlinedApi") ContentValues updateValues = new ContentValues();
            updateValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Clearing IS_PENDING publishes the finished image to other apps and the gallery.
            resolver.update(imageUri, updateValues, null, null);

            // 显示成功Toast
            ToastUtils.showToast(context, "图片已保存到系统相册");
            // 通知媒体扫描器更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "保存图片失败");
            // 删除挂起的条目
            resolver.delete(imageUri, null, null);
        }
    }

    /**
     * 使用传统文件存储API保存图片（适用于Android 10以下版本）
     * @param context 上下文
     * @param bitmap 要保存的Bitmap
     * @param dir 文件存储的子文件夹名称
     */
    private static void saveImageToExternalStorage(Activity context, Bitmap bitmap, String dir) {
        // 生成图片名称
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String timeStamp = sdf.format(new Date());
        String fileName = dir +"_"+ timeStamp + ".jpg";

        // 获取外部存储目录
        File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The subfolder sits under the shared public Pictures directory, which is why
        // WRITE_EXTERNAL_STORAGE is checked before this runs.
        File appDir = new File(picturesDir, dir);

        // 创建应用专属目录
        if (!appDir.exists()) {
            // mkdirs returns false if the folder could not be created. In that case nothing is
            // written and only an error toast is shown.
            boolean dirCreated = appDir.mkdirs();
            if (!dirCreated) {
                ToastUtils.showToast(context,"创建目录失败");
                return;
            }
        }

        // 创建图片文件
        File imageFile = new File(appDir, fileName);
        // FileOutputStream overwrites any existing file with the same name, such as a second save
        // within the same second.
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            // 将Bitmap写入文件
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                ToastUtils.showToast(context, "保存图片失败");
                // A failed compress can leave a partial file, so it is deleted before returning.
                imageFile.delete();
                return;
            }
            fos.flush();
            // 显示成功Toast
            ToastUtils.showToast(context, "图片已保存到系统相册");
            // 通知媒体扫描器更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(context, "保存图片失败");
        }
    }

    /**
     * 将View转换为Bitmap
     * @param view 要转换的View
     * @return 转换后的Bitmap，无法获取绘图缓存时返回null
     */
    public static Bitmap captureLayout(View view) {
        // 启用View的绘图缓存
        view.setDrawingCacheEnabled(true);
        // 构建绘图缓存
        view.buildDrawingCache();

        // 获取缓存的Bitmap
        Bitmap cache = view.getDrawingCache();
        // The drawing cache is freed when the cache is disabled below, so it is copied first.
        // Returning the cache itself would hand back a Bitmap that is no longer valid.
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);

        // 禁用绘图缓存
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }
}
