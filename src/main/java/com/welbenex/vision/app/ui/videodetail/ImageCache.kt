/*
 * Locates an image_cache folder under the app cache directory, sums the bytes of its files, and
 * deletes it together with Coil's in-memory image cache.
 */
package com.welbenex.vision.app.ui.videodetail

import android.content.Context
import coil.Coil
import java.io.File

object ImageCache {
    private const val CACHE_DIR_NAME = "image_cache"
    
    fun getCacheDir(context: Context): File {
        return File(context.applicationContext.cacheDir, CACHE_DIR_NAME)
    }
    
    fun getCacheSizeBytes(context: Context): Long {
        val cacheDir = getCacheDir(context)
        if (!cacheDir.exists()) return 0L
        
        // Counts files at any depth; directories themselves add nothing, so an existing but empty
        // folder reports 0.
        return cacheDir.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }
    
    fun clearCache(context: Context) {
        val cacheDir = getCacheDir(context)
        cacheDir.deleteRecursively()
        
        Coil.imageLoader(context).memoryCache?.clear()
    }
}
