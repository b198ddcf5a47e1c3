package tv.dorvonor.core.call

/**
 * What the camera can give us.
 */
data class CameraSize(val width: Int, val height: Int, val frameRate: Int)
