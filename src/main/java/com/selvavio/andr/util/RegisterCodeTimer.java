package com.selvavio.andr.util;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * Countdown for the SMS code button. Each tick posts IN_RUNNING (1001) with the remaining-seconds
 * label in obj; the end posts END_RUNNING with the label that invites a new request.
 */
public class RegisterCodeTimer extends CountDownTimer {

    public static final int IN_RUNNING = 1001;
    public static final int END_RUNNING = 1002;

    private final Handler mHandler;

    public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.mHandler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mHandler != null) {
            // Rounded up, so the first tick of a 60 s timer reads 60.
            long seconds = (millisUntilFinished + 999) / 1000;
            mHandler.obtainMessage(IN_RUNNING, seconds + "秒后重新获取").sendToTarget();
        }
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.obtainMessage(END_RUNNING, "重新获取验证码").sendToTarget();
        }
    }
}
