package tv.dorvonor.core.call

/**
 * Call engine config: ICE servers, bitrates, camera sizes, per-engine cadences
 * (announce, reconcile, ICE-restart, timeouts) and speaking hysteresis.
 */
data class CallConfig(
    val iceServers: List<String> = listOf(
        "stun:stun.cloudflare.com:3478",
        "stun:stun.l.google.com:19302",
    ),
    val videoMeshLimit: Int = 3,
    val videoBitrate2: Int = 500_000,
    val videoBitrate3: Int = 300_000,
    val audioBitrate: Int = 32_000,
    val camera: CameraSize = CameraSize(640, 360, 24),
    val lowCamera: CameraSize = CameraSize(320, 180, 15),
    val announceIntervalMs: Long = 2_000,
    val announceSweepMs: Long = 5_000,
    val announceTtlMs: Long = 20_000,
    val reconcileIntervalMs: Long = 1_000,
    val rebuildMinIntervalMs: Long = 1_500,
    val iceRestartAfterMs: Long = 4_000,
    val offerRetryMs: Long = 1_200,
    val politeFallbackMs: Long = 2_500,
    val connectTimeoutMs: Long = 20_000,
    val levelIntervalMs: Long = 200,
    val speakingOn: Double = 0.05,
    val speakingOff: Double = 0.025,
    val speakingHangMs: Long = 600,
) {
    /** Per-sender bitrate by the number of peers. */
    fun videoBitrateFor(peerCount: Int): Int =
        if (peerCount <= 2) videoBitrate2 else videoBitrate3
}
