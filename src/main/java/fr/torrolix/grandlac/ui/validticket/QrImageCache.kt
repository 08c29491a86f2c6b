/*
 * Lazily creates one shared LRU cache that holds at most five bitmaps keyed by string.
 */
package fr.torrolix.grandlac.ui.validticket

import android.graphics.Bitmap
import android.util.LruCache

object QrImageCache {
    val caches:LruCache<String, Bitmap> by lazy {
        object  : LruCache<String, Bitmap>(5){

        }
    }
}
