/*
 * Encodes a bitmap as PNG bytes. PNG is lossless, so the quality argument of 100 has no effect.
 */
package com.privavo.slsend.common.data.volley.volleyUtils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static byte[] convertBitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
