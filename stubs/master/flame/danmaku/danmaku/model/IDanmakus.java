// Stand-in for IDanmakus (master.flame.danmaku.danmaku.model, DanmakuFlameMaster), which no registry serves: a collection of items handed over by a parser.
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {

    /** The items in the order they were added. */
    List<BaseDanmaku> getItems();
}
