package app.account

import androidx.compose.runtime.mutableStateOf
import app.actions.BillingTask
import app.tasks.CoroutineTask
import app.session.SessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.Ladder
import tv.dorvonor.core.net.LadderPlan
import tv.dorvonor.core.net.Rail

/** The plan ladder of the plans screen, the chosen plan and its checkout. */
class LadderPlanState(
    val billing: SessionHolder,
    val checkoutPrefs: app.util2.DelegateHolder,
    val cardToken: () -> Any?,
    val scope: CoroutineScope,
) {
    val ladder = mutableStateOf<Ladder?>(null)
    val error = mutableStateOf<BillFailure?>(null)
    val selectedId = mutableStateOf<String?>(null)

    /** The checkout's phase; null before any. */
    val phase = mutableStateOf<BillingState?>(null)

    /** Shows the checkout page's URL. */
    var onShowCheckout: (String) -> Unit = {}

    suspend fun load() {
        error.value = null
        runCatching { withContext(billing.dispatcher) { BillingTask(billing, 2).invoke() as Ladder } }
            .onSuccess {
                ladder.value = it
                if (selectedId.value == null) selectedId.value = it.defaultPlanId
            }
            .onFailure { error.value = BillFailure("GET /api/billing/plans", it) }
    }

    fun isBusy(): Boolean = phase.value is OpeningRequest

    fun select(plan: LadderPlan) {
        if (!isBusy()) selectedId.value = plan.id
    }

    fun selectedPlan(): LadderPlan? = ladder.value?.plans?.firstOrNull { it.id == selectedId.value }

    /** Opens the checkout of the chosen plan on [rail] (CoroutineTask 8). */
    fun submitRail(rail: Rail) {
        val plan = selectedPlan() ?: return
        if (isBusy()) return
        phase.value = OpeningRequest(plan.id, rail)
        scope.launch(block = CoroutineTask(plan, rail, this, 8) as suspend CoroutineScope.() -> Unit)
    }

    /** The headline plan's subscribe button: a card checkout. */
    fun subscribe() = submitRail(Rail.CARD)

    /** A pay-once plan's button for [rail]. */
    fun pay(rail: Rail) = submitRail(rail)
}
