/*
 * Robolectric tests run an Install's account and profile calls against a stub backend that each
 * test class instance starts and closes after its test. Each case builds a fresh Install, signs in
 * or registers, and then checks both what the calls return and what later reads through session()
 * and profiles() report. Failures are caught with apiError, checked by their code, and mapped
 * through signInError or deviceFailure to the string or plural resource shown to the user.
 */
package tv.dorvonor.core.net

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.StubBackend
import stub.backend.StubBackend.Companion.ADA_EMAIL
import stub.backend.StubBackend.Companion.ADA_PASSWORD
import tv.dorvonor.core.R

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val backend = StubBackend.start()

    @After fun stop() = backend.close()

    @Test fun signInWithTheRightPasswordOnlyThenSignOut() {
        val tv = Install(backend)
        // Only the classes are compared, so any signed-out value of that type passes.
        assertEquals(SIGNED_OUT.javaClass, tv.account.session().javaClass)
        val wrong = apiError { tv.account.signIn(ADA_EMAIL, "not-her-password") }
        assertEquals("invalid-credentials", wrong.code)
        // The invalid-credentials code maps to the wrong sign-in string.
        assertEquals(R.string.dorvonor_signin_wrong, signInError(wrong).res)
        // Spaces around the email are expected not to stop the sign-in.
        val admitted = tv.signIn(" $ADA_EMAIL ", ADA_PASSWORD)
        assertEquals("ada", admitted.account.username)
        assertEquals(admitted, tv.account.session())
        // signOut returns Session.None, and session() reports None after it.
        assertTrue(tv.account.signOut() is Session.None)
        assertTrue(tv.account.session() is Session.None)
    }

    @Test fun registerAndConfirmTheEmailedCode() {
        val tv = Install(backend)
        // A fresh registration waits for email verification and starts with 5 attempts.
        val verifying = tv.profiles.register("cleo@example.test", "cleo-password-3", "cleo", null, false) as Session.Verifying
        assertEquals(5, verifying.verification.attemptsLeft)
        // Picks "000000" unless that is the code the backend last sent, in which case "111111", so
        // this guess is always wrong.
        val bad = apiError { tv.profiles.confirmEmail("000000".takeIf { it != backend.lastCode("cleo@example.test", "verify") } ?: "111111") }
        assertEquals("code-invalid", bad.code)
        // One wrong code leaves 4 attempts, and that count goes into the plural message.
        assertEquals(Msg(R.plurals.dorvonor_code_wrong_left, 4, true), deviceFailure(bad))
        // The emailed code completes registration and admits the new account, which then owns one
        // profile named after its username.
        val admitted = tv.profiles.confirmEmail(backend.lastCode("cleo@example.test", "verify")!!) as Session.Admitted
        assertEquals("cleo", admitted.account.username)
        assertEquals(listOf("cleo"), tv.account.profiles().profiles.map { it.name })
    }

    @Test fun profilesWithPinLookAndRegion() {
        val tv = Install(backend)
        tv.signIn(ADA_EMAIL, ADA_PASSWORD)
        // The seeded account has two profiles: the first is the default and the second has a PIN.
        val (main, kids) = tv.account.profiles().profiles
        assertTrue(main.isDefault && kids.pinEnabled)
        // A wrong PIN and the right PIN both report no wait time here.
        assertEquals(PinResult(false, 0), tv.account.verifyPin(kids.id, "9999"))
        assertEquals(PinResult(true, 0), tv.account.verifyPin(kids.id, StubBackend.KIDS_PIN))
        tv.profiles.setPin(main.id, "4321", null)
        // Once a PIN is set, a session for that profile reports it as locked.
        assertEquals(true, (tv.account.session(main.id) as Session.Admitted).profileLocked)
        tv.profiles.clearPin(main.id, "4321")
        val look = tv.profiles.setLook(main.id, LookPatch(avatarId = "owl", setAvatar = true, avatarColor = "#A1B2C3", setColor = true))
        // The colour is sent in upper case and expected back in lower case.
        assertEquals("owl" to "#a1b2c3", look.avatarId to look.avatarColor)
        assertEquals("DE", tv.profiles.setRegion(main.id, "DE"))
        // The rename uses a freshly fetched profile, while main still holds the state from before
        // the PIN and look changes.
        val renamed = tv.profiles.renameProfile(tv.account.profiles().profiles[0], "Ada L")
        // Renaming from that older main copy is refused as a profile conflict.
        assertEquals("profile-conflict", apiError { tv.profiles.renameProfile(main, "Stale") }.code)
        // The unknown avatar id is dropped, and the result does not follow the order of the
        // request.
        assertEquals(listOf("fox", "owl"), tv.profiles.avatars(listOf("owl", "fox", "nope")).map { it.id })
        assertEquals("profile-limit", apiError { tv.profiles.createProfile("One more") }.code)
        tv.profiles.deleteProfile(kids)
        // Deleting the second profile frees a slot under the limit, and the new name comes back
        // without its spaces.
        assertEquals("Guest", tv.profiles.createProfile(" Guest ").name)
        assertEquals("Ada L", renamed.name)
        // The handle check returns the handle without its @ and in lower case, together with why
        // it is unavailable.
        assertEquals(HandleCheck(false, "taken", "ben"), tv.profiles.checkHandle("@Ben"))
        assertFalse(tv.profiles.checkHandle("x").available)
    }
}
