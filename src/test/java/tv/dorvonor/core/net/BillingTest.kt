package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend).apply { signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD) }

    @After fun stop() = backend.close()

    @Test fun unpaidUntilTheCheckoutIsPaid() {
        val before = tv.billing.subscription()
        assertNull(before.subscription)
        assertEquals("free", before.tier?.id)
        val ladder = tv.billing.plans()
        assertEquals("sub_monthly", ladder.headline?.id)
        // The pack paid only with an unknown rail is left out.
        assertEquals(listOf("three", "twelve"), ladder.payOnce.map { it.id })
        assertEquals(listOf("plus.sub", "max.sub"), ladder.subscriptions.map { it.id })
        assertTrue(ladder.trialEligible)
        val order = tv.billing.checkout("sub_monthly", Rail.CARD)
        assertEquals(order.url, safeCheckoutUrl(order.url))
        assertFalse(tv.billing.subscription().subscribed)
        backend.completeCheckout(order.orderId)
        val after = tv.billing.subscription()
        assertEquals("trialing" to "plus", after.subscription?.status to after.tier?.id)
        assertEquals("4242", tv.billing.paymentMethod().card?.last4)
        assertTrue(tv.billing.portal().startsWith("https://"))
    }

    @Test fun giftCodesRedeemOnce() {
        val redeemed = tv.billing.redeem(giftCodeOf(" gift-12m-beta "))
        assertEquals(12 to "max", redeemed.months to redeemed.tier)
        assertEquals("gift-used", apiError { tv.billing.redeem("GIFT-12M-BETA") }.code)
        assertEquals("gift-unknown", apiError { tv.billing.redeem("NOPE") }.code)
        assertTrue(tv.billing.subscription().premium(System.currentTimeMillis()))
    }
}
