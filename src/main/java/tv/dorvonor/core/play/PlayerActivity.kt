/*
 * Plays one title at a time. onCreate turns the launch extras into content, seasons, room and
 * profile and builds the surface and chrome. start then plans and leases the title on dorvonor.io
 * and hands the link to playback, which calls startPlayback to feed a single reused ExoPlayer.
 * Each background answer returns through runOnUiThread and is dropped, closing any Play it opened,
 * once generation has moved on or the activity is gone. A half-second tick re-reads the player
 * into state, runs the up next countdown, records progress while playing and trades position with
 * the watch room.
 */
package tv.dorvonor.core.play

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import org.json.JSONArray
import org.json.JSONObject
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.PlayerOptions
import tv.dorvonor.core.net.Season
import tv.dorvonor.core.room.MediaSample
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.ui.Dorvonor
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The player screen. It plans and leases the title through [Play], plays the direct link in an ExoPlayer, keeps
 * [state] (the [PlayerUi] the chrome draws) current, saves the profile's progress, shows up next, and follows or
 * leads a watch room. Launched with [intent].
 */
@androidx.annotation.OptIn(UnstableApi::class)
class PlayerActivity : ComponentActivity(), PlaybackIo {
    lateinit var dorvonor: Dorvonor
        private set
    /**
     * Picks the platform name sent with the plan and turns off picture-in-picture when true.
     */
    var tv = false
        private set
    /**
     * Replaced by playNext before it restarts; start, the heading, nextRef and timingKey all read
     * the current value.
     */
    lateinit var content: ContentRef
    var seasons: List<Season> = emptyList()
        private set
    var roomId: String? = null
    lateinit var state: Watched<PlayerUi>
        private set
    var player: ExoPlayer? = null
        private set
    internal val timing = PlayerTiming()
    /**
     * The viewer's last play or pause wish; it is passed as autoplay to playback.load and sent
     * with a host's seeks.
     */
    var wantPlaying = true
    var play: Play? = null
        private set
    /** Bumped by every [start]; answers for an older generation are dropped. */
    var generation = 0
        private set
    /**
     * Null when the intent names no profile; otherwise it is made once in onCreate for the launch
     * title's media id.
     */
    var progress: ProfileProgress? = null
        private set
    /**
     * One daemon thread, so progress load and flush tasks run one after another, in the order they
     * were queued, off the main thread.
     */
    val progressIo: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "dorvonor-progress").apply { isDaemon = true } }
    /**
     * Replaced by a fresh UpNext(0) on every start, so a countdown never carries over into the
     * next title.
     */
    var upNext = UpNext(0)
        private set
    val advance = AdvanceGate(0)
    val grace = RoomFollowGrace()
    lateinit var heading: TextView
        private set
    var chromeVisible = false
    var chromeModal = false
    var roomShown = false
        private set

    private val main = Handler(Looper.getMainLooper())
    /**
     * Runs the lease timers of deps.scheduler on one daemon thread.
     */
    private val timers = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "dorvonor-lease").apply { isDaemon = true } }
    private lateinit var playback: PlayLifecycle
    private lateinit var token: PlayGate.Token
    private lateinit var surface: SurfaceView
    private var session: RoomSession? = null
    private var unwatchRoom: (() -> Unit)? = null
    /**
     * Media second at which up next is offered; start clears it, and the tick sets it once a
     * duration is known.
     */
    private var promptAt: Double? = null

    /**
     * 0 while no player exists.
     */
    val positionMs: Long get() = player?.currentPosition ?: 0L

    /**
     * Built on first use, which happens on the io thread inside start, after onCreate has set
     * dorvonor. The scheduler's canceller calls cancel(false), so a timer that is already running
     * is not interrupted.
     */
    private val deps by lazy {
        PlayDeps(
            api = HttpPlayApi(dorvonor.playHttp),
            origin = dorvonor.playHttp.origin,
            store = SharedPrefsCapsStore(getSharedPreferences(PREFS, Context.MODE_PRIVATE)),
            scheduler = Scheduler { delayMs, work ->
                val f = timers.schedule({ work() }, delayMs, TimeUnit.MILLISECONDS)
                ({ f.cancel(false); Unit })
            },
        )
    }

    /**
     * Reads the launch extras, restores the timing offsets, lays out the views, takes the first
     * playback token and starts; with a profile, start waits until saved progress has loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EXTRA_TV_MODE wins; without it, the leanback feature decides, and that also picks the
        // default device label below.
        tv = intent.getBooleanExtra(EXTRA_TV_MODE, packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK))
        val label = intent.getStringExtra(EXTRA_DEVICE) ?: if (tv) "TV" else "Phone"
        dorvonor = Dorvonor.get(this, label)
        // The season and episode extras default to -1 and become null, so a title launched without
        // them has no next episode and no subline.
        content = ContentRef(
            kind = intent.getStringExtra(EXTRA_KIND) ?: "movie",
            imdbId = intent.getStringExtra(EXTRA_ID) ?: "",
            title = intent.getStringExtra(EXTRA_TITLE) ?: "",
            season = intent.getIntExtra(EXTRA_SEASON, -1).takeIf { it >= 0 },
            episode = intent.getIntExtra(EXTRA_EPISODE, -1).takeIf { it >= 0 },
        )
        // Empty when the extra is missing or cannot be parsed.
        seasons = seasonsOf(intent.getStringExtra(EXTRA_SEASONS))
        roomId = intent.getStringExtra(EXTRA_ROOM)
        state = Watched(PlayerUi(tv = tv, title = content.title, canPip = !tv))
        val key = timingKey()
        // A title's own offsets, else the device's saved player options (settings' playback timing).
        val saved = PlayerOptions.read(this)
        // Example: imdbId tt1, season 2 and episode 5 give the key tt1:2:5, so the offsets come
        // from tt1:2:5:audio and tt1:2:5:subtitle, each falling back to the saved option.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).let { timing.set(it.getLong("$key:audio", saved.audioOffsetMs), it.getLong("$key:subtitle", saved.subtitleOffsetMs)) }
        advance.accept(content, 0L)
        progress = intent.getStringExtra(EXTRA_PROFILE)?.let { ProfileProgress(dorvonor.http, it, mediaId(content)) }

        surface = SurfaceView(this)
        heading = TextView(this).apply { text = headingText(); gravity = Gravity.TOP or Gravity.START; setPadding(48, 32, 48, 0) }
        val root = FrameLayout(this)
        root.addView(surface, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(heading)
        // When no chrome is found, only the surface and the heading are shown.
        PlayerChrome.find()?.let { root.addView(it.create(this, PlayerActivityHost(this))) }
        setContentView(root)

        playback = PlayLifecycle(this)
        // The token is presented with later load and discard calls; onStart takes a new one when
        // the gate is no longer in the foreground.
        token = playback.resume()
        roomId?.let { attachRoom() }
        // With a profile, start waits for the load on progressIo and begins at the saved position,
        // unless the activity was destroyed in the meantime.
        val p = progress
        if (p == null) start(0L)
        else progressIo.execute { p.load(); runOnUiThread { if (!isDestroyed) start(p.resumeMs()) } }
        // The tick reposts itself until onDestroy removes all callbacks.
        main.postDelayed(tick, TICK_MS)
    }

    override fun onStart() {
        super.onStart()
        if (!playback.gate.foreground) token = playback.resume()
    }

    override fun onStop() {
        super.onStop()
        // In picture-in-picture the player keeps going; otherwise playback stops, the player
        // pauses and progress is flushed.
        if (!isInPictureInPictureMode) {
            playback.stop()
            player?.pause()
            progress?.let { p -> progressIo.execute { p.flush() } }
        }
    }

    override fun onDestroy() {
        // Callbacks are removed first, so no tick touches a player that is being released.
        // progressIo.shutdown still runs tasks already queued, such as the flush from onStop.
        main.removeCallbacksAndMessages(null)
        playback.destroy()
        play?.let { closePlay(it) }
        play = null
        releasePlayback()
        unwatchRoom?.invoke()
        timers.shutdown()
        progressIo.shutdown()
        super.onDestroy()
    }

    // ---- the play: plan, lease, link ----

    /** Plans and leases [content] anew and plays it from [ms]. */
    fun start(ms: Long) {
        // Captured so that every answer below can check that no newer start has begun.
        val g = ++generation
        // The previous Play goes to playback.discard before a new one is opened.
        play?.let { playback.discard(token, it) }
        play = null
        promptAt = null
        upNext = UpNext(0)
        heading.text = headingText()
        // Resets the screen to LOADING and clears the error, up next and chooser left from the
        // previous title.
        state.value = state.value.copy(phase = PlayerPhase.LOADING, error = "", errorCode = "", title = content.title,
            subline = subline(), episodes = episodeChoices(), seasonNumber = content.season, hasNext = nextRef() != null,
            upNext = null, chooserTitle = "", chooserRows = emptyList())
        val prefs = Preferences(audio = null)
        val platform = if (tv) "android-tv" else "android"
        dorvonor.io.execute {
            val opened = runCatching {
                // Errors that Play raises later reach fail only while this start is still current.
                val p = Play.open(content, prefs, DeviceCaps.device(this, platform), deps) { e ->
                    runOnUiThread { if (g == generation) fail(e.code) }
                }
                // While a chooser is pending there is no link yet. If direct fails, p is closed
                // before the exception is rethrown, so it is not left open.
                p to (if (p.choosing) null else try { p.direct() } catch (e: Throwable) { closePlay(p); throw e })
            }
            runOnUiThread {
                val (p, link) = opened.getOrElse { e ->
                    if (g == generation && !isDestroyed) fail((e as? PlayError)?.code ?: "network")
                    return@runOnUiThread
                }
                // When the answer is stale or the activity is destroyed, the freshly opened Play
                // is closed instead of kept.
                if (g != generation || isDestroyed) { closePlay(p); return@runOnUiThread }
                play = p
                p.report("planned", mapOf("quality" to p.tier))
                // No link means the viewer must choose a copy first; the source is offered to a
                // room in either case.
                if (link == null) showChooser(p) else load(p, link, ms)
                offerSource(p)
            }
        }
    }

    private fun load(p: Play, link: DirectLink, ms: Long) {
        // When playback.load returns false, nothing else happens here: state stays as it was and
        // no loaded report is sent.
        if (!playback.load(token, link, ms, wantPlaying)) return
        state.value = state.value.copy(phase = PlayerPhase.BUFFERING, tier = p.tier, qualities = p.plan.qualities,
            qualityAuto = p.mode == "auto", chooserTitle = "", chooserRows = emptyList())
        p.report("loaded", mapOf("transport" to link.transport))
    }

    private fun showChooser(p: Play) {
        // Each row joins quality, language and a non-empty name with a middle dot; for example,
        // 1080p, en and an empty name give 1080p · en.
        val rows = p.chooser?.rows().orEmpty().map { (language, row) -> listOfNotNull(row.quality, language, row.name.ifEmpty { null }).joinToString(" · ") }
        state.value = state.value.copy(phase = PlayerPhase.CHOOSING, chooserTitle = p.chooser?.reason ?: "", chooserRows = rows)
    }

    /** The viewer picked [copyId] in the chooser of [p] (generation [gen]). */
    fun pick(p: Play, copyId: String, gen: Int) {
        state.value = state.value.copy(phase = PlayerPhase.LOADING)
        dorvonor.io.execute {
            val got = runCatching { p.choose(copyId); p.direct() }
            runOnUiThread {
                // Drops the answer when a newer start has run or the current play is no longer p.
                if (gen != generation || play !== p) return@runOnUiThread
                got.fold({ load(p, it, 0L) }, { fail((it as? PlayError)?.code ?: "network") })
            }
        }
    }

    /** Switches to quality [id] ("auto" lets the server choose) at the current position. */
    fun changeQuality(id: String) {
        val p = play ?: return
        val g = generation
        // The position is captured now, so the new link resumes where the old one was.
        val at = positionMs
        dorvonor.io.execute {
            val got = runCatching { p.switchQuality(id, id == "auto"); p.direct() }
            runOnUiThread {
                if (g != generation) return@runOnUiThread
                got.fold({ load(p, it, at) }, { fail((it as? PlayError)?.code ?: "network") })
            }
        }
    }

    private fun fail(code: String) {
        // Stops the player, reports the code and shows it as both errorCode and error.
        player?.stop()
        play?.report("error", mapOf("code" to code))
        state.value = state.value.copy(phase = PlayerPhase.ERROR, errorCode = code, error = code)
    }

    // ---- PlaybackIo ----

    override fun startPlayback(link: DirectLink, startMs: Long, autoplay: Boolean) {
        // One ExoPlayer is built on first need and reused for every later link until
        // releasePlayback.
        val exo = player ?: buildPlayer().also { player = it }
        exo.setMediaItem(MediaItem.Builder().setUri(link.url).setMimeType(link.contentType).build(), startMs)
        exo.playWhenReady = autoplay
        exo.prepare()
    }

    override fun startService() {
        val exo = player ?: return
        // The media session is rebuilt only when the active one wraps another player, and that one
        // is released first; the new session's id comes from this activity's identity hash.
        if (PlayerSessionService.active?.player !== exo) {
            PlayerSessionService.active?.release()
            PlayerSessionService.active = MediaSession.Builder(this, exo).setId("dorvonor-${System.identityHashCode(this)}").build()
        }
        // Android may refuse to start a service, for instance from the background; the exception
        // is dropped.
        runCatching { startService(Intent(this, PlayerSessionService::class.java)) }
    }

    override fun releasePlayback() {
        val exo = player ?: return
        // Only a session that wraps this player is released and cleared; one belonging to another
        // player is left alone.
        PlayerSessionService.active?.takeIf { it.player === exo }?.let { it.release(); PlayerSessionService.active = null }
        exo.release()
        player = null
    }

    override fun closePlay(play: Play) {
        // Play.close runs on the io thread rather than the main thread.
        dorvonor.io.execute { play.close() }
    }

    private fun buildPlayer(): ExoPlayer {
        val buffer = BufferPolicy.of(0, false, false)
        val exo = ExoPlayer.Builder(this, timing.renderers(this))
            .setTrackSelector(DescribedAudio.Selector(this))
            .setLoadControl(DefaultLoadControl.Builder()
                .setTargetBufferBytes(buffer.targetBytes)
                .setBufferDurationsMs(buffer.minMs, buffer.maxMs, buffer.forPlaybackMs, buffer.afterRebufferMs).build())
            .build()
        exo.setVideoSurfaceView(surface)
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // READY is reached again after every rebuffer or seek, so first-frame may be
                // reported more than once.
                if (playbackState == Player.STATE_READY) play?.report("first-frame")
                publishUi()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) = publishUi()

            override fun onPlayerError(error: PlaybackException) {
                play?.report("player-error", mapOf("code" to error.errorCodeName))
                // ERROR is sticky in publishUi, so this phase stays until the next start or load
                // replaces it.
                state.value = state.value.copy(phase = PlayerPhase.ERROR, errorCode = "playback", error = error.errorCodeName)
            }
        })
        return exo
    }

    // ---- the chrome's verbs ----

    fun toggle() = setPlaying(player?.isPlaying != true)

    fun setPlaying(playing: Boolean) {
        wantPlaying = playing
        player?.playWhenReady = playing
        // Only a room host sends its intent, with the position in seconds.
        session()?.takeIf { it.state.isHost }?.intent(playing, positionMs / 1000.0)
        publishUi()
    }

    fun seekTo(ms: Long) {
        player?.seekTo(ms.coerceAtLeast(0L))
        // A host sends the new position in seconds together with its current play wish.
        session()?.takeIf { it.state.isHost }?.intent(wantPlaying, ms / 1000.0)
        publishUi()
    }

    /**
     * Example: at 5000 ms, a delta of -10000 asks for -5000, which seekTo clamps to 0 for the
     * player.
     */
    fun seekBy(deltaMs: Long) = seekTo(positionMs + deltaMs)

    /** Moves on to the next episode, when there is one. */
    fun playNext() {
        val next = nextRef() ?: return
        // Passes next to advance.accepted with the epoch of the currently accepted entry, or 0
        // when there is none.
        advance.accepted(next, advance.accepted?.epoch ?: 0L)
        content = next
        wantPlaying = true
        start(0L)
    }

    fun leave() {
        progress?.let { p -> progressIo.execute { p.flush() } }
        finish()
    }

    fun pip() {
        if (tv) return
        // Entering picture-in-picture can throw when the activity does not allow it; the failure
        // is ignored.
        runCatching { enterPictureInPictureMode(PictureInPictureParams.Builder().build()) }
    }

    fun selectTrack(type: Int, index: Int) {
        val exo = player ?: return
        // The index counts only groups of this type, in currentTracks order, which is the order
        // publishUi lists them in; so a choice's position maps back to its group here.
        val groups = exo.currentTracks.groups.filter { it.type == type }
        val params = exo.trackSelectionParameters.buildUpon()
        if (index < 0) {
            // A negative index turns the whole track type off.
            params.setTrackTypeDisabled(type, true)
        } else {
            // An out-of-range index changes nothing; otherwise the override picks the group's
            // first track.
            val group = groups.getOrNull(index) ?: return
            params.setTrackTypeDisabled(type, false).setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, 0))
        }
        exo.trackSelectionParameters = params.build()
        publishUi()
    }

    /** The key the audio and subtitle offsets are saved under: the title, and the episode for a series. */
    fun timingKey(): String = listOfNotNull(content.imdbId, content.season, content.episode).joinToString(":")

    /**
     * Example: the title Show with the subline S1 E2 · Pilot gives Show — S1 E2 · Pilot; either
     * part is left out when it is empty.
     */
    fun headingText(): String = listOfNotNull(content.title.ifEmpty { null }, subline().ifEmpty { null }).joinToString(" — ")

    /** Re-reads the player into [state]. */
    fun publishUi() {
        val exo = player
        val ui = state.value
        val phase = when {
            // ERROR and CHOOSING stay until start or load replaces them, and with no player the
            // phase is left alone.
            ui.phase == PlayerPhase.ERROR || ui.phase == PlayerPhase.CHOOSING || exo == null -> ui.phase
            exo.playbackState == Player.STATE_ENDED -> PlayerPhase.ENDED
            exo.playbackState == Player.STATE_BUFFERING -> PlayerPhase.BUFFERING
            // READY splits on playWhenReady; IDLE keeps the previous phase.
            exo.playbackState == Player.STATE_READY -> if (exo.playWhenReady) PlayerPhase.PLAYING else PlayerPhase.PAUSED
            else -> ui.phase
        }
        val tracks = exo?.currentTracks?.groups.orEmpty()
        fun choices(type: Int) = tracks.filter { it.type == type }.mapIndexed { i, g ->
            val f = g.getTrackFormat(0)
            // Uses the label, else the language's display name, else the 1-based position among
            // tracks of that type.
            TrackChoice(f.label ?: f.language?.let { Locale(it).displayLanguage } ?: "${i + 1}", g.isSelected)
        }
        // Fields the player cannot give keep their last value, and an unset duration keeps the old
        // one; with no player, muted is false.
        state.value = ui.copy(
            phase = phase,
            positionMs = exo?.currentPosition ?: ui.positionMs,
            durationMs = exo?.duration?.takeIf { it != C.TIME_UNSET } ?: ui.durationMs,
            bufferedMs = exo?.bufferedPosition ?: ui.bufferedMs,
            audio = choices(C.TRACK_TYPE_AUDIO),
            subtitles = choices(C.TRACK_TYPE_TEXT),
            subtitlesOn = tracks.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected },
            audioOffsetMs = timing.audioOffsetMs,
            subtitleOffsetMs = timing.subtitleOffsetMs,
            volume = exo?.volume ?: ui.volume,
            muted = exo?.volume == 0f,
            inRoom = session != null,
            inPip = isInPictureInPictureMode,
        )
    }

    // ---- rooms ----

    fun session(): RoomSession? = session

    /** Joins [roomId] and mirrors its members into [state]. */
    fun attachRoom() {
        // Opens the room on the io thread; a failure leaves no session and nothing shown.
        val id = roomId ?: return
        val label = PlayerActivityHost(this).deviceLabel
        dorvonor.io.execute {
            val s = runCatching { dorvonor.rooms.open(id, label) }.getOrNull() ?: return@execute
            runOnUiThread {
                if (isDestroyed) return@runOnUiThread
                session = s
                // Any earlier watcher is removed before the new one is installed, so only one of
                // them mirrors members.
                unwatchRoom?.invoke()
                unwatchRoom = s.watch { st -> runOnUiThread { state.value = state.value.copy(inRoom = true, roomMembers = st.room?.members?.size ?: 0) } }
                // A Play that is already running is offered now, because its offer from start
                // returned early while there was no session.
                play?.let { offerSource(it) }
            }
        }
    }

    /** Offers the playing copy as the room's source. */
    fun offerSource(p: Play) {
        val s = session ?: return
        // Without a plan start there is nothing to offer.
        val start = p.plan.start ?: return
        dorvonor.io.execute { RoomPlay.offerSource(s, p.content, start) }
    }

    fun showRoom(show: Boolean) {
        roomShown = show
        publishUi()
    }

    // ---- the tick: position, progress, up next, room steering ----

    private val tick = object : Runnable {
        override fun run() {
            val exo = player
            // While no player or play exists, the tick only reposts itself.
            if (exo != null && play != null) {
                publishUi()
                val ui = state.value
                // Stays 0 until the player knows its duration, which keeps promptAt unset until
                // then.
                val durationSec = ui.durationMs / 1000.0
                // No chapters: neither the plan nor anything else in the code carries a title's chapters.
                if (promptAt == null && durationSec > 0) promptAt = UpNext.promptAt(emptyList(), durationSec)
                val phase = when (ui.phase) {
                    PlayerPhase.PLAYING -> UpNext.Phase.PLAYING
                    PlayerPhase.PAUSED -> UpNext.Phase.PAUSED
                    PlayerPhase.BUFFERING -> UpNext.Phase.BUFFERING
                    PlayerPhase.ENDED -> UpNext.Phase.ENDED
                    else -> UpNext.Phase.OTHER
                }
                val next = nextRef()
                // Both availability flags are whether a next episode exists.
                val card = upNext.update(0, phase, ui.positionMs / 1000.0, durationSec, promptAt, next != null, next != null)
                // Example: a next entry of season 2, episode 5 labels the card S2E5, with the
                // episode title, or else the title.
                state.value = state.value.copy(upNext = card?.let { c ->
                    next?.let { UpNextCard(c.countdownSec, "S${it.season}E${it.episode}", episodeTitle(it) ?: it.title) }
                })
                // When the countdown is taken, playNext restarts on the next episode.
                if (card != null && upNext.take()) playNext()
                // Progress advances only while the player is actually playing.
                if (exo.isPlaying) progress?.update(ui.positionMs / 1000.0, durationSec)
                session()?.let { s ->
                    s.ready(if (exo.isPlaying) "playing" else if (ui.busy) "buffering" else "ready", ui.positionMs / 1000.0,
                        (ui.bufferedMs - ui.positionMs).coerceAtLeast(0L) / 1000.0)
                    // The sample counts as paused when playWhenReady is off. A steering answer can
                    // seek, play, pause and set a rate.
                    s.steer(MediaSample(ui.positionMs / 1000.0, !exo.playWhenReady, false), SystemClock.elapsedRealtime())?.let { steer ->
                        steer.seekTo?.let { exo.seekTo((it * 1000).toLong()) }
                        if (steer.play) exo.playWhenReady = true
                        if (steer.pause) exo.playWhenReady = false
                        // The rate is clamped to between 0.5 and 2 times normal speed.
                        exo.playbackParameters = PlaybackParameters(steer.rate.toFloat().coerceIn(0.5f, 2f))
                    }
                }
            }
            // Reposts whether or not a player exists.
            main.postDelayed(this, TICK_MS)
        }
    }

    // ---- series ----

    private fun nextRef(): ContentRef? {
        // Needs a season, an episode, the kind series and a following entry in seasons; otherwise
        // the result is null.
        val s = content.season ?: return null
        val e = content.episode ?: return null
        if (content.kind != "series") return null
        val (ns, ne) = nextEpisode(seasons, s, e) ?: return null
        return content.copy(season = ns, episode = ne)
    }

    /**
     * Null when seasons lacks that season or that episode.
     */
    private fun episodeTitle(ref: ContentRef): String? =
        seasons.firstOrNull { it.season == ref.season }?.episodes?.firstOrNull { it.episode == ref.episode }?.title

    /**
     * Example: S1 E2 · Pilot, or just S1 E2 when there is no title; empty when the season or
     * episode is missing.
     */
    private fun subline(): String {
        val s = content.season ?: return ""
        val e = content.episode ?: return ""
        return listOfNotNull("S$s E$e", episodeTitle(content)).joinToString(" · ")
    }

    /**
     * Episodes of the current season, marking the one that is playing; empty when seasons lacks
     * that season.
     */
    private fun episodeChoices(): List<EpisodeChoice> =
        seasons.firstOrNull { it.season == content.season }?.episodes.orEmpty()
            .map { EpisodeChoice(it.season, it.episode, it.title, it.episode == content.episode) }

    companion object {
        private const val PREFS = "dorvonor-play"
        private const val TICK_MS = 500L
        /**
         * Keys of the launch extras; intent writes them and onCreate reads them.
         */
        const val EXTRA_TV_MODE = "tv.dorvonor.play.offline"
        const val EXTRA_DEVICE = "tv.dorvonor.play.device"
        const val EXTRA_KIND = "tv.dorvonor.play.kind"
        const val EXTRA_ID = "tv.dorvonor.play.id"
        const val EXTRA_TITLE = "tv.dorvonor.play.title"
        const val EXTRA_SEASON = "tv.dorvonor.play.season"
        const val EXTRA_EPISODE = "tv.dorvonor.play.episode"
        const val EXTRA_SEASONS = "tv.dorvonor.play.seasons"
        const val EXTRA_ROOM = "tv.dorvonor.play.room"
        const val EXTRA_PROFILE = "tv.dorvonor.play.profile"

        /** The intent that plays [id]; [seasons] are the title's net.Season list (for up next and the episode list). */
        @JvmStatic
        fun intent(
            context: Context, tvMode: Boolean, deviceLabel: String, kind: String, id: String, title: String,
            season: Int?, episode: Int?, seasons: List<*>, roomId: String?,
        ): Intent = Intent(context, PlayerActivity::class.java)
            .putExtra(EXTRA_TV_MODE, tvMode)
            .putExtra(EXTRA_DEVICE, deviceLabel)
            .putExtra(EXTRA_KIND, kind)
            .putExtra(EXTRA_ID, id)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_SEASON, season ?: -1)
            .putExtra(EXTRA_EPISODE, episode ?: -1)
            .putExtra(EXTRA_SEASONS, JSONArray(seasons.filterIsInstance<Season>().map { s ->
                JSONObject().put("season", s.season).put("episodes", JSONArray(s.episodes.map { e ->
                    JSONObject().put("episode", e.episode).put("title", e.title)
                }))
            }).toString())
            .putExtra(EXTRA_ROOM, roomId)

        /**
         * Any missing key or bad JSON empties the whole list, not just one season. Each Episode
         * takes its season number from its parent entry and an empty last field.
         */
        private fun seasonsOf(text: String?): List<Season> = runCatching {
            val a = JSONArray(text ?: return emptyList())
            (0 until a.length()).map { i ->
                val s = a.getJSONObject(i)
                val eps = s.getJSONArray("episodes")
                Season(s.getInt("season"), (0 until eps.length()).map { j ->
                    val e = eps.getJSONObject(j)
                    Episode(s.getInt("season"), e.getInt("episode"), e.optString("title"), "")
                })
            }
        }.getOrDefault(emptyList())

        /** The media record id of [c]: "movie:tt…" or "series:tt…:S:E". */
        fun mediaId(c: ContentRef): String =
            if (c.kind == "series" && c.season != null && c.episode != null) "series:${c.imdbId}:${c.season}:${c.episode}" else "${c.kind}:${c.imdbId}"

        /** "m:ss", or "h:mm:ss" from an hour on. */
        @JvmStatic
        fun clock(ms: Long): String {
            // Negative ms count as 0. Example: 3725000 ms is 3725 s, which is 1 h 2 m 5 s and
            // gives 1:02:05; 65000 ms gives 1:05.
            val total = (ms.coerceAtLeast(0L) / 1000L)
            val h = total / 3600
            val m = (total / 60) % 60
            val s = total % 60
            return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%d:%02d", m, s)
        }

        /** Saves the subtitle size (one of [PlayerOptions.SIZES]). */
        @JvmStatic
        fun setSubtitleSize(context: Context, size: String) {
            // Reads the saved options and writes them back with only the size changed.
            PlayerOptions.write(context, PlayerOptions.read(context).copy(size = size))
        }

        /** GET through [http], [headers] sent as request headers. */
        @JvmStatic
        fun callApi(http: DorvonorHttp, path: String, headers: Map<*, *>?): Any? =
            http.request("GET", path, null, headers.orEmpty().entries.associate { (k, v) -> k.toString() to v.toString() })

        @JvmStatic
        fun postApi(http: DorvonorHttp, path: String, body: JSONObject): Any? = DorvonorMediaApi(http).post(path, body)
    }
}
