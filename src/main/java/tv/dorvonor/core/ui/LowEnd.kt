package tv.dorvonor.core.ui

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings

/** Device capability and motion settings used to size image loading. */
class LowEnd(
    val lowRam: Boolean,
    /** True when the global animator duration scale is 0 (animations off). */
    val reducedMotion: Boolean,
    val memoryClassMb: Int,
) {
    /** Image-decode threads: 1 on low-RAM hardware, else 2. */
    val imageThreads: Int get() = if (lowRam) 1 else 2

    /** Poster LRU cap. 8 MiB low-RAM, else an eighth of the app heap clamped to 8–32 MiB. */
    val posterCacheBytes: Int
        get() = if (lowRam) (8 shl 20) else (memoryClassMb / 8).coerceIn(8, 32) shl 20

    companion object {
        fun of(context: Context): LowEnd {
            // Without the service this falls back to not low-RAM and a 64 MB class, giving an 8
            // MiB cache and two threads.
            val am = context.getSystemService(ActivityManager::class.java)
            // These values are read once here, so a later change to the animator scale is not seen
            // by this instance.
            return LowEnd(
                lowRam = am?.isLowRamDevice == true,
                reducedMotion = reducedMotion(context),
                memoryClassMb = am?.memoryClass ?: 64,
            )
        }

        /** Reads the current global animator duration scale on each call. */
        fun reducedMotion(context: Context): Boolean =
            Settings.Global.getFloat(
                context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
            ) == 0f
    }
}
