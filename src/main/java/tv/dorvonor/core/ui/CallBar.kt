package tv.dorvonor.core.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.util.LinkedHashMap
import livekit.org.webrtc.RendererCommon
import livekit.org.webrtc.SurfaceViewRenderer
import tv.dorvonor.core.R
import tv.dorvonor.core.call.CallEngine
import tv.dorvonor.core.call.CallNotice
import tv.dorvonor.core.call.CallPhase
import tv.dorvonor.core.call.CallSnapshot
import tv.dorvonor.core.call.CallTile
import tv.dorvonor.core.call.MediaHandle
import tv.dorvonor.core.call.TileStatus
import tv.dorvonor.core.room.ChatStore

/**
 * The room's live-call region, rendered from [CallSnapshot] on phone and TV.
 * Phones show video tiles and camera/speaker controls; TV shows names only and
 * never asks for the camera. The bar is hidden while no engine is attached.
 *
 * No Join/Leave label ever promises a state the engine has not confirmed -
 * both read from the snapshot.
 */
internal class CallBar(
    val activity: Activity,
    private val isTv: Boolean,
    private val button: (String, () -> Unit) -> Button,
) {
    val view: LinearLayout
    private val ctx = activity

    private val join: Button = button(
        activity.getString(
            if (isTv) R.string.room_call_join_tv else R.string.room_call_join,
        ),
    ) { joinOrLeave() }
    private val mic = button(activity.getString(R.string.room_mic_on)) {
        // Toggles flip the engine's confirmed state, not the button's label.
        engine?.let { it.setMic(!it.snapshot.mic) }
    }
    private val cam = button(activity.getString(R.string.room_cam_off)) {
        engine?.let { it.setCam(!it.snapshot.cam) }
    }
    private val speaker = button(activity.getString(R.string.room_speaker_off)) {
        engine?.let { it.setSpeaker(!it.snapshot.speaker) }
    }
    private val info = text(if (isTv) 16f else 13f, MUTED)
    private val noticeView = text(if (isTv) 16f else 13f, ERROR).apply {
        visibility = View.GONE
        accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
    }
    private val grid = GridLayout(activity).apply {
        columnCount = 3
        visibility = View.GONE
    }
    private val names = text(if (isTv) 18f else 14f, TEXT).apply {
        visibility = View.GONE
    }

    private val tiles = LinkedHashMap<String, Tile>()
    private var engine: CallEngine? = null
    private var off: (() -> Unit)? = null
    private var permissionNotice: Int? = null

    init {
        view = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            // takeUnless yields null on TV, and listOfNotNull drops those buttons from the row.
            listOfNotNull(join, mic, cam.takeUnless { isTv }, speaker.takeUnless { isTv })
                .forEach { button ->
                    row.addView(
                        button,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                        ).apply { marginEnd = dp(8) },
                    )
                }
            addView(
                row,
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8) },
            )
            addView(info)
            addView(noticeView)
            // Phones render tiles, TV renders names only - one slot, never both.
            addView(
                if (isTv) names else grid,
                LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(6) },
            )
        }
    }

    internal companion object {
        private val TEXT = Color.parseColor("#f4f4f5")
        private val MUTED = Color.parseColor("#a6a6a8")
        private val ERROR = Color.parseColor("#f08a8a")
        private val SURFACE = Color.parseColor("#151517")
        private val ACCENT = Color.parseColor("#ff8fc8")

        // Request code for the call's runtime permissions; see onPermissions.
        const val REQUEST_CALL = 4710
    }

    private fun joinOrLeave() {
        val engine = this.engine ?: return
        // Any non-idle phase, including one still connecting, makes the button leave.
        if (engine.snapshot.phase != CallPhase.IDLE) {
            engine.leave()
            return
        }
        // Ask only for what the call will use: the camera is never requested on TV.
        val wanted = buildList {
            add(Manifest.permission.RECORD_AUDIO)
            if (!isTv) add(Manifest.permission.CAMERA)
        }
        val missing = wanted.filter {
            activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) joined(emptySet())
        else activity.requestPermissions(missing.toTypedArray(), REQUEST_CALL)
    }

    private fun joined(declined: Set<String>) {
        val engine = this.engine ?: return
        // Grants are re-read rather than taken from declined, so a permission granted earlier
        // still counts when the request only asked for the other.
        val gotMic = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        val gotCam = !isTv && activity.checkSelfPermission(Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        val micDenied = !gotMic
        // On TV the camera is never requested, so it is never reported as denied.
        val cameraDenied = !isTv && !gotCam
        // A declined permission without a rationale can only be granted from settings.
        val permanent = declined.any { !activity.shouldShowRequestPermissionRationale(it) }
        permissionNotice = when {
            micDenied && cameraDenied ->
                if (permanent) R.string.call_denied_both_settings else R.string.call_denied_both
            micDenied ->
                if (permanent) R.string.call_denied_mic_settings else R.string.call_denied_mic
            cameraDenied ->
                if (permanent) R.string.call_denied_camera_settings else R.string.call_denied_camera
            else -> null
        }
        engine.join(isTv, gotMic, gotCam, micDenied, cameraDenied)
    }

    /** "You" for the local tile, else the member's display name. */
    private fun label(tile: CallTile) =
        if (tile.self) ctx.getString(R.string.call_you)
        else ChatStore.display(tile.name)

    /** Every [CallNotice] the engine can raise has a line; no notice shows nothing. */
    private fun noticeText(notice: CallNotice?): Int? = when (notice) {
        null -> null
        CallNotice.MIC_DENIED -> R.string.call_denied_mic
        CallNotice.CAMERA_DENIED -> R.string.call_denied_camera
        CallNotice.NO_MIC -> R.string.call_no_mic
        CallNotice.NO_CAMERA -> R.string.call_no_camera
        CallNotice.DEGRADED -> R.string.call_degraded
    }

    private fun show(snapshot: CallSnapshot) {
        val inCall = snapshot.phase != CallPhase.IDLE
        join.setText(
            when {
                inCall -> R.string.room_call_leave
                isTv -> R.string.room_call_join_tv
                else -> R.string.room_call_join
            },
        )
        // The mic toggle only appears while the engine is capturing audio.
        mic.visibility = if (inCall && snapshot.capturing) View.VISIBLE else View.GONE
        mic.setText(if (snapshot.mic) R.string.room_mic_on else R.string.room_mic_off)
        cam.visibility =
            if (inCall && !isTv && snapshot.videoAllowed) View.VISIBLE else View.GONE
        cam.setText(if (snapshot.cam) R.string.room_cam_on else R.string.room_cam_off)
        speaker.visibility = if (inCall && !isTv) View.VISIBLE else View.GONE
        speaker.setText(
            if (snapshot.speaker) R.string.room_speaker_on else R.string.room_speaker_off,
        )
        info.text = when {
            inCall ->
                ctx.resources.getQuantityString(
                    R.plurals.call_in_call,
                    snapshot.othersInCall,
                    snapshot.othersInCall,
                )
            snapshot.othersInCall > 0 ->
                ctx.resources.getQuantityString(
                    R.plurals.call_active,
                    snapshot.othersInCall,
                    snapshot.othersInCall,
                )
            else -> ""
        }
        info.visibility = if (info.text.isEmpty()) View.GONE else View.VISIBLE
        // A notice is gone the moment the call is idle; a permission notice
        // takes precedence over the engine's own.
        val text = when {
            !inCall -> null
            // permissionNotice is set just before engine.join, so it is in place for the first
            // non-idle snapshot.
            permissionNotice != null -> permissionNotice
            else -> noticeText(snapshot.notice)
        }
        // The permission notice lasts one call; once idle it is dropped so the next join starts
        // without it.
        if (!inCall) permissionNotice = null
        noticeView.visibility = if (text == null) View.GONE else View.VISIBLE
        if (text != null) noticeView.setText(text)

        if (isTv) {
            names.visibility = if (snapshot.tiles.isEmpty()) View.GONE else View.VISIBLE
            names.text = snapshot.tiles.joinToString("\n") {
                ctx.getString(R.string.call_line, label(it), ctx.getString(state(it)))
            }
            // One description speaks every tile in reading order.
            names.contentDescription = names.text
            return
        }
        // Tiles, keyed by member: a tile changing state updates and one
        // leaving is removed.
        val ids = snapshot.tiles.map { it.memberId }
        // The keys are copied first; removing from the map while iterating its live key view would
        // throw ConcurrentModificationException.
        tiles.keys.toList().forEach { id ->
            if (id !in ids) tiles.remove(id)?.let {
                it.release()
                grid.removeView(it.frame)
            }
        }
        val width = dp(104)
        val height = dp(78)
        snapshot.tiles.forEach { t ->
            val tile = tiles[t.memberId] ?: Tile(t.memberId).also { tile ->
                grid.addView(
                    tile.frame,
                    GridLayout.LayoutParams().apply {
                        this.width = width
                        this.height = height
                        setMargins(0, 0, dp(6), dp(6))
                    },
                )
                tiles[t.memberId] = tile
            }
            tile.show(t)
        }
        grid.visibility = if (snapshot.tiles.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Every tile state has a word - a tile never implies its meaning. */
    private fun state(tile: CallTile): Int = when {
        // Order matters: connection trouble outranks away, muted and speaking, so a muted member
        // who is reconnecting reads as reconnecting.
        tile.status == TileStatus.OFFLINE || tile.status == TileStatus.INTERRUPTED ->
            R.string.call_reconnecting
        tile.status == TileStatus.CONNECTING || tile.status == TileStatus.FAILED ->
            R.string.call_connecting
        tile.away -> R.string.call_away
        !tile.mic -> R.string.call_muted
        tile.speaking -> R.string.call_speaking
        else -> R.string.call_listening
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 6 dp at density 1.75 gives 10.5 +
     * 0.5 = 11.0, so 11 px.
     */
    private fun dp(px: Int) = (px * ctx.resources.displayMetrics.density + 0.5f).toInt()

    private fun text(sp: Float, color: Int) = TextView(ctx).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        setTextColor(color)
        typeface = Typeface.DEFAULT
    }

    /** Subscribe to [engine]; null detaches and hides the bar. */
    fun attach(engine: CallEngine?) {
        // Detaching first unsubscribes the previous engine and releases its tiles before the new
        // one is stored, so a renderer is never left bound to a former engine.
        detach()
        this.engine = engine
        view.visibility = if (engine == null) View.GONE else View.VISIBLE
        off = engine?.watch { snapshot ->
            // The UI is touched on the main thread, and only while this engine
            // is still attached.
            activity.runOnUiThread {
                // A callback from an engine that was since replaced or detached can still arrive
                // through runOnUiThread; the identity check drops it so an old snapshot never
                // repaints the bar.
                if (this.engine === engine) show(snapshot)
            }
        }
    }

    /** Leaves the engine to the caller and clears only what the binding built. */
    fun detach() {
        off?.invoke()
        off = null
        // Tiles are cleared while engine is still set, because Tile.release unbinds through
        // engine; after the next line that call would do nothing.
        clearTiles()
        engine = null
    }

    /** A missing result reads as "not granted". */
    fun onPermissions(requestCode: Int, permissions: Array<String>, results: IntArray) {
        // Android delivers empty arrays when the permission request is interrupted; that neither
        // joins nor sets a notice.
        if (requestCode != REQUEST_CALL || permissions.isEmpty()) return
        val declined = buildSet {
            permissions.forEachIndexed { i, name ->
                if (results.getOrNull(i) != PackageManager.PERMISSION_GRANTED) add(name)
            }
        }
        joined(declined)
    }

    private fun clearTiles() {
        tiles.values.forEach {
            it.release()
            grid.removeView(it.frame)
        }
        tiles.clear()
    }

    private inner class Tile(val id: String) {
        val frame = FrameLayout(ctx)
        val renderer = SurfaceViewRenderer(ctx).apply {
            setZOrderMediaOverlay(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            visibility = View.GONE
        }
        val name = text(12f, TEXT).apply {
            setPadding(dp(4), dp(2), dp(4), dp(2))
            // The Long literal 0xFF000000 is narrowed to the Int for opaque black.
            setShadowLayer(3f, 0f, 1f, 0xFF000000.toInt())
            gravity = android.view.Gravity.START
        }
        /** Identity color behind the renderer, shown while there is no video. */
        val ring = GradientDrawable().apply { cornerRadius = dp(8).toFloat() }
        var bound: MediaHandle? = null
        /**
         * Starting at -1 makes the first show bind whenever a tile arrives with video or with a
         * revision other than -1.
         */
        var revision = -1

        init {
            frame.background = ring
            frame.addView(renderer, FrameLayout.LayoutParams(-1, -1))
            frame.addView(
                name,
                FrameLayout.LayoutParams(-1, -2, android.view.Gravity.BOTTOM),
            )
            frame.setPadding(dp(2), dp(2), dp(2), dp(2))
        }

        fun release() {
            // Binding null detaches this renderer from whatever video it showed.
            engine?.bind(renderer, null)
            bound = null
        }

        fun show(t: CallTile) {
            // parseColor throws on malformed colors; fall back to the surface color.
            ring.setColor(runCatching { Color.parseColor(t.color) }.getOrDefault(SURFACE))
            // Speaking reads without sound: a stroke around the same color.
            ring.setStroke(dp(2), if (t.speaking) ACCENT else 0)
            name.text = ctx.getString(R.string.call_line, label(t), ctx.getString(state(t)))
            frame.contentDescription = name.text
            // Rebind only when the video handle or its revision changed.
            if (t.video !== bound || t.revision != revision) {
                bound = t.video
                revision = t.revision
                // Self-view is mirrored.
                renderer.setMirror(t.self)
                engine?.bind(renderer, t.video)
                // The renderer hides with no video so the ring color shows through.
                renderer.visibility = if (t.video == null) View.GONE else View.VISIBLE
            }
        }
    }
}
