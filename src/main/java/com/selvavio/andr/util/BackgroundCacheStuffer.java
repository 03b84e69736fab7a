/*
 * Draws danmaku items as text on a semi-transparent, rounded gradient background and draws no text
 * stroke. measure adds 7dp of padding before the superclass sizes each item, so paintWidth and
 * paintHeight leave room for the background that drawBackground paints inside that box.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.selvavio.andr.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class BackgroundCacheStuffer extends SpannedCacheStuffer {
    /**
     * Both paints are kept and reused across draws. drawBackground sets their style, colour or
     * shader again on every call.
     */
    Paint strokePaint = new Paint();
    Paint fillPaint = new Paint();
    Context context;
    public BackgroundCacheStuffer(Context context){
        this.context = context;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // 文字四周加一层padding  
        danmaku.padding = dp2px(7);
        super.measure(danmaku, paint, fromWorkerThread);
    }

    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        // 不绘制描边
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        // 先画一层透明边框，再画渐变圆角底
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is transparent, so the rectangle drawn with it leaves no visible mark.
        strokePaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new RectF(left , top , left + danmaku.paintWidth , top + danmaku.paintHeight),
                strokePaint);
        fillPaint.setStyle(Paint.Style.FILL);
        // The gradient runs along the diagonal of the same inset box that the rounded rect fills:
        // 5px in from each side and 5dp in from the top and bottom. Colours outside that box are
        // clamped.
        fillPaint.setShader(new LinearGradient(left+5, top + dp2px(5), (left+danmaku.paintWidth-5), (top+danmaku.paintHeight - dp2px(5)), context.getColor(R.color.gray135),  context.getColor(R.color.gray134), Shader.TileMode.CLAMP));
        // An alpha of 140 out of 255 makes the fill about 55% opaque.
        fillPaint.setAlpha(140);
        fillPaint.setAntiAlias(true);
        // A corner radius of 100dp is larger than half the height of a normal item. Android clamps
        // the radius, so the short ends come out as full semicircles.
        canvas.drawRoundRect(new RectF(left+5, top + dp2px(5), left + danmaku.paintWidth-5, top + danmaku.paintHeight - dp2px(5)), dp2px(100.0f), dp2px(100.0f), fillPaint);
        canvas.save();
        canvas.restore();
    }

    // 根据屏幕密度将dp转换为px
    public int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7dp at density
        // 2.75 gives 19.25 + 0.5 = 19.75, which becomes 19.
        return (int) (dp * scale + 0.5f);
    }
}
