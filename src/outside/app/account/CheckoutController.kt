package app.account

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import play.LastPlay
import app.util2.DelegateHolder
import app.runtime.ValueProvider
import app.session.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.isSubscriptionPlan

internal class CheckoutController(
    val flowBus: SessionHolder,
    val storage: DelegateHolder,
    val scope: CoroutineScope,
    actionRunner: ActionRunner
) {
    var onConfirm: () -> Unit = ValueProvider(1)
    var onDismiss: () -> Unit = ValueProvider(1)
    var refreshJob: Job? = null
    val formState: MutableState<Any?> = mutableStateOf(null)
    val errorState: MutableState<Any?> = mutableStateOf(null)
    val planState: LadderPlanState = LadderPlanState(flowBus, storage, actionRunner, scope)

    fun hasActiveSubscription(): Boolean {
        val prefs = storage.prefs as SharedPreferences
        var checkout: LastPlay? = null
        // A stored checkout exists only when the plan key is present. The rail, trial and
        // timestamp fall back to defaults.
        val plan = prefs.getString("checkout-plan", null)
        if (plan != null) {
            checkout = LastPlay(
                plan,
                prefs.getString("checkout-rail", "") ?: "",
                prefs.getBoolean("checkout-trial", false),
                prefs.getLong("checkout-at", 0L)
            )
        }
        // True only for a stored trial whose plan counts as a subscription. With no stored plan it
        // is false.
        return checkout != null && checkout.trial && isSubscriptionPlan(checkout.planId)
    }

    fun refreshCheckout() {
        val job = this.refreshJob
        // At most one refresh runs at a time. A new one starts only when there is none or the last
        // one is no longer active.
        if (job == null || !job.isActive) {
            this.refreshJob = this.scope.launch(block = RefreshCheckoutTask(this, null))
        }
    }
}
