// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Draws danmaku scrolling from the right edge to the left, each starting at its time on the view's
 * timeline (milliseconds since start()). Each gets a line from the top down; where the context
 * prevents overlapping for its type and no line has room, it waits until one has. Drawing is done
 * on the UI thread; the drawing-cache and FPS switches are accepted and not used.
 */
public class DanmakuView extends View implements IDanmakuView {

    private DanmakuContext mConfig;
    private DrawHandler.Callback mCallback;
    private OnDanmakuClickListener mClickListener;
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mStrokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;

    /** Waiting or on screen, in the order added. */
    private final List<BaseDanmaku> mItems = new ArrayList<>();
    /** For each danmaku on screen: its line and the time it set off. */
    private final Map<BaseDanmaku, long[]> mPlaced = new HashMap<>();
    private long mStartUptime = -1;
    private boolean mDrawing;

    private final IDisplayer mDisplayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return getResources().getDisplayMetrics().density;
        }

        @Override
        public int getWidth() {
            return DanmakuView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return DanmakuView.this.getHeight();
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                IDanmakus hits = hitDanmakus(e.getX(), e.getY());
                if (!hits.isEmpty() && mClickListener.onDanmakuClick(hits)) {
                    return true;
                }
                return mClickListener.onViewClick(DanmakuView.this);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                IDanmakus hits = hitDanmakus(e.getX(), e.getY());
                if (!hits.isEmpty()) {
                    mClickListener.onDanmakuLongClick(hits);
                }
            }
        });
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        mClickListener = listener;
    }

    /** Takes the parser's danmaku and the settings, then reports prepared. */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mConfig = config;
        parser.setDisplayer(mDisplayer);
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed.getCollection()) {
                addDanmaku(item);
            }
        }
        // This stub posts prepared() to the main thread once the parser's danmaku are queued. In
        // DanmakuFlameMaster, prepare() hands the work to its drawing handler thread, and
        // prepared() is called from there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /**
     * This stub ignores the flag and never draws a frame-rate counter, unlike DanmakuFlameMaster,
     * where showing FPS draws the rate on the view.
     */
    @Override
    public void showFPS(boolean show) {
    }

    /**
     * This stub ignores the flag and measures and draws every danmaku directly on each frame. In
     * DanmakuFlameMaster, enabling the drawing cache makes the view draw danmaku from cached
     * bitmaps.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        if (mStartUptime < 0) {
            mStartUptime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    @Override
    public long getCurrentTime() {
        return mStartUptime < 0 ? 0 : SystemClock.uptimeMillis() - mStartUptime;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        synchronized (mItems) {
            mItems.add(item);
        }
        postInvalidate();
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        synchronized (mItems) {
            mItems.clear();
        }
        mPlaced.clear();
        mStartUptime = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener == null) {
            return super.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mConfig == null || mStartUptime < 0) {
            return;
        }
        long now = getCurrentTime();
        if (mCallback != null) {
            mTimer.update(now);
            mCallback.updateTimer(mTimer);
        }
        BaseCacheStuffer stuffer = mConfig.getCacheStuffer();
        boolean pending = false;
        List<BaseDanmaku> items;
        synchronized (mItems) {
            items = new ArrayList<>(mItems);
        }
        for (BaseDanmaku item : items) {
            if (item.getTime() > now) {
                pending = true;
                continue;
            }
            long[] place = mPlaced.get(item);
            if (place == null) {
                if (!item.isMeasured()) {
                    if (stuffer.getProxy() != null) {
                        stuffer.getProxy().prepareDrawing(item, false);
                    }
                    stuffer.measure(item, paintFor(item), false);
                }
                int line = findLine(item, now);
                if (line < 0) {
                    pending = true;
                    continue;
                }
                place = new long[]{line, now};
                mPlaced.put(item, place);
                if (mCallback != null) {
                    mCallback.danmakuShown(item);
                }
            }
            RectF rect = rectOf(item, place, now);
            if (rect.right < 0) {
                remove(item);
                continue;
            }
            pending = true;
            stuffer.drawDanmaku(item, canvas, rect.left, rect.top, paintFor(item), strokePaintFor(item));
        }
        if (pending) {
            mDrawing = true;
            postInvalidateOnAnimation();
        } else if (mDrawing) {
            mDrawing = false;
            if (mCallback != null) {
                mCallback.drawingFinished();
            }
        }
    }

    private void remove(BaseDanmaku item) {
        synchronized (mItems) {
            mItems.remove(item);
        }
        mPlaced.remove(item);
        BaseCacheStuffer stuffer = mConfig.getCacheStuffer();
        if (stuffer.getProxy() != null) {
            stuffer.getProxy().releaseResource(item);
        }
        stuffer.releaseResource(item);
    }

    /** The first line whose last danmaku has fully come in, or -1 when none has and overlapping is prevented. */
    private int findLine(BaseDanmaku item, long now) {
        int lineHeight = (int) item.paintHeight + mConfig.getDanmakuMargin();
        int lines = Math.max(1, getHeight() / Math.max(1, lineHeight));
        int maxLines = mConfig.getMaximumLines(item.getType());
        if (maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        float[] tailOfLine = new float[lines];
        for (Map.Entry<BaseDanmaku, long[]> entry : mPlaced.entrySet()) {
            int line = (int) entry.getValue()[0];
            if (line < lines) {
                tailOfLine[line] = Math.max(tailOfLine[line], rectOf(entry.getKey(), entry.getValue(), now).right);
            }
        }
        int emptiest = 0;
        for (int line = 0; line < lines; line++) {
            if (tailOfLine[line] + mConfig.getDanmakuMargin() <= getWidth()) {
                return line;
            }
            if (tailOfLine[line] < tailOfLine[emptiest]) {
                emptiest = line;
            }
        }
        return mConfig.isPreventOverlapping(item.getType()) ? -1 : emptiest;
    }

    /** Where a danmaku on screen is: from the right edge at its setting-off time to past the left edge after its duration. */
    private RectF rectOf(BaseDanmaku item, long[] place, long now) {
        float progress = (now - place[1]) / (float) Math.max(1, item.getDuration());
        float left = getWidth() - progress * (getWidth() + item.paintWidth);
        float top = place[0] * (item.paintHeight + mConfig.getDanmakuMargin());
        return new RectF(left, top, left + item.paintWidth, top + item.paintHeight);
    }

    private TextPaint paintFor(BaseDanmaku item) {
        mPaint.setTextSize(item.textSize * mConfig.getScaleTextSize());
        mPaint.setColor(item.textColor);
        return mPaint;
    }

    private TextPaint strokePaintFor(BaseDanmaku item) {
        if (mConfig.getDanmakuStyle() != IDisplayer.DANMAKU_STYLE_STROKEN || item.textShadowColor == 0) {
            return null;
        }
        mStrokePaint.setTextSize(item.textSize * mConfig.getScaleTextSize());
        mStrokePaint.setColor(item.textShadowColor);
        mStrokePaint.setStrokeWidth(mConfig.getDanmakuStyleValue());
        return mStrokePaint;
    }

    private IDanmakus hitDanmakus(float x, float y) {
        Danmakus hits = new Danmakus();
        if (mConfig == null) {
            return hits;
        }
        long now = getCurrentTime();
        synchronized (mItems) {
            for (BaseDanmaku item : mItems) {
                long[] place = mPlaced.get(item);
                if (place != null && rectOf(item, place, now).contains(x, y)) {
                    hits.addItem(item);
                }
            }
        }
        return hits;
    }
}
