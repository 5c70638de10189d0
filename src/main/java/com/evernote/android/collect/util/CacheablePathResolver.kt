/*
 * Puts a least-recently-used cache of cacheSize entries (16 by default) in front of another
 * PathResolver, so repeated Uris reuse their first resolved path.
 */
package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.PathResolver
import java.util.concurrent.atomic.AtomicReference

class CacheablePathResolver(private val resolver: PathResolver, private val cacheSize: Int = 16) : PathResolver {

    private val cache = object : LruCache<Uri, AtomicReference<String>>(cacheSize) {
        // Wrapping the path in AtomicReference lets a null result be cached.
        override fun create(key: Uri): AtomicReference<String> {
            return AtomicReference(resolver.resolvePath(key))
        }
    }

    override fun resolvePath(uri: Uri): String? {
        return cache[uri]!!.get()
    }

}
