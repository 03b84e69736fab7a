// Stand-in for BaseDanmakuParser (master.flame.danmaku.danmaku.parser, DanmakuFlameMaster), which no registry serves: the source of the items a DanmakuView starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    private IDanmakus danmakus;

    /** Reads the items from the parser's source. */
    protected abstract IDanmakus parse();

    /** The parsed items; parse() runs once, on the first call. */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }
}
