// Stand-in for DanmakuTimer (master.flame.danmaku.danmaku.model, DanmakuFlameMaster), which no registry serves: the clock a DanmakuView hands to its callback.
package master.flame.danmaku.danmaku.model;

/** The view's play clock, handed to DrawHandler.Callback.updateTimer on each drawn frame. */
public class DanmakuTimer {
}
