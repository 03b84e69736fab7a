/*
 * Shows a blocking screen while the device is offline and closes itself once a usable connection
 * returns. initView registers a connectivity broadcast receiver and onDestroy unregisters it.
 * Because the back key is swallowed, only the receiver's call to finish closes the screen.
 */
package com.selvavio.andr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selvavio.andr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_no_network)
public class NoNetWorkActivity extends BaseActivity {

    /**
     * Created and registered in initView and unregistered in onDestroy; the same instance is
     * needed for unregistering to succeed.
     */
    private MyReiceiver reiceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        reiceiver = new MyReiceiver();
        this.registerReceiver(reiceiver, filter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(reiceiver);
        super.onDestroy();
    }

    /**
     * Returning true for the back key consumes it, so the user cannot leave this screen; every
     * other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不写这个方法，按下返回键会自动销毁activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyReiceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // Finishes only when the network is connected, available, and is Wi-Fi or
                    // mobile. A null info extra or any other network type leaves the screen open.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI
                                || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            //网络恢复，关闭此界面
                            finish();
                        }
                    }
                }
            }


        }
    }
}
