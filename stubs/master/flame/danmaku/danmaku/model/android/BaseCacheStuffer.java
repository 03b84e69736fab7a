// Stand-in for BaseCacheStuffer (master.flame.danmaku.danmaku.model.android, DanmakuFlameMaster), which no registry serves: measures an item and draws its background, outline and text.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Measures and draws one item. A DanmakuView sets the paint's text size and colour from the item,
 * calls measure once, then drawDanmaku for every frame (or once into the item's cached bitmap).
 */
public abstract class BaseCacheStuffer {

    /** Told when an item is about to be measured and when its drawing resources are let go. */
    public abstract static class Proxy {

        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    /** Sets danmaku.paintWidth and danmaku.paintHeight for the item's text, padding included. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /** Draws behind the item, whose top-left corner is at (left, top). */
    public abstract void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top);

    /** Draws the outline of one line of text starting at left, with its baseline at top. */
    public abstract void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint);

    /** Draws one line of text starting at left, with its baseline at top. */
    public abstract void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint);

    /**
     * Draws the whole item with its top-left corner at (left, top): the background, then for each
     * line its outline (when strokePaint is given) and its text.
     */
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint textPaint, Paint strokePaint) {
        drawBackground(danmaku, canvas, left, top);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float lineTop = top + danmaku.padding;
        float x = left + danmaku.padding;
        for (String line : lines(danmaku)) {
            float baseline = lineTop - metrics.ascent;
            if (strokePaint != null) {
                drawStroke(danmaku, line, canvas, x, baseline, strokePaint);
            }
            drawText(danmaku, line, canvas, x, baseline, textPaint);
            lineTop += lineHeight;
        }
    }

    /** The item's text split into lines; an item without text has one empty line. */
    protected static String[] lines(BaseDanmaku danmaku) {
        return danmaku.text == null ? new String[]{""} : danmaku.text.toString().split("\n", -1);
    }
}
