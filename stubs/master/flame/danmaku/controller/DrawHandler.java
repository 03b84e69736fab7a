// Stand-in for DrawHandler (master.flame.danmaku.controller, DanmakuFlameMaster), which no registry serves: only its Callback, through which a DanmakuView reports its progress.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    /** Progress of a DanmakuView, called on the main thread. */
    public interface Callback {

        /** prepare(...) has finished: the view can be started. */
        void prepared();

        /** The view's clock moved on; called once per drawn frame. */
        void updateTimer(DanmakuTimer timer);

        /** An item appeared on screen for the first time. */
        void danmakuShown(BaseDanmaku danmaku);

        /** Every item has left the screen and none is waiting. */
        void drawingFinished();
    }
}
