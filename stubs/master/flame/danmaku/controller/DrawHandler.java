// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Holds the drawing callbacks of a danmaku view. */
public class DrawHandler {

    public interface Callback {
        /** The view has loaded the parser's danmaku and may be started. */
        void prepared();

        /** Each frame, with the view's current time. */
        void updateTimer(DanmakuTimer timer);

        /** A danmaku has just come on screen. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The last danmaku on screen has gone. */
        void drawingFinished();
    }
}
