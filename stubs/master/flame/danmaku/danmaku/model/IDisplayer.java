// Stand-in for DanmakuFlameMaster (not served by any registry): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/** The screen a danmaku view draws on. */
public interface IDisplayer {

    /** Text drawn with an outline, of the width given with the style. */
    int DANMAKU_STYLE_STROKEN = 2;

    float getDensity();

    int getWidth();

    int getHeight();
}
