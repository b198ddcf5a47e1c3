package tv.dorvonor.core.play

/**
 * The entire picture for one instant of the player — pure data, no Android types, no callbacks.
 */
data class PlayerUi(
  val tv: Boolean,

  // Transport
  val phase: PlayerPhase = PlayerPhase.LOADING,
  val title: String = "",
  val subline: String = "",
  val description: String = "",
  val art: String? = null,
  val logo: String? = null,

  // Timing.
  val positionMs: Long = 0,
  val durationMs: Long = 0,
  val bufferedMs: Long = 0,
  /** Non-null while seeking: the target position to show. */
  val seekingToMs: Long? = null,

  // Tracks
  val audio: List<TrackChoice> = emptyList(),
  val subtitles: List<TrackChoice> = emptyList(),
  val subtitlesOn: Boolean = false,
  val qualities: List<String> = emptyList(),
  val tier: String = "",
  val qualityAuto: Boolean = true,
  val cues: List<String> = emptyList(),
  val subtitleScale: Float = 1f,

  /** Audio / subtitle offsets in ms. */
  val audioOffsetMs: Long = 0,
  val subtitleOffsetMs: Long = 0,

  // Failure
  val error: String = "",
  /** Machine code for the failure. */
  val errorCode: String = "",

  // Chooser
  val chooserTitle: String = "",
  val chooserRows: List<String> = emptyList(),

  // Series navigation.
  val episodes: List<EpisodeChoice> = emptyList(),
  val seasonNumber: Int? = null,
  val hasNext: Boolean = false,
  val nextCode: String = "",
  val upNext: UpNextCard? = null,

  // Lounge
  val inRoom: Boolean = false,
  val roomMembers: Int = 0,
  val unread: Int = 0,
  val together: Together = Together.IDLE,
  val togetherError: String = "",

  // Signed-in saving.
  val alreadyWatched: Boolean = false,
  val progressError: String = "",
  val progressPending: Boolean = false,

  /** Notice line for the player's overlay. */
  val notice: String = "",

  // Picture-in-picture.
  val inPip: Boolean = false,
  val canPip: Boolean = false,

  // Window controls.
  val muted: Boolean = false,
  val volume: Float = 1f,
  val fullscreen: Boolean = false,

  // Side-effect requests, kept as counters.
  val wake: Int = 0,
  val sleep: Int = 0,
) {
  // Spinner phases: LOADING, BUFFERING and JOINING. PLAYING alone is not busy.
  val busy: Boolean get() = phase == PlayerPhase.LOADING || phase == PlayerPhase.BUFFERING || phase == PlayerPhase.JOINING
  // BUFFERING and JOINING count as playing as well as busy, so a stall or a join keeps this true
  // while the spinner from busy also shows.
  val playing: Boolean get() = phase == PlayerPhase.PLAYING || phase == PlayerPhase.BUFFERING || phase == PlayerPhase.JOINING
  // True only in the ERROR phase and only when errorCode equals "premium-required" exactly; the
  // same code in any other phase gives false.
  val premium: Boolean get() = phase == PlayerPhase.ERROR && errorCode == "premium-required"

  enum class Together { IDLE, BUSY, FAILED }
}
