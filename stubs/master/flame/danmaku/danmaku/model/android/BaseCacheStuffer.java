// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Measures and draws danmaku for a danmaku view. */
public abstract class BaseCacheStuffer {

    /** Lets the app prepare a danmaku before it is first drawn and free what it holds afterwards. */
    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    private Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    public Proxy getProxy() {
        return mProxy;
    }

    /** Sets the danmaku's paintWidth and paintHeight for text drawn with this paint. */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /**
     * Draws the danmaku with its top left corner at left, top; strokePaint, when not null, draws
     * an outline under the text.
     */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top,
                                     TextPaint paint, TextPaint strokePaint);

    /** Drops what was kept for a danmaku that has left the screen. */
    public void releaseResource(BaseDanmaku danmaku) {
    }
}
