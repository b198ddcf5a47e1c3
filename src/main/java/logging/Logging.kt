package logging

import android.util.Log

/** Logs [e] and carries on. */
fun logException(e: Throwable) {
    Log.w("dorvonor", e)
}
