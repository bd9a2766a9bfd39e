// Stand-in for the lib.image.compress image compressor (not served by any registry): only the members this app calls.
package lib.image.compress.core;

import android.content.Context;

/** Collects the limits for a Compressor: the largest width and height, and the JPEG quality. */
public class CompressorBuilder {

    private final Context mContext;
    private float mMaxWidth = 720f;
    private float mMaxHeight = 960f;
    private int mQuality = 80;

    public CompressorBuilder(Context context) {
        mContext = context;
    }

    public CompressorBuilder setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
        return this;
    }

    public CompressorBuilder setMaxHeight(float maxHeight) {
        mMaxHeight = maxHeight;
        return this;
    }

    public CompressorBuilder setQuality(int quality) {
        mQuality = quality;
        return this;
    }

    public Compressor build() {
        return new Compressor(mContext, mMaxWidth, mMaxHeight, mQuality);
    }
}
