/*
 * Rotates a list of notices through a single-line TextSwitcher, showing the next item every three
 * seconds with a slide-and-fade animation. startPlay schedules a Timer whose background task
 * advances position and posts the text change to the UI thread. The list is kept in playData so
 * that onAttachedToWindow can restart playback after onDetachedFromWindow has cancelled the timer.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selvavio.andr.bean.NoticeBean;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SwitchTextView extends TextSwitcher {
    /**
     * position is never reset, so a new startPlay or a reattach continues counting from the old
     * value modulo the new list size.
     */
    int position = 0;
    int len;
    private Timer timer;
    private List<NoticeBean> playData;
    public SwitchTextView(Context context) {
        super(context);
    }

    /**
     * Only this constructor installs the view factory and the animations.
     */
    public SwitchTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.parseColor("#444444"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                return textView;
            }
        });
        // Incoming text slides up from 50 pixels below while fading in, and outgoing text moves 50
        // pixels up while fading out; each takes 2 seconds, which leaves about 1 second of rest
        // before the next 3-second tick.
        TranslateAnimation in = new TranslateAnimation(0, 0, 50, 0);
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, -50);
        AlphaAnimation inAlpha = new AlphaAnimation(0, 1);
        AlphaAnimation outAlpha = new AlphaAnimation(1, 0);
        AnimationSet inSet = new AnimationSet(true);
        inSet.addAnimation(in);
        inSet.addAnimation(inAlpha);
        inSet.setDuration(2000);
        AnimationSet outSet = new AnimationSet(true);
        outSet.addAnimation(out);
        outSet.addAnimation(outAlpha);
        outSet.setDuration(2000);
        this.setInAnimation(inSet);
        this.setOutAnimation(outSet);
    }
    public void startPlay(final List<NoticeBean> data){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // playData is cleared first, so a null or empty list leaves nothing for onAttachedToWindow
        // to restart.
        playData = null;
        if(data == null || data.size() == 0)
        {
            this.setText("");
            return;
        }
        len = data.size();
        playData = data;
        this.setText("");
        // Each call replaces the previous Timer; it is cancelled when the view is detached.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The counter is bumped before posting, so with three items and a fresh counter
                // the ticks show index 1, then 2, then 0; index 0 appears only on the third tick
                // after the blank start.
                position++;
                SwitchTextView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        SwitchTextView.this.setText(data.get(position % data.size()).toString());
                    }
                });
            }
        }, 3000, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback resumes only when data was set and a detach has cancelled the timer.
        if (timer == null && playData != null) {
            startPlay(playData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
