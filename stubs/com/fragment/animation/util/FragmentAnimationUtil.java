// Stand-in for the fragment animation helper library (not served by any registry): only the members this app calls.
package com.fragment.animation.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Vertical slide animations for a fragment's onCreateAnimation. Type 1 moves upwards: an entering
 * fragment rises from below the screen, a leaving one goes off the top. Type 2 moves downwards: an
 * entering fragment drops in from above, a leaving one goes off the bottom.
 */
public class FragmentAnimationUtil {

    public static final int TYPE_UP = 1;
    public static final int TYPE_DOWN = 2;

    public static Animation createAnimation(int type, boolean enter, long duration) {
        // the position, in heights of the fragment's own view, that the fragment comes from or goes to
        float outside = type == TYPE_UP ? (enter ? 1f : -1f) : (enter ? -1f : 1f);
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, enter ? outside : 0f,
                Animation.RELATIVE_TO_SELF, enter ? 0f : outside);
        animation.setDuration(duration);
        return animation;
    }
}
