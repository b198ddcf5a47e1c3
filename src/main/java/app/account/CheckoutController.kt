package app.account

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import play.Last as LastPlay
import app.util2.DelegateHolder
import app.runtime.DisposeAction
import app.runtime.ValueProvider
import app.session.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.actions.BillingTask
import tv.dorvonor.core.net.Billing
import tv.dorvonor.core.net.isSubscriptionPlan

class CheckoutController(
    val flowBus: SessionHolder,
    val storage: DelegateHolder,
    actionRunner: () -> Any?,
    val scope: CoroutineScope,
) {
    var onConfirm: () -> Unit = ValueProvider(1) as () -> Unit
    var onDismiss: () -> Unit = ValueProvider(1) as () -> Unit
    var refreshJob: Job? = null
    val formState: MutableState<Billing?> = mutableStateOf(null)
    val errorState: MutableState<SubscriptionInfo?> = mutableStateOf(null)
    val planState: LadderPlanState = LadderPlanState(flowBus, storage, actionRunner, scope)

    fun hasActiveSubscription(): Boolean {
        val prefs = storage.delegate as SharedPreferences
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

    /** Loads the plans again. */
    fun reload() {
        scope.launch { planState.load() }
    }

    /** The plans screen opened: its plans, and the account's billing with any checkout in progress. */
    suspend fun start(routeOpen: Boolean) {
        refreshCheckout()
        planState.load()
    }

    /** The plans screen left: no more refresh (DisposeAction's default kind). */
    fun close() = DisposeAction(18, this).dispose()
}

/**
 * Fetches the account's billing (BillingTask mode 0); while a stored checkout is not yet covered by
 * it, shows it as waiting (slow after a minute) and asks again every few seconds. Once covered, the
 * checkout shows as paid, the account is refreshed (onConfirm), the checkout closes (onDismiss) and
 * the plans load again.
 */
internal class RefreshCheckoutTask(private val controller: CheckoutController, completion: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val c = controller
        val started = System.currentTimeMillis()
        while (true) {
            val billing = runCatching {
                withContext(c.flowBus.dispatcher) { BillingTask(c.flowBus, 0).invoke() as Billing }
            }.getOrNull()
            if (billing != null) c.formState.value = billing
            val plan = (c.storage.delegate as SharedPreferences).getString("checkout-plan", null) ?: return
            val now = System.currentTimeMillis()
            val covered = billing != null && if (isSubscriptionPlan(plan)) billing.subscribed else billing.premium(now)
            if (covered) {
                c.errorState.value = SubscriptionInfo(PaidStatus.PAID)
                c.onConfirm()
                c.onDismiss()
                c.planState.load()
                return
            }
            c.errorState.value = SubscriptionInfo(if (now - started > 60_000L) PaidStatus.SLOW else PaidStatus.WAITING)
            delay(3_000L)
        }
    }
}
