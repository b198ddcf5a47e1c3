package controller

import android.view.View
import android.widget.Button
import app.actions.RoomChatController
import app.permissions.PermissionRequest
import app.player.DorvonorActivity
import tv.dorvonor.core.ui.CallBar

/** The joined room's [CallBar], bound to the room's call engine while attached. */
class CallSurface internal constructor(internal val callBar: CallBar, val controller: RoomChatController) {
    val bar: View get() = callBar.view

    private val request = PermissionRequest(callBar::onPermissions)

    /** Binds the bar to the room's call and takes the activity's permission results. */
    fun attach() {
        (callBar.activity as? DorvonorActivity)?.permissionHolder?.request = request
        callBar.attach(controller.engine.rooms.call)
    }

    fun detach() {
        callBar.detach()
        (callBar.activity as? DorvonorActivity)?.permissionHolder?.let { if (it.request === request) it.request = null }
    }

    companion object {
        /** The bar's buttons: a plain [Button] with [label] that runs [onClick]. */
        fun button(activity: android.app.Activity, label: String, onClick: () -> Unit): Button =
            Button(activity).apply {
                text = label
                setOnClickListener { onClick() }
            }
    }
}
