// Stand-in for the lib.image.compress image compressor (not served by any registry): only the members this app calls.
package lib.image.compress.util;

import android.content.Context;

import lib.image.compress.core.CompressorBuilder;

/** The same builder under the name the util package gives it. */
public class ImageCompressBuilder extends CompressorBuilder {

    public ImageCompressBuilder(Context context) {
        super(context);
    }
}
