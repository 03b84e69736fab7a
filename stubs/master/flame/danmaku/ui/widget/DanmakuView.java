// Stand-in for DanmakuView (master.flame.danmaku.ui.widget, DanmakuFlameMaster), which no registry serves: a plain view that keeps the added items and draws their text moving across it.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Shows comment items over its area. prepare() takes the parser's items and the settings and
 * then calls Callback.prepared() on the main thread; start() starts the view's clock. Each item
 * appears at its own time: a scrolling item crosses from the right edge to the left in rows from
 * the top, a fixed item stands centred at the bottom; when its time is over it is dropped and
 * the settings' Proxy is told to release it. The settings' cache stuffer measures and draws each
 * item (background, outline, text); with the drawing cache on, an item is drawn once into a
 * bitmap that is then moved across.
 */
public class DanmakuView extends View {

    /** How long (ms) a scrolling item needs to cross at speed factor 1, and how long a fixed item stays. */
    private static final long DURATION = 4000;

    private static final class Entry {
        final BaseDanmaku item;
        boolean measured;
        boolean shown;
        int row = -1;
        Bitmap cache;

        Entry(BaseDanmaku item) {
            this.item = item;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private boolean drawingCache;
    private boolean started;
    private long startUptime;
    private boolean finishedReported = true;
    private int nextScrollRow;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With the cache on, each item is drawn once into a bitmap and the bitmap is moved. */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
        if (!enable) {
            synchronized (entries) {
                for (Entry entry : entries) {
                    dropCache(entry);
                }
            }
        }
    }

    public void setCallback(DrawHandler.Callback drawCallback) {
        callback = drawCallback;
    }

    /** Takes the settings and the parser's items; Callback.prepared() follows on the main thread. */
    public void prepare(final BaseDanmakuParser parser, DanmakuContext context) {
        config = context != null ? context : DanmakuContext.create();
        mainHandler.post(() -> {
            IDanmakus parsed = parser != null ? parser.getDanmakus() : null;
            if (parsed != null) {
                for (BaseDanmaku item : parsed.getItems()) {
                    addDanmaku(item);
                }
            }
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    /** Starts the clock; items whose time has come are drawn from now on. */
    public void start() {
        started = true;
        startUptime = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Play time in ms since start(), 0 before it. */
    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startUptime : 0;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (item == null) {
            return;
        }
        synchronized (entries) {
            dropExpired(getCurrentTime());
            if (config.isDuplicateMergingEnabled()) {
                for (Entry entry : entries) {
                    if (TextUtils.equals(entry.item.text, item.text)) {
                        return;
                    }
                }
            }
            entries.add(new Entry(item));
            finishedReported = false;
        }
        postInvalidate();
    }

    /** Stops the view and lets go of every item; the view shows nothing afterwards. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        started = false;
        synchronized (entries) {
            for (Entry entry : entries) {
                releaseEntry(entry);
            }
            entries.clear();
        }
        callback = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        long now = getCurrentTime();
        if (callback != null) {
            callback.updateTimer(timer);
        }
        List<Entry> current;
        synchronized (entries) {
            dropExpired(now);
            current = new ArrayList<>(entries);
        }
        BaseCacheStuffer stuffer = config.getCacheStuffer();
        for (Entry entry : current) {
            if (entry.item.getTime() > now) {
                continue;
            }
            if (!entry.measured) {
                BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
                if (proxy != null) {
                    proxy.prepareDrawing(entry.item, false);
                }
                applyPaint(entry.item);
                stuffer.measure(entry.item, textPaint, false);
                entry.measured = true;
            }
            if (entry.row < 0) {
                entry.row = pickRow(entry, current, now);
            }
            drawEntry(canvas, stuffer, entry, left(entry, now), top(entry));
            if (!entry.shown) {
                entry.shown = true;
                if (callback != null) {
                    callback.danmakuShown(entry.item);
                }
            }
        }
        if (!current.isEmpty()) {
            postInvalidateOnAnimation();
        } else if (!finishedReported) {
            finishedReported = true;
            if (callback != null) {
                callback.drawingFinished();
            }
        }
    }

    private long duration(BaseDanmaku item) {
        if (item.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
            return (long) (DURATION / Math.max(config.getScrollSpeedFactor(), 0.1f));
        }
        return DURATION;
    }

    /** Drops the items whose time is over. Called with entries locked. */
    private void dropExpired(long now) {
        if (!started) {
            return;
        }
        for (int n = entries.size() - 1; n >= 0; n--) {
            Entry entry = entries.get(n);
            if (now > entry.item.getTime() + duration(entry.item)) {
                entries.remove(n);
                releaseEntry(entry);
            }
        }
    }

    private void releaseEntry(Entry entry) {
        dropCache(entry);
        BaseCacheStuffer.Proxy proxy = config.getCacheStufferProxy();
        if (proxy != null) {
            proxy.releaseResource(entry.item);
        }
    }

    private void dropCache(Entry entry) {
        if (entry.cache != null) {
            entry.cache.recycle();
            entry.cache = null;
        }
    }

    private boolean isScrolling(Entry entry) {
        return entry.item.getType() == BaseDanmaku.TYPE_SCROLL_RL;
    }

    private float left(Entry entry, long now) {
        if (!isScrolling(entry)) {
            return (getWidth() - entry.item.paintWidth) / 2f;
        }
        float progress = (now - entry.item.getTime()) / (float) duration(entry.item);
        return getWidth() - progress * (getWidth() + entry.item.paintWidth);
    }

    private float top(Entry entry) {
        float rowHeight = entry.item.paintHeight;
        if (isScrolling(entry)) {
            return entry.row * rowHeight;
        }
        return getHeight() - (entry.row + 1) * rowHeight;
    }

    /**
     * A row for an item about to appear. Scrolling items count rows from the top, fixed ones from
     * the bottom. Where overlapping is prevented for the item's type, it takes the first row in
     * which no item of its type is still in the way; otherwise rows are used in turn.
     */
    private int pickRow(Entry entry, List<Entry> current, long now) {
        int rows = Math.max(1, (int) (getHeight() / Math.max(entry.item.paintHeight, 1f)));
        if (config.isPreventOverlapping(entry.item.getType())) {
            for (int row = 0; row < rows; row++) {
                boolean free = true;
                for (Entry other : current) {
                    if (other != entry && other.row == row && other.item.getType() == entry.item.getType()
                            && other.item.getTime() <= now && inTheWay(other, now)) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    return row;
                }
            }
        }
        if (isScrolling(entry)) {
            return nextScrollRow++ % rows;
        }
        return 0;
    }

    /** A scrolling item is in the way until it has fully come in from the right edge. */
    private boolean inTheWay(Entry other, long now) {
        if (!isScrolling(other)) {
            return true;
        }
        return left(other, now) + other.item.paintWidth > getWidth();
    }

    private void applyPaint(BaseDanmaku item) {
        float size = item.textSize > 0 ? item.textSize : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        textPaint.setTextSize(size);
        textPaint.setColor(item.textColor);
        if (config.getStyle() == DanmakuContext.STYLE_SHADOW) {
            textPaint.setShadowLayer(config.getStyleValue(), 0, 0, Color.BLACK);
        } else {
            textPaint.clearShadowLayer();
        }
        strokePaint.setTextSize(size);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(config.getStyleValue());
        strokePaint.setColor(Color.BLACK);
    }

    private void drawEntry(Canvas canvas, BaseCacheStuffer stuffer, Entry entry, float left, float top) {
        applyPaint(entry.item);
        Paint stroke = config.getStyle() == DanmakuContext.STYLE_STROKEN ? strokePaint : null;
        if (drawingCache) {
            if (entry.cache == null) {
                int width = (int) Math.ceil(entry.item.paintWidth);
                int height = (int) Math.ceil(entry.item.paintHeight);
                if (width <= 0 || height <= 0) {
                    return;
                }
                entry.cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                stuffer.drawDanmaku(entry.item, new Canvas(entry.cache), 0, 0, textPaint, stroke);
            }
            canvas.drawBitmap(entry.cache, left, top, null);
        } else {
            int saved = canvas.save();
            stuffer.drawDanmaku(entry.item, canvas, left, top, textPaint, stroke);
            canvas.restoreToCount(saved);
        }
    }
}
