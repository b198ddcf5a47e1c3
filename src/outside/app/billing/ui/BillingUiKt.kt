/*
 * Provides two standalone helpers. findNext resumes a regex search at a given index and wraps a
 * hit as a MatcherMatchResult. dispatchUnhandledKeyEvent handles a key event below API 28 through
 * state kept in view tags. A per-view tag object remembers the last event seen and a SparseArray
 * of weak view references keyed by key code, so a key's up event resolves to the view recorded for
 * that code and clears its entry.
 */
package app.billing.ui

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.account.GiftFailed
import app.account.GiftRedeemViewModel
import app.account.GiftRedeemed
import app.account.GiftRedeeming
import app.account.Idle
import app.account.NoCard
import app.account.ProfileViewModel
import app.account.Redirect
import app.account.SignedOut
import app.account.WaitingState
import app.config.LocalConfig
import app.palette.Palette
import app.qr.QrCode
import app.store.BillingStore
import app.theme.AppColorsLocal
import app.theme.tvDp
import app.theme.tvTextStyle
import app.ui.helpers.ErrorDetails
import app.ui.helpers.RequestFocus
import app.ui.helpers.Text
import app.ui.helpers.TvTextButton
import app.ui.helpers.resolveText
import app.ui.input.TvTextField
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.regex.Matcher
import tv.dorvonor.tv.R

/**
 * Matcher.find(from) resets the matcher and searches from that index, so a miss returns null; on a
 * hit the matcher, now holding the match, is wrapped with the original input.
 */
fun findNext(matcher: Matcher, from: Int, input: CharSequence): MatcherMatchResult? {
    if (!matcher.find(from)) return null
    return MatcherMatchResult(matcher, input)
}

/**
 * Returns true only below API 28, when the event is new to this view and a view is recorded for
 * its key code; on API 28 and above it returns false.
 */
fun dispatchUnhandledKeyEvent(v: View, event: KeyEvent): Boolean {
    if (Build.VERSION.SDK_INT < 28) {
        // The tag object is created on first use and stored on the view, so later calls share its
        // state.
        var unhandledKeyEventManager = v.getTag(R.id.tag_unhandled_key_event_manager) as y3.d0_2?
        if (unhandledKeyEventManager == null) {
            unhandledKeyEventManager = y3.d0_2()
            v.setTag(R.id.tag_unhandled_key_event_manager, unhandledKeyEventManager)
        }
        val lastEvent = unhandledKeyEventManager.c
        // The same event object is handled only once: a repeat delivery finds its weak reference
        // already stored and falls through to false.
        if (lastEvent == null || lastEvent.get() !== event) {
            unhandledKeyEventManager.c = WeakReference(event)
            if (unhandledKeyEventManager.b == null) {
                unhandledKeyEventManager.b = SparseArray()
            }
            val keyView = unhandledKeyEventManager.b!!
            var root: WeakReference<View>? = null
            // On key up, the entry for that key code is taken and removed, so a record lasts from
            // down to up; other actions only look it up.
            if (event.action == KeyEvent.ACTION_UP) {
                val idx = keyView.indexOfKey(event.keyCode)
                if (idx >= 0) {
                    root = keyView.valueAt(idx)
                    keyView.removeAt(idx)
                }
            }
            if (root == null) {
                root = keyView.get(event.keyCode)
            }
            if (root != null) {
                val rootView = root.get()
                // A cleared reference or a detached view skips the listener lookup, yet the method
                // still reports the event as handled.
                if (rootView != null && rootView.isAttachedToWindow) {
                    val listeners = rootView.getTag(R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                    if (listeners != null) {
                        val i = listeners.size - 1
                        if (i >= 0) {
                            // Any registered entry fails the listener cast.
                            listeners[i]!!
                            throw ClassCastException()
                        }
                    }
                }
                return true
            }
        }
    }
    return false
}
