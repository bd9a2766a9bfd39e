// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/** One danmaku: its text and look, and when (on the view's timeline) it appears. */
public class BaseDanmaku {

    /** Scrolls across from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;

    private final int mType;
    private long mTime;
    private final long mDuration;

    public CharSequence text;
    /** Anything the app keeps with the danmaku. */
    public Object tag;
    public int padding;
    public byte priority;
    public boolean isLive;
    /** In pixels. */
    public float textSize;
    public int textColor;
    /** Colour of the outline drawn around the text; 0 draws none. */
    public int textShadowColor;
    /** Measured size, padding included. */
    public float paintWidth;
    public float paintHeight;

    public BaseDanmaku(int type, long duration) {
        mType = type;
        mDuration = duration;
    }

    public int getType() {
        return mType;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    /** Milliseconds it takes to cross the view. */
    public long getDuration() {
        return mDuration;
    }

    public boolean isMeasured() {
        return paintWidth > 0 && paintHeight > 0;
    }
}
