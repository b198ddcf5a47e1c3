package app.info

import android.content.Context
import android.os.Build

/** What the settings show of this device: its model and Android version. */
data class DeviceInfo(val model: String, val release: String) {
    companion object {
        fun read(context: Context): DeviceInfo = DeviceInfo(Build.MODEL ?: "", Build.VERSION.RELEASE ?: "")
    }
}
