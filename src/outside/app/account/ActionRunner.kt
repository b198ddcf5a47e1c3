/*
 * Runs one deferred action, chosen by kind, on an untyped receiver that is cast to what that kind
 * needs. Some kinds return an object: an input method manager, an input connection, a context
 * lookup, or a hex device hash. Other kinds clear a node's cache and invalidate it, forward the
 * receiver to a static handler on PlayerActivity, Rooms or Dorvonor, or start work in a coroutine
 * scope.
 */
package app.account

import android.content.Context
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.NewDevice
import tv.dorvonor.core.net.Rail
import tv.dorvonor.core.play.PlayerActivity
import tv.dorvonor.core.room.RoomSession
import tv.dorvonor.core.room.Rooms
import tv.dorvonor.core.ui.Dorvonor
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ScheduledFuture

class ActionRunner(
    private val kind: Int,
    private val receiver: Any
) : () -> Any? {

    override fun invoke(): Any?  {

        return when (kind) {

            // Gets the input method service through the context of the owner's view.
            1 -> { ((receiver as Owner).view as View).context.getSystemService("input_method") as InputMethodManager
               }

            // Passing false as fullEditor creates a connection in dummy mode, without full editor
            // support.
            2 -> { BaseInputConnection((receiver as InputHost).view, false)
               }

            // The cache is cleared first so that the following semantics, draw and measure passes
            // rebuild from fresh data. The branch then returns true.
            3 -> { (receiver as ItemState).cached = null
                Mapper.invalidateSemantics(receiver)
                Mapper.invalidateDraw(receiver)
                Mapper.invalidateMeasurement(receiver)
                true
               }

            // Same steps as kind 3, applied to an OtherState.
            4 -> { (receiver as OtherState).cached = null
                Mapper.invalidateSemantics(receiver)
                Mapper.invalidateDraw(receiver)
                Mapper.invalidateMeasurement(receiver)
                true
               }

            5 -> { ContextLookup.of((receiver as CoroutineScope).coroutineContext)
               }

            6 -> { PlayerActivity.onFutureAction(receiver as ScheduledFuture<*>)
               }

            7 -> { PlayerActivity.onPlayerAction(receiver as PlayerHandle)
               }

            8 -> { Rooms.onSessionAction(receiver as RoomSession)
               }

            9 -> { Rooms.onRoomsAction(receiver as Rooms)
               }

            10 -> { Dorvonor.onAppAction(receiver as Dorvonor)
               }

            11 -> { (receiver as SoundController).toggleSound()
                true
               }

            12 -> { val host = receiver as StateHolderEntry
                // Reads the bounds provided through LocalBounds. The host keeps both the bounds
                // object and a snapshot of its four edges, or null for both when no bounds are
                // provided.
                val bounds = Mapper.currentValueOf(host, LocalBounds) as Bounds?
                host.bounds = bounds
                host.snapshot = if (bounds != null) BoundsSnapshot(bounds.left, bounds.top, bounds.right, bounds.bottom) else null
                Unit
               }

            // Any exception thrown by the task is caught and dropped, so this kind returns Unit
            // either way.
            14 -> { runCatching {
                (receiver as Task).run()
            }
                Unit
               }

            // Builds a device hash. A stored device id that doesn't match DeviceIds.pattern is
            // replaced by a new random UUID and saved. The id is then joined by "~" with the
            // screen size and density (such as "1920x1080x320"), maker, model, language tag and
            // time zone.
            15 -> { val prefs = (receiver as Context).getSharedPreferences("dorvonor-billing-v1", Context.MODE_PRIVATE)
               var id = prefs.getString("device-id", null).orEmpty()
               if (!DeviceIds.pattern.matches(id)) {
                   id = UUID.randomUUID().toString()
                   // apply writes in the background; the new id is used right away and read back
                   // from preferences on later calls.
                   prefs.edit().putString("device-id", id).apply()
               }
               val metrics = receiver.resources.displayMetrics
               val signal = listOf(
                   id,
                   "${metrics.widthPixels}x${metrics.heightPixels}x${metrics.densityDpi}",
                   "${android.os.Build.MANUFACTURER}|${android.os.Build.MODEL}|${Locale.getDefault().toLanguageTag()}", TimeZone.getDefault().id,
               ).joinToString("~")
               // Hashes the joined text with SHA-256 and formats each byte as two lowercase hex
               // digits, so byte 10 becomes "0a" and the result is 64 characters long.
               MessageDigest.getInstance("SHA-256")
                   .digest(signal.toByteArray())
                   .joinToString("") { "%02x".format(it) }
               }

            18 -> { val owner = (receiver as LifecycleOwnerHolder)
               // Registers a LifecycleObserverImpl in mode 0 on the holder's lifecycle.
               owner.lifecycle.addObserver(LifecycleObserverImpl(0, owner))
                Unit
               }

            // Sets the holder's result state to Loading before launching load in the holder's
            // scope.
            19 -> { val data = receiver as PairHolder
               @Suppress("UNCHECKED_CAST")
               (data.state as MutableState<ResultState>).value = Loading
               (data.scope as CoroutineScope).launch { data.load() }
                Unit
               }

        }
    }
}
