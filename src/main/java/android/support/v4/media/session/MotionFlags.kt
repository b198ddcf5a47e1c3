package android.support.v4.media.session

/**
 * The low-end motion setting as CatalogPage publishes it for code outside composition (the name the
 * code gives it; no library holds it).
 */
object MotionFlags {
    @JvmStatic
    @Volatile
    var reducedMotion: Boolean = false
}
