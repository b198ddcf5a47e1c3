package app.coroutine2

import api.loadPage
import billing.BillingPortalModel
import billing.NoCustomer
import billing.PortalFailed
import billing.PortalReady
import billing.RequestFailure
import billing.SignedOut
import billing.errorCode
import billing.isAuthError
import gestures.ScrollingScope
import kotlinx.coroutines.withContext
import lazylayout.animateScrollToItem
import network.ApiClient
import network.RepositoryCall
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.safeCheckoutUrl
import uinode.PageQuery

/**
 * One suspend function object serving three jobs chosen by mode: 0 scrolls a list, 1 requests the
 * billing portal, 2 loads a page. The target and holder fields carry each job's inputs.
 */
class BillingPortalCoroutine private constructor(
    val mode: Int,
    val index: Int,
    val target: Any?,
    val holder: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Here index is the request id, checked against model.requestId once the call finishes.
     */
    constructor(index: Int, model: BillingPortalModel) : this(1, index, model, null)

    constructor(state: ScrollableListState, index: Int) : this(0, index, state, null)

    /**
     * The page number is not stored here; it arrives as the invoke argument.
     */
    constructor(query: PageQuery, text: String) : this(2, 0, text, query)

    override suspend fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                val state = target as ScrollableListState
                val adapter = AnimatedScrollAdapter(0, arg as ScrollingScope, state)
                animateScrollToItem(adapter, index, 100, state.layoutInfo.value.density)
                return Unit
            }
            1 -> {
                val model = target as BillingPortalModel
                // Failures are captured rather than thrown, so each one can be mapped to a portal
                // state below.
                val result = runCatching<String> {
                    val repository = model.repository
                    withContext(repository.dispatcher, RepositoryCall(repository, 1))
                }
                // Only the latest request may update the state.
                if (index == model.requestId) {
                    val error = result.exceptionOrNull()
                    // Order matters: a "no-customer" code is tested before the auth check, so an
                    // error matching both yields NoCustomer, not SignedOut.
                    val portalState = if (error == null) {
                        val checkoutUrl = safeCheckoutUrl(result.getOrThrow())
                        if (checkoutUrl != null) {
                            PortalReady(checkoutUrl)
                        } else {
                            // A successful response that safeCheckoutUrl rejects is still reported
                            // as a failure, with a 200 "invalid-response" error.
                            PortalFailed(
                                RequestFailure(
                                    "POST /api/billing/portal",
                                    ApiError(200, "invalid-response"),
                                )
                            )
                        }
                    } else if (errorCode(error) == "no-customer") {
                        NoCustomer
                    } else if (isAuthError(error)) {
                        SignedOut
                    } else {
                        PortalFailed(RequestFailure("POST /api/billing/portal", error))
                    }
                    // The state is published before openUrl runs, so observers already see
                    // PortalReady when the URL opens.
                    model.state.value = portalState
                    if (portalState is PortalReady) {
                        model.openUrl(portalState.url)
                    }
                }
                return Unit
            }
            else -> {
                val query = holder as PageQuery
                val filter = query.filter as String
                // An empty filter is sent as null, and any Number argument is truncated to an Int
                // page.
                return loadPage(
                    query.client as ApiClient,
                    target as String,
                    filter.ifEmpty { null },
                    query.order as String,
                    (arg as Number).toInt(),
                )
            }
        }
    }
}
