/*
 * One process-wide SimpleCache and one CacheDataSource.Factory are built lazily under the object's
 * lock and reused by every caller. release drops both references, so the next factory request
 * rebuilds them over the same directory. clearCache releases the cache before deleting its
 * directory. The size query walks the directory on disk and does not depend on whether a cache
 * instance is open.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * Disk-backed video cache for media playback.
 *
 * Exposes a [CacheDataSource.Factory] backed by a directory in the app's `cacheDir`. The LRU
 * evictor enforces a cap of [CACHE_MAX_BYTES] — the least-recently-accessed segments are
 * evicted automatically.
 *
 * Thread safety: [SimpleCache] is thread-safe; the factory is created once and reused.
 *
 * @see clearCache to wipe all cached bytes.
 */
@OptIn(UnstableApi::class)
object VideoCache {

    /** Maximum disk space to use for the video cache (1 GiB). */
    private const val CACHE_MAX_BYTES = 1_073_741_824L

    private const val CACHE_DIR_NAME = "exo_video_cache"

    @Volatile private var cache: SimpleCache? = null
    @Volatile private var cacheDataSourceFactory: CacheDataSource.Factory? = null
    @Volatile private var databaseProvider: StandaloneDatabaseProvider? = null

    /** Returns the backing directory for inspection / size measurement. */
    fun getCacheDir(context: Context): File =
        File(context.applicationContext.cacheDir, CACHE_DIR_NAME)

    /** Returns the current total bytes stored in the cache directory (approximate). */
    fun getCacheSizeBytes(context: Context): Long {
        val dir = getCacheDir(context)
        // If the directory is missing, for example after clearCache and before any playback, the
        // size is 0.
        if (!dir.exists()) return 0L
        // This counts every regular file under the directory recursively, not only cached media
        // spans.
        return dir.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    /**
     * Deletes all cached data and releases the underlying [SimpleCache]. A new cache will be
     * created lazily on the next [getCacheDataSourceFactory] call.
     */
    @Synchronized
    fun clearCache(context: Context) {
        // A SimpleCache instance locks its folder, so it is released before the files are removed.
        release()
        getCacheDir(context).deleteRecursively()
    }

    /**
     * Returns (and lazily creates) the shared [CacheDataSource.Factory].
     *
     * Safe to call from any thread. Subsequent calls return the same factory instance.
     */
    @Synchronized
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory {
        val appContext = context.applicationContext

        // Cache and factory are checked separately, but release clears both, so they are rebuilt
        // together.
        var c = cache
        if (c == null) {
            // This path matches getCacheDir, so the size and clear operations see the same files
            // playback writes.
            val dir = File(appContext.cacheDir, CACHE_DIR_NAME)
            val evictor = LeastRecentlyUsedCacheEvictor(CACHE_MAX_BYTES)
            val dbProvider = databaseProvider
                ?: StandaloneDatabaseProvider(appContext).also { databaseProvider = it }
            c = SimpleCache(dir, evictor, dbProvider)
            cache = c
        }

        var f = cacheDataSourceFactory
        if (f == null) {
            // The factory is bound to c, so it must be rebuilt whenever the cache instance
            // changes.
            f = CacheDataSource.Factory()
                .setCache(c)
                .setUpstreamDataSourceFactory(
                    DefaultDataSource.Factory(appContext)
                )
                // Bypass the cache and read from upstream when the cache itself fails.
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            cacheDataSourceFactory = f
        }
        return f
    }

    /** Releases the underlying [SimpleCache] and drops the shared factory. */
    @Synchronized
    fun release() {
        // After this call the next getCacheDataSourceFactory creates a fresh SimpleCache.
        cache?.release()
        cache = null
        cacheDataSourceFactory = null
    }
}
