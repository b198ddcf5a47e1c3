package app.compat

import android.os.Build
import java.lang.reflect.Method

/** The device's SDK level, as the suppressed-exception helper reads it. */
object SdkVersion {
    val value: Int? = Build.VERSION.SDK_INT
}

/** Throwable.addSuppressed looked up by reflection, for SDK levels that lack it at compile time. */
object SuppressedMethod {
    val method: Method? = runCatching { Throwable::class.java.getMethod("addSuppressed", Throwable::class.java) }.getOrNull()
}
