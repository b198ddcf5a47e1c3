package tv.dorvonor.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** Plans and checkout, gift codes and the update-card screen against the backend stand-in (unpaid until a test pays). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BillingJobsTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    private lateinit var backend: StubBackend

    @After
    fun stopBackend() {
        closeApp(controller)
    }

    /** Signs in as ben (one profile, no PIN), runs [before] on the stand-in, then opens [link] as a user's ACTION_VIEW link would. */
    private fun open(link: String, before: (StubBackend) -> Unit = {}): AppScreen {
        backend = TestBackend.restart()
        val screen = AppScreen(controller.setup().get())
        screen.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD)
        screen.waitFor("home rows") { "Trending now" in texts() }
        before(backend)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https:///#$link")))
        return screen
    }

    @Test
    fun plansCheckoutShowsItsQrAndTheSubscriptionOnceTheTestPays() {
        val screen = open("plans")
        screen.waitFor("the plans") { "plans-title" in tags() && "plan:sub_monthly" in tags() }
        assertTrue(listOf("Monthly", "3 months", "12 months").all { it in screen.texts() })
        assertTrue("plans-covered" !in screen.tags())
        screen.click("Start free trial")
        screen.waitFor("the checkout QR") { "checkout-qr" in tags() }
        val order = backend.state.orders.values.single()
        assertTrue(order.getString("orderId") in screen.texts().single { it.startsWith("https://pay.example.test/") })
        // Nothing is paid until the test pays the checkout; then Done looks again.
        assertTrue("plans-covered" !in screen.tags())
        backend.completeCheckout(order.getString("orderId"))
        screen.click("Done")
        screen.waitFor("the subscription") { "plans-covered" in tags() && "You're covered" in texts() && "Your free trial has started." in texts() }
        // The headline card is now the account's plan, managed elsewhere.
        assertTrue("YOUR PLAN" in screen.texts() && "Manage your plan in Settings." in screen.texts())
    }

    @Test
    fun aPayOncePlanPaidByTheTestCoversTheAccountForItsMonths() {
        val screen = open("plans")
        screen.waitFor("the plans") { "plan:three" in tags() }
        screen.click("3 months")
        screen.waitFor("its payment rails") { "Pay with crypto" in texts() }
        screen.click("Pay by card")
        screen.waitFor("the checkout QR") { "checkout-qr" in tags() }
        val order = backend.state.orders.values.single()
        assertTrue(order.getString("planId") == "three" && order.getString("rail") == "card")
        backend.completeCheckout(order.getString("orderId"))
        screen.click("Done")
        screen.waitFor("the paid pack") { "plans-covered" in tags() && "Payment received via Plus." in texts() }
    }

    @Test
    fun aCheckoutTheServiceRefusesShowsItsLabelAndNoQr() {
        // A subscription whose payment failed is still live, so the service refuses a second one.
        val screen = open("plans?paid=1") { it.state.setSubscription(it.account(StubBackend.BEN_EMAIL).id, "sub_monthly", "past_due") }
        screen.waitFor("the plans") { "plans-title" in tags() && "plan:sub_monthly" in tags() }
        screen.click("Subscribe")
        screen.waitFor("the refusal") { "You already have this plan." in texts() }
        assertTrue("checkout-qr" !in screen.tags() && "plans-covered" !in screen.tags())
    }

    @Test
    fun aCheckoutThatCantReachTheServiceShowsOffline() {
        val screen = open("plans")
        screen.waitFor("the plans") { "plans-title" in tags() && "plan:sub_monthly" in tags() }
        // The stand-in goes away: the checkout (CoroutineTask 8) fails with "network", shown as offline.
        backend.close()
        screen.click("Start free trial")
        screen.waitFor("the offline text") { "You're offline." in texts() }
        assertTrue("checkout-qr" !in screen.tags())
    }

    @Test
    fun giftCodeFromALinkIsRedeemedAndAWrongOneShowsItsError() {
        val screen = open("redeem?code=gift-3m-alpha")
        screen.waitFor("the plans") { "plans-title" in tags() && "gift-code" in tags() }
        screen.click("Redeem")
        screen.waitFor("the redeemed gift") { "Gift applied." in texts() && "plans-covered" in tags() }
        screen.type("Gift code", "NOPE-1")
        screen.click("Redeem")
        screen.waitFor("the wrong code's error") { "That gift code doesn't exist." in texts() }
        // A used code is refused too (the view model shows the general failure for it).
        screen.type("Gift code", "GIFT-3M-ALPHA")
        screen.click("Redeem")
        screen.waitFor("the used code's error") { "Something went wrong." in texts() }
    }

    @Test
    fun updateCardShowsThePortalQrForAnAccountWithACard() {
        val screen = open("update-card") { it.state.setSubscription(it.account(StubBackend.BEN_EMAIL).id, "plus.sub") }
        screen.waitFor("the portal QR") { "update-card" in tags() && "checkout-qr" in tags() }
        assertTrue(screen.texts().any { it.startsWith("billing.example.test/portal/") })
    }

    @Test
    fun updateCardWithoutACardSendsToThePlans() {
        val screen = open("update-card")
        screen.waitFor("no card") { "Card payments aren't available here." in texts() }
        screen.click("See plans")
        screen.waitFor("the plans") { "plans-title" in tags() }
    }

    @Test
    fun updateCardWhenThePortalCantBeReachedShowsTheFailureAndTryAgainAsksAnew() {
        // The stand-in goes away once the home shows: the portal request fails (the model's Error state).
        val screen = open("update-card") { it.close() }
        screen.waitFor("the failure") { "Couldn't open checkout." in texts() && "Try again" in texts() }
        assertTrue("checkout-qr" !in screen.tags())
        // A fresh stand-in knows no session: Try again (ActionRunner 17) asks anew and is told to sign in.
        TestBackend.restart()
        screen.click("Try again")
        screen.waitFor("signed out") { "Sign in to upgrade." in texts() }
    }

    @Test
    fun updateCardForAnEndedSessionLeadsToTheSignIn() {
        val screen = open("update-card") { b -> synchronized(b.state) { b.state.sessions.values.forEach { it.accountId = null } } }
        screen.waitFor("signed out") { "Sign in to upgrade." in texts() }
        screen.click("Sign in")
        screen.waitFor("the sign-in screen") { "update-card" !in tags() && "Password" in texts() }
    }
}
