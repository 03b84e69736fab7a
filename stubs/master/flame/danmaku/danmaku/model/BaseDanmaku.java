// Stand-in for BaseDanmaku (master.flame.danmaku.danmaku.model, DanmakuFlameMaster), which no registry serves: one on-screen comment item, its text, look and start time.
package master.flame.danmaku.danmaku.model;

/**
 * One item shown by a DanmakuView. The caller fills text, textSize, textColor and the start time;
 * the cache stuffer fills padding and the measured paintWidth / paintHeight.
 */
public class BaseDanmaku {

    /** Scrolls across from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stands still, centred at the bottom. */
    public static final int TYPE_FIX_BOTTOM = 4;

    private final int type;
    private long time;

    public CharSequence text;
    public float textSize;
    public int textColor;
    /** Space kept around the text inside the item, in px. */
    public int padding;
    /** Measured size of the whole item, padding included, in px; 0 until measured. */
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Play time (ms since the view started) at which the item appears. */
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
