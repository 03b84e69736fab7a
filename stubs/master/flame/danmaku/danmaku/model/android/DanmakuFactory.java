// Stand-in for the item factory of DanmakuFlameMaster (master.flame.danmaku), which no registry serves: makes the items a DanmakuContext hands out.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** A new, empty item of the given BaseDanmaku.TYPE_* type. */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type);
    }
}
