/*
 * Plays frame animations described by an XML resource of item elements into an ImageView, with
 * optional runnables before the first frame and after the last. playFrames reads every frame's raw
 * image bytes on a worker thread. It then shows the frames one at a time on the main thread,
 * decoding only the next bitmap ahead of time and recycling the previous one.
 * playAnimationDrawable instead decodes all frames up front on the calling thread into an
 * AnimationDrawable and steps through them with delayed posts. Both playback chains stop silently
 * once the view's drawable is replaced by something else.
 */
package com.zennovia.client.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 动画播放工具类
 */
public class MyAnimationDrawable {

    /**
     * Returns at once. runnableStart runs on the main thread, and only after parsing has finished.
     */
    public static void playFrames(int id,
                                  final ImageView view,
                                  final Runnable runnableStart,
                                  final Runnable runnableEnd) {
        loadFrames(id, view.getContext(), new OnDrawableLoadedListener() {
            @Override
            public void onDrawableLoaded(List<Frame> frameList) {
                if (runnableStart != null) {
                    runnableStart.run();
                }
                showFrames(frameList, view, runnableEnd);
            }
        });
    }

    private static void loadFrames(int id,
                                   final Context context,
                                   final OnDrawableLoadedListener listener) {
        parseFrames(id, context, listener);
    }

    /**
     * Parsing runs off the main thread because it reads every frame's image resource. The
     * resulting list is posted back through a Handler bound to the main looper.
     */
    private static void parseFrames(final int id, final Context context, final OnDrawableLoadedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Frame> frameList = new ArrayList<Frame>();
                XmlResourceParser xml = context.getResources().getXml(id);
                try {
                    int eventType = xml.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // Only item tags become frames. Each item needs a drawable
                                // attribute, because showFrame later reads data.length. The
                                // resource needs at least one item, because playback starts at
                                // index 0.
                                if (xml.getName().equals("item")) {
                                    int index = 0;
                                    byte[] drawableData = null;
                                    int duration = 1000;

                                    int drawableId = 0;
                                    while (index < xml.getAttributeCount()) {
                                        if (xml.getAttributeName(index).equals("drawable")) {
                                            // 获取动画的一帧图片数据
                                            String s = xml.getAttributeValue(index).substring(1);
                                            // The reference value starts with one marker
                                            // character; the rest is parsed as the numeric
                                            // resource id. openRawResource then reads the image
                                            // file undecoded.
                                            drawableId = Integer.parseInt(s);
                                            InputStream in = context.getResources().openRawResource(drawableId);
                                            try {
                                                // Bytes are read completely and the stream is closed
                                                // in finally. Only the compressed data stays in
                                                // memory until the frame is shown.
                                                drawableData = IOUtils.toByteArray(in);
                                            } finally {
                                                in.close();
                                            }
                                        } else if (xml.getAttributeName(index).equals("duration")) {
                                            // 获取动画的该帧的持续时间
                                            duration = xml.getAttributeIntValue(index, 1000);
                                        }
                                        index++;
                                    }
                                    // 将当前帧数据加入帧列表
                                    Frame frame = new Frame();
                                    frame.data = drawableData;
                                    frame.duration = duration;
                                    frameList.add(frame);
                                }
                                break;
                        }
                        eventType = xml.next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    // The parser is closed whatever happens. After an exception, the frames parsed
                    // so far are still delivered.
                    xml.close();
                }
                // Delivered through the main looper because showFrames touches the view.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDrawableLoaded(frameList);
                        }
                    }
                });
            }
        }).start();
    }

    private static void showFrames(List<Frame> frames, ImageView view, Runnable runnable) {
        showFrame(frames, view, runnable, 0);
    }

    private static void showFrame(final List<Frame> frames,
                                  final ImageView view,
                                  final Runnable runnable,
                                  final int index) {
        // 显示当前帧，并回收上一帧的图片
        final Frame frame = frames.get(index);
        // Frame 0 is decoded synchronously, since no earlier call prefetched it. Later frames were
        // decoded by the worker started in the previous call.
        if (index == 0) {
            frame.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        } else {
            // The previous bitmap is recycled once its successor is on screen, so at most two
            // decoded bitmaps exist at a time. Resetting its loaded flag returns it to the
            // not-ready state.
            Frame lastFrame = frames.get(index - 1);
            ((BitmapDrawable)lastFrame.drawable).getBitmap().recycle();
            lastFrame.drawable = null;
            lastFrame.loaded = false;
        }
        view.setImageDrawable(frame.drawable);
        // 本帧显示的时间
        int time = frame.duration;
        // Handler() binds to the current thread's looper. That is the main looper here, because
        // showFrame is only reached from callbacks posted to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The identity check ends the chain if something else has been set on the view,
                // for example another animation. In that case the end runnable never runs.
                if (view.getDrawable() == frame.drawable) {
                    // 还是同一帧则显示下一帧或结束
                    if (index + 1 < frames.size()) {
                        Frame nextFrame = frames.get(index + 1);
                        // loaded is a rendezvous between this timer and the decode worker:
                        // whichever finishes second advances the animation. Example with a 100 ms
                        // frame: if decoding takes 30 ms, the worker sets loaded at 30 ms and the
                        // timer advances at 100 ms. If decoding takes 150 ms, the timer sets
                        // loaded at 100 ms and the worker advances at 150 ms.
                        if (nextFrame.loaded) {
                            showFrame(frames, view, runnable, index + 1);
                        } else {
                            nextFrame.loaded = true;
                        }
                    } else {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            }
        }, time);

        if (index + 1 < frames.size()) {
            // 加载下一帧
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Frame nextFrame = frames.get(index + 1);
                    nextFrame.drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
                    // Decoding runs on its own thread, but the flag check is posted to the main
                    // looper. Both sides therefore read and write loaded on the same thread.
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // This path advances without the view identity check that the timer
                            // path makes.
                            if (nextFrame.loaded) {
                                showFrame(frames, view, runnable, index + 1);
                            } else {
                                nextFrame.loaded = true;
                            }
                        }
                    });
                }
            }).start();
        }

    }

    /**
     * 播放动画
     *
     * @param id            动画资源ID
     * @param view          目标视图
     * @param runnableStart 开始播放前执行的代码
     * @param runnableEnd   播放结束后执行的代码
     * @param duration      帧未指定持续时间时使用的时间
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static void playAnimationDrawable(int id, final ImageView view, final Runnable runnableStart,
                                             final Runnable runnableEnd, int duration) throws IOException, XmlPullParserException {
        // Runs synchronously on the caller's thread and decodes every frame before the first is
        // shown. That thread needs a Looper for the Handler used in showAnimationFrame.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        XmlResourceParser xml = view.getContext().getResources().getXml(id);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xml.getName().equals("item")) {
                            int index = 0;
                            int drawableId = 0;
                            Drawable drawable = null;

                            while (index < xml.getAttributeCount()) {
                                if (xml.getAttributeName(index).equals("drawable")) {
                                    // 获取动画的一帧图片数据
                                    String s = xml.getAttributeValue(index).substring(1);
                                    drawableId = Integer.parseInt(s);
                                    InputStream in = view.getContext().getResources().openRawResource(drawableId);
                                    byte[] drawableData;
                                    try {
                                        drawableData = IOUtils.toByteArray(in);
                                    } finally {
                                        in.close();
                                    }
                                    drawable = new BitmapDrawable(view.getContext().getResources(), BitmapFactory.decodeByteArray(drawableData, 0, drawableData.length));
                                } else if (xml.getAttributeName(index).equals("duration")) {
                                    // 获取动画的该帧的持续时间
                                    duration = xml.getAttributeIntValue(index, 66);
                                }
                                index++;
                            }
                            // 将当前帧图片加入AnimationDrawable中
                            animationDrawable.addFrame(drawable, duration);
                        }
                        break;
                }
                eventType = xml.next();
            }
        } finally {
            // Parse and IO exceptions propagate to the caller after the parser is closed.
            // runnableStart therefore runs only after a complete parse.
            xml.close();
        }
        if (runnableStart != null) {
            runnableStart.run();
        }
        showAnimationFrame(animationDrawable, view, runnableEnd, 0);
    }

    /**
     * Nothing is recycled or prefetched here, because every frame is already decoded inside the
     * AnimationDrawable.
     */
    private static void showAnimationFrame(final AnimationDrawable animationDrawable,
                                           final ImageView view,
                                           final Runnable runnable,
                                           final int index) {
        // 显示当前帧
        final Drawable frame = animationDrawable.getFrame(index);
        view.setImageDrawable(frame);
        // 本帧显示的时间
        int time = animationDrawable.getDuration(index);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getDrawable() == frame) {
                    // 还是同一帧则显示下一帧或结束
                    if (index + 1 < animationDrawable.getNumberOfFrames()) {
                        // Advances only while this frame is still on the view. After the last
                        // index the end runnable runs once.
                        showAnimationFrame(animationDrawable, view, runnable, index + 1);
                    } else {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }
            }
        }, time);
    }

    /**
     * Called on the main thread with the complete frame list. The list is empty if the resource
     * had no items or parsing failed early.
     */
    public interface OnDrawableLoadedListener {
        void onDrawableLoaded(List<Frame> frameList);
    }

    /**
     * One frame of the playFrames path. It always holds the raw bytes, and holds the decoded
     * drawable only while the frame is about to be or is being shown.
     */
    public static class Frame {
        //帧数据
        byte[] data;
        //显示时间
        int duration;
        //内存中的真实数据
        Drawable drawable;
        //加载与上一帧计时中是否已有一方完成
        boolean loaded = false;
    }
}
