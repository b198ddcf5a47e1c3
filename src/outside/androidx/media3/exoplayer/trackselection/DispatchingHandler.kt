/*
 * Lets one class stand for many single-method interfaces, with each instance serving as one
 * callback. The kind chosen at construction picks the branch in the methods that switch on it, and
 * target is cast to whatever object that branch needs. execute, accept, map, onApplyInsets,
 * transform, send and create ignore kind and always cast target the same way. The caller must
 * therefore pair each kind and target with the interface the instance is handed out as. The
 * branches cover bitmap downscaling, codec filtering, sample-time mapping, window insets tracking,
 * track info building, session commands, controller connection setup and player listener events.
 */
package androidx.media3.exoplayer.trackselection

import android.app.ForegroundServiceStartNotAllowedException
import android.app.PendingIntent
import android.graphics.Bitmap
import android.media.session.MediaController
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.session.StateChecks
import android.view.View
import bitmaps.BitmapLoader
import callbacks.CallbackHolder
import collect.AnswerTask
import collect.EmptyCodecList
import collect.ImmutableListBuilder
import collect.ListTransforms
import collect.MediaCodecListBuilder
import collect.PaddingKt
import concurrent.CompletedResult
import cues.CueBatch
import edge.InsetsListenerEntry
import edge.InsetsTracker
import extract.PayloadConsumer
import extract.SampleTable
import extract.SeiParser
import function.Transform
import functional.MappingFunction
import functions.BinaryCallback
import functions.UnaryCallback
import geometry.InsetValues
import insets.OnApplyInsetsListener
import insets.WindowInsetsInfo
import item.ListItem
import java.util.Objects
import mapping.KeyedBuilder
import media.MediaItemInfo
import media.MetadataInfo
import media.PlayerListener
import media.TrackGroupInfo
import mediacodec.CodecInfo
import mediacodec.CodecSelector
import mediautil.ListenerEvent
import mediautil.MediaLog
import mediautil.MediaUtil
import mediautil.MimeTypeUtil
import mediautil.ParsableBuffer
import mediautil.ValueConsumer
import observers.ObserverRegistry
import playback.PlayerSnapshot
import render.SizeLimit
import seek.PositionMapper
import session.CommandButton
import session.ConnectionState
import session.ControllerBinder
import session.ControllerImpl
import session.ControllerImplTask
import session.ControllerInfo
import session.ForegroundServiceHost
import session.PlayerCommand
import session.PlayerWrapper
import session.PositionChecks
import session.PositionInfo
import session.RemoteSessionTask
import session.SessionCommandInfo
import session.SessionImpl
import session.SessionReplies
import session.SessionResult
import session.SessionTask
import session.SessionToken
import state.ThemeState
import textreader.CaptionReader

/** Single-method callbacks of several kinds, selected by [kind] and working on [target]. */
class DispatchingHandler(val kind: Int, val target: Any?) : 
    TrackInfoFactory, 
    OnApplyInsetsListener, 
    Transform, 
    MappingFunction, 
    ValueConsumer, 
    AnswerTask, 
    PayloadConsumer, 
    PositionMapper, 
    RemoteSessionTask, 
    ControllerImplTask, 
    SessionTask, 
    PlayerCommand, 
    ListenerEvent {

  /**
   * The Int argument is ignored. A PendingIntent target always gets kind 17, which falls into the
   * session-activity branch of run.
   */
  constructor(i: Int, j: PendingIntent?) : this(17, j as Any?)
  /**
   * Kind 18 with a SessionCommandInfo target, as used by send; the value read from Bundle.EMPTY is
   * discarded.
   */
  constructor(j: SessionCommandInfo) : this(18, j) {
    Bundle.EMPTY
  }

  /**
   * Forwards the player to a ValueConsumer target; controller is not used.
   */
  override fun execute(player: PlayerWrapper, controller: ControllerInfo) {
    (target as ValueConsumer).accept(player)
  }

  /**
   * Adds each value to a MediaCodecListBuilder target, and the cast throws if value is not a
   * ListItem.
   */
  override fun accept(value: Any?) {
    (target as MediaCodecListBuilder).add(value as ListItem)
  }

  override fun apply(input: Any?): Any? {
    when (kind) {
      5 -> {
        val selector = target as CodecSelector
        val codec = input as CodecInfo?
        if (codec != null && ((selector.flags and 0x400) == 0 || !MimeTypeUtil.isRestrictedType(codec.mimeType))) {
          return codec
        }
        return null
      }
      19 -> {
        val host = target as ForegroundServiceHost
        val error = input as Throwable?
        if (Build.VERSION.SDK_INT >= 31 && error is ForegroundServiceStartNotAllowedException) {
          host.onForegroundServiceStartNotAllowedException()
        }
        return false
      }
      23 -> {
        val holder = target as CallbackHolder
        var bitmap = input as Bitmap
        val height = bitmap.height
        val width = bitmap.width
        val limit = holder.delegate as SizeLimit
        // Kind 23: when the larger side exceeds the limit, each exceeding side is reduced by one
        // pixel only. For example, 4000x3000 where only 4000 exceeds becomes 3999x3000. asShared
        // applies only to a rescaled bitmap.
        if (limit.exceeds(Math.max(height, width))) {
          val scaledHeight = if (limit.exceeds(height)) height - 1 else height
          bitmap = Bitmap.createScaledBitmap(bitmap, if (limit.exceeds(width)) width - 1 else width, scaledHeight, true)
          if (Build.VERSION.SDK_INT >= 31) {
            bitmap = bitmap.asShared()
          }
        }
        return bitmap
      }
      else -> {
        val loader = target as BitmapLoader
        var bitmap = input as Bitmap
        val width = bitmap.width
        val maxSize = loader.maxDimension
        // Default kind: scales uniformly to fit maxDimension while keeping the aspect ratio. For
        // example, 4000x2000 with a maximum of 1000 gives scale min(0.25, 0.5) = 0.25, which
        // yields 1000x500. On API 31 and later, asShared applies even when no scaling happened.
        if (width > maxSize || bitmap.height > maxSize) {
          val currentWidth = bitmap.width
          val currentHeight = bitmap.height
          val limit = maxSize.toFloat()
          val widthF = currentWidth.toFloat()
          val heightF = currentHeight.toFloat()
          val scale = Math.min(limit / widthF, limit / heightF)
          bitmap = Bitmap.createScaledBitmap(bitmap, (widthF * scale).toInt(), (heightF * scale).toInt(), true)
        }
        return if (Build.VERSION.SDK_INT >= 31) bitmap.asShared() else bitmap
      }
    }
  }

  override fun consume(timeUs: Long, data: ParsableBuffer) {
    when (kind) {
      // Kind 13 parses SEI payloads and any other kind parses user-data payloads, both into the
      // CaptionReader's outputs.
      13 -> SeiParser.consumeSei(timeUs, data, (target as CaptionReader).outputs)
      else -> SeiParser.consumeUserData(timeUs, data, (target as CaptionReader).outputs)
    }
  }

  override fun map(timeUs: Long): Long {
    val table = target as SampleTable
    // Converts microseconds to a sample index by multiplying before dividing, then passes it to
    // constrainValue with bounds 0 and sampleCount - 1. Example: 1,500,000 us at rate 44100 gives
    // 66150.
    return MediaUtil.constrainValue(timeUs * table.sampleRate / 1000000L, 0L, table.sampleCount - 1L)
  }

  override fun onApplyInsets(view: View, insets: WindowInsetsInfo): WindowInsetsInfo {
    val tracker = target as InsetsTracker
    val listeners = tracker.listeners
    val impl = insets.impl
    // The visible and stable values each combine the same two inset type masks, read once honoring
    // visibility and once ignoring it.
    val visibleInsets = InsetValues.combine(impl.getInsets(519), impl.getInsets(64))
    val stableInsets = InsetValues.combine(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64))
    // Listeners are notified only when either combined value differs from the one stored; the
    // tracker is updated before any entry dispatches.
    if (visibleInsets != tracker.insets || stableInsets != tracker.stableInsets) {
      tracker.insets = visibleInsets
      tracker.stableInsets = stableInsets
      // Walks the list backwards, so the last entry is dispatched first.
      for (i in listeners.size - 1 downTo 0) {
        val entry = listeners[i] as InsetsListenerEntry
        entry.insets = visibleInsets
        entry.stableInsets = stableInsets
        entry.dispatch()
      }
    }
    // The insets are returned unchanged.
    return insets
  }

  override fun transform(key: Any?, value: Any?): Any? {
    val source = target as PaddingKt
    val list = value as List<*>?
    val entryFunction = source.entryFunction
    // Each list is transformed through a CallbackHolder of kind 16 that captures the source's
    // entryFunction and the map key.
    return ListTransforms.transform(list, CallbackHolder(16, entryFunction, key))
  }

  override fun send(binder: ControllerBinder, seq: Int) {
    val command = target as SessionCommandInfo
    Bundle.EMPTY
    // Sends target as a custom command under the caller's sequence number.
    binder.sendCustomCommand(seq, command)
  }

  override fun create(rendererIndex: Int, group: TrackGroupInfo, support: IntArray): EmptyCodecList {
    val parameters = target as DelegateHolder
    val builder = ImmutableListBuilder.newBuilder()
    // Builds one AudioTrackInfo per track in the group, each with that track's support value, so
    // support needs at least group.length entries.
    for (trackIndex in 0 until group.length) {
      builder.add(AudioTrackInfo(rendererIndex, group, trackIndex, parameters, support[trackIndex]))
    }
    return builder.build()
  }

  override fun handle(session: SessionImpl, controller: ControllerInfo, seq: Int): Any? {
    when (kind) {
      20 -> {
        val command = target as PlayerCommand
        // Kind 20: a released session neither runs the command nor sends a result, but
        // CompletedResult.DONE is returned either way. prepareForCommand runs before execute.
        if (!session.isReleased()) {
          session.prepareForCommand()
          command.execute(session.player, controller)
          SessionReplies.sendResult(session, controller, seq, SessionResult(0))
        }
        return CompletedResult.DONE
      }
      else -> {
        // Other kinds replace the session's media items with target as the only item.
        return session.setMediaItems(controller, ImmutableListBuilder.singleton(target as MediaItemInfo), -1, -9223372036854775807L)
      }
    }
  }

  override fun run(impl: ControllerImpl) {
    when (kind) {
      15 -> {
        val state = target as ConnectionState
        val sessionBinder = state.sessionBinder
        val token = impl.token
        val controller = impl.controller
        // Kind 15: if a session binder is already set, the controller is released instead of
        // taking on the new state.
        if (impl.sessionBinder != null) {
          MediaLog.warn("MCImplBase", "Cannot be notified about the connection result many times. Probably a bug or malicious app.")
          controller.release()
        } else {
          val commandButtons = state.commandButtons
          val extras = state.sessionExtras
          impl.sessionBinder = sessionBinder
          impl.playerInfo = state.playerInfo
          impl.sessionActivity = state.sessionActivity
          impl.sessionCommands = state.sessionCommands
          impl.playerCommandsFromSession = state.playerCommandsFromSession
          impl.playerCommandsFromPlayer = state.playerCommandsFromPlayer
          // The intersected commands feed both resolved button lists, and resolvedCustomLayout
          // also reads resolvedMediaButtonPreferences, so these assignments must keep this order.
          val intersectedCommands = impl.intersectCommands(state.playerCommandsFromSession, state.playerCommandsFromPlayer)
          impl.intersectedPlayerCommands = intersectedCommands
          val customLayout = state.customLayout
          impl.customLayout = customLayout
          impl.mediaButtonPreferences = state.mediaButtonPreferences
          impl.resolvedMediaButtonPreferences = ControllerImpl.resolveMediaButtonPreferences(
            state.mediaButtonPreferences, customLayout, impl.sessionCommands, intersectedCommands, extras)
          impl.resolvedCustomLayout = ControllerImpl.resolveCustomLayout(
            impl.resolvedMediaButtonPreferences, impl.customLayout, state.sessionExtras, impl.sessionCommands,
            impl.intersectedPlayerCommands, state.interfaceVersion)
          // Only built; the resulting map is not kept.
          val buttonsByCommand = KeyedBuilder(4)
          // Only buttons whose session command has commandCode 0 are indexed, keyed by
          // customAction.
          for (index in 0 until commandButtons.size) {
            val button = commandButtons.get(index) as CommandButton
            val command = button.sessionCommand
            if (command != null && command.commandCode == 0) {
              buttonsByCommand.put(command.customAction, button)
            }
          }
          buttonsByCommand.build(true)
          // The platform token from the connection state is used first, with the original token's
          // as the fallback; without either, no platform MediaController is created.
          var platformToken = state.platformToken
          if (platformToken == null) {
            platformToken = token.impl.platformToken
          }
          if (platformToken != null) {
            impl.platformController = MediaController(impl.context, platformToken)
          }
          try {
            // If linkToDeath throws, the controller is released and the method returns before
            // connected is set or the connected token is stored.
            sessionBinder.asBinder().linkToDeath(impl.deathRecipient, 0)
          } catch (e: RemoteException) {
            controller.release()
            return
          }
          val tokenImpl = token.impl
          impl.connectedToken = SessionToken(tokenImpl.uid, state.libraryVersion, state.interfaceVersion, tokenImpl.packageName,
            state.sessionBinder, state.tokenExtras, platformToken, state.connectionInfo)
          impl.sessionExtras = extras
          // Must run on the controller's application looper and only once. connected becomes true
          // only after the binder link succeeded.
          StateChecks.checkState(Looper.myLooper() == controller.applicationHandler.getLooper())
          StateChecks.checkState(!controller.connected)
          controller.connected = true
          val dispatcher = controller.dispatcher
          // Marks the dispatcher ready and hands over any controller it was holding while
          // connecting.
          dispatcher.ready = true
          val pendingController = dispatcher.pendingController
          if (pendingController != null) {
            dispatcher.onControllerReady(pendingController)
          }
        }
      }
      16 -> {
        val update = target as PositionInfo
        // Kind 16: an update is applied only while connected with no pending updates, and only if
        // it has a later event time and PositionChecks.isNewer accepts it.
        if (impl.isConnected() && impl.pendingUpdates.isEmpty()) {
          val current = impl.playerInfo.positionInfo
          if (current.eventTimeMs < update.eventTimeMs && PositionChecks.isNewer(update, current)) {
            impl.playerInfo = impl.playerInfo.copyWithPositionInfo(update)
          }
        }
      }
      else -> {
        val pendingIntent = target as PendingIntent?
        if (impl.isConnected() && !Objects.equals(impl.sessionActivity, pendingIntent)) {
          impl.sessionActivity = pendingIntent
          val controller = impl.controller
          StateChecks.checkState(Looper.myLooper() == controller.applicationHandler.getLooper())
        }
      }
    }
  }

  override fun invoke(event: Any?) {
    when (kind) {
      // Each kind passes a different target to the listener, and kinds other than 25, 26 and 27
      // call onCues with target as a list.
      25 -> (event as PlayerListener).onCues(target as CueBatch)
      26 -> (event as PlayerListener).onMediaMetadataChanged((target as PlayerSnapshot).info.mediaMetadata)
      27 -> (event as PlayerListener).onMetadata(target as MetadataInfo)
      else -> (event as PlayerListener).onCues(target as List<Nothing>)
    }
  }

  fun removeFromCache() {
    val callback = target as BinaryCallback
    // The registry's collection is reassigned under ObserverRegistry.lock instead of being edited
    // in place.
    synchronized(ObserverRegistry.lock) {
      // Drops only the first matching entry.
      ObserverRegistry.callbacks = ObserverRegistry.callbacks - callback
    }
  }

  /**
   * target must be a ThemeState whose value is a UnaryCallback. The value is read at each call, so
   * later changes to the state take effect.
   */
  fun invokeCurrent(value: Any?) {
    ((target as ThemeState).value as UnaryCallback).invoke(value)
  }
}
