/*
 * Gives Volley's ImageCache interface a name under the app's package; it adds no methods.
 */
package com.privavo.slsend.common.data.volley.toolbox;

public class ImageLoader {
    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }
}
