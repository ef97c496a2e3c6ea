/*
 * Volley's disk cache, with lookups returned as the app's Cache.Entry type.
 */
package com.privavo.slsend.common.data.volley.toolbox;

import com.privavo.slsend.common.data.volley.Cache;

import java.io.File;

public class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache implements Cache {
    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public DiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }

    @Override
    public synchronized Cache.Entry get(String key) {
        com.android.volley.Cache.Entry stored = super.get(key);
        // A miss stays null, which Volley's cache dispatcher reads as a miss.
        if (stored == null) {
            return null;
        }
        // Only the body bytes are carried over. Headers, etag and the ttl times keep their
        // defaults of zero, so Volley treats the returned entry as expired.
        Cache.Entry entry = new Cache.Entry();
        entry.data = stored.data;
        return entry;
    }
}
