// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/** A view that shows danmaku (comments flying across it) on its own timeline. */
public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** The danmaku under the tap, the topmost last. */
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        /** A tap where no danmaku is. */
        boolean onViewClick(IDanmakuView view);
    }

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void showFPS(boolean show);

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    /** Milliseconds on the view's timeline since start(). */
    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    void show();

    void hide();

    /** Stops the timeline and drops every danmaku. */
    void release();
}
