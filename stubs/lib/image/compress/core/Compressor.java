// Stand-in for the lib.image.compress image compressor (not served by any registry): only the members this app calls.
package lib.image.compress.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG copy of an image file, scaled down (keeping its proportions) to fit the maximum
 * width and height, into the app's cache folder.
 */
public class Compressor {

    private final Context mContext;
    private final float mMaxWidth;
    private final float mMaxHeight;
    private final int mQuality;

    Compressor(Context context, float maxWidth, float maxHeight, int quality) {
        mContext = context;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mQuality = quality;
    }

    /** Returns the compressed copy; FileNotFoundException when the image cannot be read or written. */
    public File compressToFile(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new FileNotFoundException("not an image: " + file.getPath());
        }
        float scale = Math.min(1f, Math.min(mMaxWidth / width, mMaxHeight / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new FileNotFoundException("not an image: " + file.getPath());
        }
        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        File dir = new File(mContext.getCacheDir(), "compressed");
        dir.mkdirs();
        File out = new File(dir, file.getName());
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, stream);
        } finally {
            bitmap.recycle();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }
}
