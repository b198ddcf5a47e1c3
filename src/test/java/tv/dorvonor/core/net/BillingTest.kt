/*
 * Robolectric tests read the plan ladder and redeem a gift code against a stub backend, using an
 * Install that signs in as the seeded account when the test instance is built and a backend closed
 * after each test.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test fun theLadderPicksItsHeadlineAndLeavesOutPlansWithoutAKnownRail() {
        val ladder = tv.billing.plans()
        assertEquals("sub_monthly", ladder.headline?.id)
        // The pack paid only with an unknown rail is left out.
        assertEquals(listOf("three", "twelve"), ladder.payOnce.map { it.id })
        assertEquals(listOf("plus.sub", "max.sub"), ladder.subscriptions.map { it.id })
    }

    @Test fun aGiftCodeIsNormalisedBeforeItIsRedeemed() {
        // giftCodeOf gets the raw input with spaces around it and has to normalise it before
        // redeem sends it.
        val redeemed = tv.billing.redeem(giftCodeOf(" gift-12m-beta "))
        assertEquals(12 to "max", redeemed.months to redeemed.tier)
        // Premium is checked at the current wall-clock time, so the redeemed months must cover
        // now.
        assertTrue(tv.billing.subscription().premium(System.currentTimeMillis()))
    }
}
