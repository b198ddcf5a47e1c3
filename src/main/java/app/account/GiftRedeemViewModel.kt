/*
 * Runs the gift-code redeem flow for a Compose screen. It holds the typed code and a RedeemState
 * as observable state. redeem() validates the code, switches to Loading and calls the session on
 * the given scope. The result ends in Succeeded, which also fires onDone, or in Failed.
 */
package app.account

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.session.SessionHolder
import app.account.ResourceMessage as ResText
import tv.dorvonor.core.net.giftCodeOf
import tv.dorvonor.tv.R

class GiftRedeemViewModel(
    private val api: SessionHolder,
    private val scope: CoroutineScope,
    code: String
) {
    val code = mutableStateOf(code)
    val state = mutableStateOf<RedeemState>(RedeemState.Idle)

    var onDone: () -> Unit = {}

    fun updateCode(value: String) {
        code.value = value
    }

    fun redeem() {
        // A second tap while a request is in flight is ignored.
        if (state.value == RedeemState.Loading) return
        val gift = giftCodeOf(code.value)
        // An empty parsed code fails at once with the "enter a code" text and no cause, so no
        // request is sent.
        if (gift.isEmpty()) {
            state.value = Failed(ResText(R.string.e_gift_enter, emptyList()), null)
            return
        }
        state.value = RedeemState.Loading
        scope.launch {
            runCatching { api.redeemGift(gift) }
                .onSuccess {
                    state.value = RedeemState.Succeeded
                    // onDone runs after state is set to Succeeded, so the callback already sees
                    // the final state.
                    onDone()
                }
                .onFailure { t ->
                    val failure = if (t.isGiftNotFound) RedeemFailure.NotFound else RedeemFailure.Generic
                    // The cause is kept only when the throwable is a BillFailure; any other error
                    // is stored with a null cause.
                    state.value = Failed(failure.text, t as? BillFailure)
                }
        }
    }
}
