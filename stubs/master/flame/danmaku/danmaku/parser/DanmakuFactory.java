// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/** Makes new danmaku for a DanmakuContext. */
public class DanmakuFactory {

    /** Time a scrolling danmaku takes to cross the view at speed factor 1. */
    public static final long COMMON_DANMAKU_DURATION = 3800;

    private final DanmakuContext mContext;

    public DanmakuFactory(DanmakuContext context) {
        mContext = context;
    }

    /** A danmaku of this type (BaseDanmaku.TYPE_SCROLL_RL); set its text, look and time before adding it. */
    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku(type, (long) (COMMON_DANMAKU_DURATION * mContext.getScrollSpeedFactor()));
    }
}
