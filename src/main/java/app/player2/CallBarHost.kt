package app.player2

import controller.CallSurface

/** Holds the one call surface on screen: attaching a new one releases the one before it. */
class CallBarHost {
    var surface: CallSurface? = null
        private set

    fun attach(next: CallSurface) {
        surface?.takeIf { it !== next }?.detach()
        surface = next
        next.attach()
    }

    fun detach(old: CallSurface) {
        if (surface !== old) return
        old.detach()
        surface = null
    }
}
