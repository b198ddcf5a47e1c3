/*
 * Runs one suspendable job that fetches a billing portal address on the repository's dispatcher
 * and turns the outcome into model state. The public constructor fixes mode to 1 and keeps the
 * model as target. Invoking the job runs the request and drops the outcome when a newer request id
 * has replaced this one. Otherwise it maps the outcome to one of four states, writes that state,
 * and opens the address only when the state is ready. Any other mode returns Unit without doing
 * any work.
 */
package app.coroutine2

import app.account.BillFailure as RequestFailure
import app.account.Error as PortalFailed
import app.account.ErrorMessages2.errorCode
import app.account.ErrorMessages2.isAccountRequired as isAuthError
import app.account.NoCard as NoCustomer
import app.account.ProfileViewModel as BillingPortalModel
import app.account.Redirect as PortalReady
import app.account.SignedOut
import app.actions.BillingTask as RepositoryCall
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.safeCheckoutUrl

// What is in the build of this file: the billing portal's job (mode 1, the update-card model's
// load); the list scroll (mode 0) and the page load (mode 2) stay out
// (src/outside/app/coroutine2/BillingPortalCoroutine.kt, see the README).
class BillingPortalCoroutine private constructor(
    val mode: Int,
    val index: Int,
    val target: Any?,
    val holder: Any?,
) : suspend (Any?) -> Any? {

    constructor(index: Int, model: BillingPortalModel) : this(1, index, model, null)

    override suspend fun invoke(arg: Any?): Any? {
        when (mode) {
            1 -> {
                val model = target as BillingPortalModel
                // runCatching turns any throwable from the repository call or from the String cast
                // into a failed result, so the mapping below sees it instead of invoke throwing.
                val result = runCatching<String> {
                    val repository = model.store
                    withContext(repository.dispatcher) { RepositoryCall(repository, 1)() as String }
                }
                // Only the latest request may update the state.
                if (index == model.requestId) {
                    val error = result.exceptionOrNull()
                    val portalState = if (error == null) {
                        // When safeCheckoutUrl returns null for a successful reply, the reply is
                        // reported as a failure with ApiError(200, "invalid-response"), so a 200
                        // status can still end in an error state.
                        val checkoutUrl = safeCheckoutUrl(result.getOrThrow())
                        if (checkoutUrl != null) {
                            PortalReady(checkoutUrl)
                        } else {
                            PortalFailed(
                                RequestFailure(
                                    "POST /api/billing/portal",
                                    ApiError(200, "invalid-response"),
                                )
                            )
                        }
                    } else if (errorCode(error) == "no-customer") {
                        // The no-customer code is tested before the auth check, so an error that
                        // matches both becomes NoCustomer.
                        NoCustomer
                    } else if (isAuthError(error)) {
                        SignedOut
                    } else {
                        PortalFailed(RequestFailure("POST /api/billing/portal", error))
                    }
                    model.state.value = portalState
                    if (portalState is PortalReady) {
                        model.openUrl(portalState.url)
                    }
                }
                return Unit
            }
            else -> return Unit
        }
    }
}
