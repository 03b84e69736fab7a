// Stand-in for Danmakus (master.flame.danmaku.danmaku.model.android, DanmakuFlameMaster), which no registry serves: a plain list of items.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public List<BaseDanmaku> getItems() {
        return items;
    }
}
