package tv.dorvonor.core.play

import android.content.Intent
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * The service that publishes the current player's [MediaSession] ([active]) to media controllers.
 */
class PlayerSessionService : MediaSessionService() {
  private val exposed =
    ExposedSession<MediaSession>(::isSessionAdded, ::addSession, ::removeSession)

  /**
   * Every controller gets the same session, or null when no player is active.
   */
  override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
    active

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Exposes the session held at start time, so a session set after the service was created is
    // still added.
    exposed.expose(active)
    super.onStartCommand(intent, flags, startId)
    // START_STICKY asks the system to restart the service if it is killed.
    return START_STICKY
  }

  override fun onDestroy() {
    // Withdraw the exposed session before the service goes away.
    exposed.expose(null)
    super.onDestroy()
  }

  companion object {
    /**
     * Volatile so a write made on one thread is visible to the service's thread.
     */
    @Volatile
    internal var active: MediaSession? = null
  }
}
