package app.permissions

import androidx.compose.runtime.staticCompositionLocalOf

/** Receives the result of a runtime-permission request. */
fun interface PermissionCallback {
    fun onPermissions(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}

/** A pending permission request and who gets its result. */
class PermissionRequest(val callback: PermissionCallback)

/** The activity's pending permission request; results arrive in onRequestPermissionsResult. */
class PermissionHolder {
    var request: PermissionRequest? = null
}

val LocalPermissionHolder = staticCompositionLocalOf<PermissionHolder?> { null }
