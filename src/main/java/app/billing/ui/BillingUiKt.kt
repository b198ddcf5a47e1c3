/*
 * Renders the gift-code redemption form and the subscription-upgrade card in Compose, each drawn
 * from its view model's current state value, with the route composable building a ProfileViewModel
 * from LocalConfig and calling load once. The screens read state.value on each recomposition and
 * send user actions back to the model (updateCode, redeem, retry) or to navigation lambdas. In the
 * subscription card, one FocusRequester is shared by whichever primary button the current state
 * shows. Beneath the UI sit small helpers: null and state checks, Bundle lookup, lazy factories,
 * typeface resolution for synthetic bold and italic, and read-only copies of lists and maps.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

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
import app.account.Failed as GiftFailed
import app.account.GiftRedeemViewModel
import app.account.RedeemState.Succeeded as GiftRedeemed
import app.account.RedeemState.Loading as GiftRedeeming
import app.account.Pending as Idle
import app.account.NoCard
import app.account.ProfileViewModel
import app.account.Redirect
import app.account.SignedOut
import app.account.Error as WaitingState
import app.config.LocalConfig
import app.palette.Palette
import app.pairing.QrCode
import app.session.SessionHolder as BillingStore
import app.theme.LocalAppColors as AppColorsLocal
import app.theme.scaledDp as tvDp
import app.theme.textStyle as tvTextStyle
import app.ui.ErrorDetails
import app.ui.RequestFocus
import app.ui.AppText as Text
import app.ui.AppButton as TvTextButton
import app.ui.stringOf as resolveText
import app.entry2.EntryScreens
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.regex.Matcher
import tv.dorvonor.tv.R

@JvmField
var sReflectionAvailable: Boolean = false

@JvmField
var sDispatchKeyEventMethod: Method? = null

/**
 * Shows the code input and redeem button in one row, then a status line chosen by the model's
 * state; reading state.state.value here makes this composable recompose when that state changes.
 */
@Composable
fun GiftScreen(state: GiftRedeemViewModel) {
    // Compares against the single loading object, so every other state, including a failure,
    // leaves the button enabled with its normal label.
    val redeeming = state.state.value == GiftRedeeming
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = tvDp(8)),
        verticalArrangement = Arrangement.spacedBy(tvDp(8)),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(tvDp(12)),
            verticalAlignment = Alignment.Bottom,
        ) {
            // weight(1f) gives the input all the row width left after the fixed 200-unit button.
            Box(Modifier.weight(1f).testTag("gift-code")) {
                // Each keystroke goes to updateCode and the shown value is read back from
                // state.code, so the field's text comes only from the model; the keyboard done
                // action redeems just as the button does.
                EntryScreens.showTextInput(
                    label = stringResource(R.string.dorvonor_ui_bill_gift),
                    value = state.code.value,
                    onChange = { state.updateCode(it) },
                    onDone = { state.redeem() },
                )
            }
            TvTextButton(
                text = stringResource(if (redeeming) R.string.e_gift_redeeming else R.string.dorvonor_ui_bill_redeem),
                modifier = Modifier.width(tvDp(200)),
                height = 72f,
                horizontalPadding = 24f,
                primary = true,
                enabled = !redeeming,
                testTag = "gift-redeem",
                onClick = { state.redeem() },
            )
        }
        // Failure and success each show one line tagged gift-status inside a polite live region,
        // so accessibility services announce it; any other state shows nothing below the row.
        when (val s = state.state.value) {
            is GiftFailed -> {
                Text(
                    resolveText(s.text),
                    tvTextStyle(20, color = Palette.error, lineHeight = 28),
                    Modifier.testTag("gift-status").semantics { liveRegion = LiveRegionMode.Polite },
                )
                // The extra error detail appears only when the failure carries a cause.
                s.cause?.let { ErrorDetails(it) }
            }

            is GiftRedeemed -> {
                Text(
                    resolveText(s.text),
                    tvTextStyle(20, color = Palette.success, lineHeight = 28),
                    Modifier.testTag("gift-status").semantics { liveRegion = LiveRegionMode.Polite },
                )
            }

            else -> {
            }
        }
    }
}

/**
 * Draws one card whose body follows m.state: a waiting message, a QR code for checkout, a plans
 * prompt, a sign-in prompt, or an error with retry. Callers supply the navigation lambdas, and the
 * only model call made here is retry.
 */
@Composable
fun SubscriptionScreen(
    m: ProfileViewModel,
    onPlans: () -> Unit,
    onSettings: () -> Unit,
    onSignIn: () -> Unit,
) {
    // remember keeps one requester across recompositions, and it is handed to the primary button
    // of whichever state is shown.
    val focus = remember { FocusRequester() }
    val current = m.state.value
    // Passes null while the state is Idle, which shows no button, and the state object itself
    // otherwise.
    RequestFocus(focus, if (current == Idle) null else current)
    // The theme's background colour fills the whole screen behind the card.
    val outline = AppColorsLocal.current.background
    // The 120-unit start padding shifts the centred card to the right of the screen's middle.
    Box(
        modifier = Modifier.fillMaxSize().background(outline, RectangleShape).padding(start = tvDp(120f)),
        contentAlignment = Alignment.Center,
    ) {
        val shape = RoundedCornerShape(tvDp(24))
        // Clip, then background, then border keeps the fill inside the rounded corners; focusGroup
        // groups the card's buttons for focus search, and padding comes last so it insets the
        // content rather than the border.
        Column(
            modifier = Modifier
                .width(tvDp(820))
                .testTag("update-card")
                .clip(shape)
                .background(Palette.cardBackground, RectangleShape)
                .border(tvDp(1), Palette.cardBorder, shape)
                .focusGroup()
                .padding(tvDp(40)),
            verticalArrangement = Arrangement.spacedBy(tvDp(20)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.e_uc_title),
                tvTextStyle(36, FontWeight.Bold, lineHeight = 44),
                Modifier.semantics { heading() },
                maxLines = 3,
            )
            val bodyStyle = tvTextStyle(22, color = Palette.bodyText, lineHeight = 32)
            // Every branch except Idle ends with a primary button bound to the shared requester;
            // Idle only announces its message through a live region.
            when (val s = m.state.value) {
                Idle -> {
                    Text(
                        stringResource(R.string.e_uc_moment),
                        bodyStyle,
                        Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    )
                }

                is Redirect -> {
                    Text(stringResource(R.string.e_uc_tv_title), bodyStyle, maxLines = 3)
                    val url = s.url
                    QrCode(url, tvDp(400), Modifier.testTag("checkout-qr"), url)
                    Text(
                        url.removePrefix("https://"),
                        tvTextStyle(20, color = Palette.linkText, lineHeight = 26),
                        maxLines = 3,
                    )
                    // Done leaves through the settings callback; nothing in this branch tells the
                    // model that checkout finished.
                    TvTextButton(
                        text = stringResource(R.string.e_tv_done),
                        modifier = Modifier.width(tvDp(240)),
                        height = 64f,
                        horizontalPadding = 24f,
                        primary = true,
                        focusRequester = focus,
                        onClick = onSettings,
                    )
                }

                NoCard -> {
                    Text(stringResource(R.string.e_uc_no_card), bodyStyle, maxLines = 3)
                    TvTextButton(
                        text = stringResource(R.string.dorvonor_ui_bill_see_plans),
                        primary = true,
                        focusRequester = focus,
                        onClick = onPlans,
                    )
                }

                SignedOut -> {
                    Text(stringResource(R.string.e_uc_signed_out), bodyStyle, maxLines = 3)
                    TvTextButton(
                        text = stringResource(R.string.e_sign_in),
                        primary = true,
                        focusRequester = focus,
                        onClick = onSignIn,
                    )
                }

                is WaitingState -> {
                    Text(
                        stringResource(R.string.e_uc_failed),
                        bodyStyle,
                        Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        maxLines = 3,
                    )
                    ErrorDetails(s.cause)
                    // Retry is the focused primary action, with Settings beside it as the way out.
                    Row(horizontalArrangement = Arrangement.spacedBy(tvDp(12))) {
                        TvTextButton(
                            text = stringResource(R.string.dorvonor_entry_try_again),
                            primary = true,
                            focusRequester = focus,
                            onClick = { m.retry() },
                        )
                        TvTextButton(
                            text = stringResource(R.string.e_settings),
                            onClick = onSettings,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Creates the model once, starts its load once, and wires navigation to the config's open methods.
 */
@Composable
fun SubscriptionRoute() {
    val cfg = LocalConfig.current
    // remember keeps the same model across recompositions; the cast throws ClassCastException if
    // the config's session is not a BillingStore.
    val model = remember { ProfileViewModel(cfg.services.session as BillingStore, cfg.scope) }
    // Keyed on Unit, so load runs once when the route enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    SubscriptionScreen(model, { cfg.openPlans() }, { cfg.openSettings() }, { cfg.openSignIn() })
}

/**
 * The parameter is already typed CompositionImpl?, so the safe cast only rejects null, which ends
 * in composeRuntimeError with the fixed message.
 */
fun asComposition(composition: androidx.compose.runtime.CompositionImpl?): androidx.compose.runtime.CompositionImpl =
    composition as? androidx.compose.runtime.CompositionImpl ?: androidx.compose.runtime.composeRuntimeError("Inconsistent composition")

/**
 * Throws NullPointerException with the given message when v is null and returns normally
 * otherwise.
 */
fun checkNotNull(v: Any?, message: String) {
    if (v == null) throw NullPointerException(message)
}

/**
 * Message comes first and condition second; a false condition throws IllegalStateException with
 * that message.
 */
fun checkState(message: String, b: Boolean) {
    if (!b) throw IllegalStateException(message)
}

/**
 * getBundle yields null both when the key is missing and when the stored value is not a Bundle, so
 * either case fails requireNotNull with IllegalArgumentException.
 */
fun requireBundle(key: String, savedState: Bundle): Bundle {
    val value = savedState.getBundle(key) as Bundle?
    requireNotNull(value) { "No valid saved state was found for the key '$key'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly." }
    return value!!
}

/**
 * NONE mode skips locking, so the value must only be read from one thread.
 */
fun <T> createLazy(initializer: () -> T): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE, initializer)
}

/**
 * The default lazy mode synchronizes, so the initializer runs at most once even across threads.
 */
fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> =
    lazy(initializer)

/**
 * Returns loadedFont unchanged unless it is a Typeface and a synthetic weight or slant is wanted;
 * otherwise it builds a new Typeface, using the exact weight on API 28+ and style constants below
 * that.
 */
fun resolveTypeface(flags: Int, loadedFont: Any?, variationSettings: androidx.compose.ui.text.font.Font, style: FontWeight, fontWeightAdjustment: Int): Any? {
    if (loadedFont !is Typeface) return loadedFont
    // Bit 1 of flags allows a synthetic weight, applied only when moving from below W600 to W600
    // or above. For example, variationSettings.weight W400 with style W700 and flags 1 gives weight 700
    // on API 28+ and BOLD below it.
    val needsVariation = (flags and 1) != 0 && variationSettings.weight != style && style >= FontWeight.W600 && variationSettings.weight < FontWeight.W600
    // Flag value 2 enables the slant change: fontWeightAdjustment 1 asks for italic, any other
    // non-zero value for upright, and 0 for no change.
    val needsItalic = (flags and 2) != 0 && fontWeightAdjustment != 0
    if (!needsVariation && !needsItalic) return loadedFont

    // API 28 added Typeface.create with an int weight; without a synthetic weight, the font's own
    // weight from variationSettings is kept.
    if (Build.VERSION.SDK_INT >= 28) {
        val weight: Int
        val italic: Boolean
        weight = if (needsVariation) style.weight else variationSettings.weight.weight
        italic = if (needsItalic) (fontWeightAdjustment == 1) else false
        return Typeface.create(loadedFont, weight, italic)
    }
    // Older APIs offer only style constants, so any synthetic weight becomes BOLD; a weight change
    // plus adjustment 1 gives BOLD or ITALIC, that is bold italic.
    var newFontStyle = Typeface.NORMAL
    if (needsVariation) {
        newFontStyle = Typeface.BOLD
    }
    if (needsItalic) {
        if (fontWeightAdjustment == 1) {
            newFontStyle = newFontStyle or Typeface.ITALIC
        }
    }

    return Typeface.create(loadedFont, newFontStyle)
}

/**
 * Returns a read-only list: the shared empty list, a singleton holding the only element, or an
 * unmodifiable wrapper over a fresh ArrayList copy, so later changes to the input do not show
 * through.
 */
fun <T> immutableList(list: List<T>): List<T> {
    when (list.size) {
        0 -> return emptyList()
        1 -> return java.util.Collections.singletonList<T>(list.first())
        else -> return java.util.Collections.unmodifiableList(java.util.ArrayList<T>(list))
    }
}

/**
 * Makes the same size-based choice for maps; the LinkedHashMap copy keeps the input's iteration
 * order, and the singleton holds the only entry.
 */
fun <K, V> immutableMap(map: Map<K, V>): Map<K, V> {
    when (map.size) {
        0 -> return emptyMap()
        1 -> {
            val entry = map.entries.first()
            return Collections.singletonMap<K, V>(entry.key, entry.value)
        }

        else -> return Collections.unmodifiableMap<K, V>(LinkedHashMap(map))
    }
}
