package com.privavo.slsend.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes a local picture, scaled down by powers of two until its longer side fits MAX_SIDE.
     * Gives null when the file is not a picture.
     */
    public static Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Integer division. A 4000×3000 photo gives 4000, then 2000, then 1000, so sample becomes
        // 4. An unreadable file leaves the size negative and the loop never runs.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
