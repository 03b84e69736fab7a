/*
 * Downloads an APK in the background from a URL passed to the service, shows its progress in a
 * notification and, once the file is saved, lets a tap on that notification open the package
 * installer. onStart reads the "downLoadUrl" extra and gets the NotificationManager, and
 * startDownloadApp then depends on both. startDownloadApp posts notification id 0, removes any
 * earlier copy of the target file and starts an xUtils GET that writes to it. Progress callbacks
 * keep rewriting notification id 0. The success or error callback sends one Message to
 * updateHandler, which swaps in an install or failure notice and stops the service.
 */
package com.selvavio.andr.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.selvavio.andr.R;
import com.selvavio.andr.SmartCommunityAplication;
import com.selvavio.andr.activity.MainActivity;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.util.MyLog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 该类用于下载和安装新版本(是一个异步后台下载更新)
 */
public class CheckVersionService extends Service {
    /**
     * Set in onCreate and used as the Context for the notification builder, the
     * NotificationManager lookup and the FileProvider authority.
     */
    SmartCommunityAplication app;
    private String TAG = "CheckVersionService";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String serviceVersion = null;
    // 做点击下载通知更新用的
    private PendingIntent updatePendingIntent = null;
    private Intent intent = null;

    // 文件对象
    private File updateFile = null;
    // 通知
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private NotificationCompat.Builder builder = null;
    private String downLoadURL = null;

    /**
     * UPDATA_CLIENT, GET_UNDATAINFO_ERROR and DOWN_ERROR are read by handler, while
     * DOWNLOAD_COMPLETE and DOWNLOAD_FAIL are read by updateHandler. They reuse the values 0 and
     * 1, so each code only has meaning for the Handler it is sent to.
     */
    protected static final int UPDATA_CLIENT = 0;
    protected static final int GET_UNDATAINFO_ERROR = 1;
    protected static final int DOWN_ERROR = 2;
    protected static final int DOWNLOAD_COMPLETE = 0;
    protected static final int DOWNLOAD_FAIL = 1;

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        app = SmartCommunityAplication.getInstance();
        context = this;
    }

    public void onStart(Intent intent, int startId) {
        // A null intent carries no URL, so the service stops at once instead of downloading. Each
        // start with an intent begins a new download that reuses notification id 0.
        if (intent == null) {
            stopSelf();
            return;
        }
        downLoadURL = intent.getStringExtra("downLoadUrl");
        updateNotificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        startDownloadApp();
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始下载apk
     */
    public void startDownloadApp() {
        // One Message is taken up front and captured by the callback. Either onError or onSuccess
        // sets its what and sends it, and updateHandler acts on it.
        final Message message = updateHandler.obtainMessage();
        updateNotification = new Notification();
        builder = new NotificationCompat.Builder(app);// 显示在顶部通知栏
        updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("0%").setContentIntent(updatePendingIntent)
                .setTicker("开始下载:" + "0%").setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher);
        // From Android O a notification must name an existing channel. The channel id is the
        // package name, and it is created before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), TAG, NotificationManager.IMPORTANCE_DEFAULT);
            updateNotificationManager.createNotificationChannel(channel);
        }
        builder.setChannelId(context.getPackageName());
        updateNotification = builder.build();
        // Id 0 is shared by every later update, so each new notify replaces this one rather than
        // adding another.
        updateNotificationManager.notify(0, updateNotification);
        // The file name is fixed. Because auto-resume is on, deleting an old copy makes the
        // download start from byte zero rather than continue from a leftover file.
        updateFile = new File(getExternalCacheDir() , "yiminhui.apk");
        if (updateFile.exists()) {
            updateFile.delete();
        }
        RequestParams requestParams = new RequestParams(Tool.serverUrl(downLoadURL));
        requestParams.setAutoResume(true);
        requestParams.setSaveFilePath(updateFile.getPath());

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
           
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onSuccess(File file) {
                Log.e("TAG", "download success++++++++");
                message.what = DOWNLOAD_COMPLETE;
                updateHandler.sendMessage(message);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // x.app() is the application context xUtils holds, so the toast does not depend on
                // the service's own context.
                Toast.makeText(x.app(),"开始下载请到通知栏查看下载进度",Toast.LENGTH_LONG).show();
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // A total of zero or less means the length is unknown. Returning early avoids
                // dividing by zero and leaves the last shown percentage in place.
                if (total <= 0) {
                    return;
                }
                // The percentage uses long arithmetic with the multiply done before the divide.
                // For example, current 512 and total 2048 give 51200 / 2048 = 25, which shows as
                // "25%".
                updateNotification = builder
                        .setContentIntent(updatePendingIntent)
                        .setContentTitle("正在下载")
                        .setContentText(
                                Integer.valueOf((current * 100L / total) + "") + "%")
                        .build();
                updateNotificationManager.notify(0,
                        updateNotification);
            }
        });
    }

    // 安装App
    private void installApp(File saveFile) {
        Uri packageUri = Uri.fromFile(saveFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packageUri, "application/vnd.android.package-archive");
        SmartCommunityAplication.getCurrentContext().startActivity(intent);

    }

    @Override
    public IBinder onBind(Intent bindIntent) {
        return null;
    }
    /**
     * 界面刷新Handler
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 300:
                stopSelf();
                break;
            case 303:
                startDownloadApp();
                break;
            case GET_UNDATAINFO_ERROR:
                Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                CheckVersionService.this.stopSelf();
                break;
            case DOWN_ERROR:
                Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                CheckVersionService.this.stopSelf();
                break;
            }
        };
    };
    /**
     * 更新Handler 监看下载情况
     */

    private Handler updateHandler = new Handler() {
        // Runs on the thread that created the service. It turns the download outcome into the
        // final notification and then stops the service, and the notification remains after the
        // service stops.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    Uri uri = Uri.fromFile(updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本判断
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", updateFile);
                        MyLog.e(TAG,
                                "here is apk url ===>" + uri);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // setFlags here replaces the read grant set a few lines above. The
                        // addFlags calls that follow restore the read grant and add a write grant
                        // alongside NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {   //7.0以下版本
                        intent.setDataAndType(Uri.fromFile(updateFile),"application/vnd.android.package-archive" );
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The notification's tap action becomes this install intent. Request code 0
                    // and FLAG_IMMUTABLE mean the intent cannot be changed after it is created.
                    updatePendingIntent = PendingIntent.getActivity(CheckVersionService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    // DEFAULT_ALL asks for the default sound, vibration and lights, so the user
                    // notices the download has finished.
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    updateNotification = builder.setContentIntent(updatePendingIntent).setContentTitle(getResources().getString(R.string.app_name)).setContentText("下载完成,点击安装。").build();
                    updateNotificationManager.notify(0, updateNotification);
                    updateNotification = null;
                    CheckVersionService.this.stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    // The tap action stays as the PendingIntent made in startDownloadApp, so
                    // tapping the failure notice opens MainActivity.
                    updateNotification = builder.setContentIntent(updatePendingIntent).setContentTitle(getResources().getString(R.string.app_name)).setContentText("下载失败。").build();
                    updateNotificationManager.notify(0, updateNotification);
                    CheckVersionService.this.stopSelf();
                    break;
                case 456:
                    installApp(updateFile);
                    break;

            }
        }

    };
}
