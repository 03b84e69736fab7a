// Stand-in for DanmakuTimer (master.flame.danmaku.danmaku.model, DanmakuFlameMaster), which no registry serves: the play time of a DanmakuView.
package master.flame.danmaku.danmaku.model;

/** Play time, in ms since the view started, as of the last drawn frame. */
public class DanmakuTimer {

    private long currMillisecond;

    public void update(long millisecond) {
        currMillisecond = millisecond;
    }

    public long getCurrMillisecond() {
        return currMillisecond;
    }
}
