/*
 * Turns an owner object and an integer kind into a zero-argument callback. Invoking it casts the
 * owner to the type that kind expects and runs one action on it: a player control, a trailer start
 * or stop, a profile save, delete or close, a sign-in or password submit, or a sign-up check. A
 * kind that does not match the owner's type fails with a ClassCastException when invoked, not when
 * the callback is built. Every path here returns Unit, and any unlisted kind, including a negative
 * one, is handled as a sign-up submit.
 */
package app.screens

import java.util.regex.Pattern
import app.player.SessionFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import avatars.avatarSlugs
import app.account.ErrorMessages
import app.account.PickerOptions
import app.account.ProfileDraft as ProfileForm
import app.account.ProfileHelper
import app.account.ProfilesViewModel
import app.account.SetPasswordViewModel
import app.account.ForgotPasswordViewModel as SignInViewModel
import app.account.SignUpErrorHandler
import app.account.SignUpErrorKind
import app.account.SignUpViewModel
import app.account.SocialViewModel
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.normaliseHandle
import tv.dorvonor.core.net.passwordProblem
import tv.dorvonor.core.net.validEmail
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.tv.R
import trailer.TrailerPlayer

// What runs in the build of this group; its Compose ui kinds (1-3, 17) stay in
// src/outside/app/screens/ActionDispatcher.kt (see the README) and fall to the default here.
/** Zero-argument callback that runs the action selected by [action] on [owner]. */
class ActionDispatcher(
    private val owner: Any?,
    private val action: Int,
) : () -> Any? {
    /** The bound method reference form its first-commit callers build (TrailerUi, ResetScreenLambda). */
    constructor(
        @Suppress("UNUSED_PARAMETER") arity: Int,
        receiver: Any?,
        @Suppress("UNUSED_PARAMETER") owner: Class<*>,
        @Suppress("UNUSED_PARAMETER") name: String,
        @Suppress("UNUSED_PARAMETER") signature: String,
        @Suppress("UNUSED_PARAMETER") flags: Int,
        kind: Int,
    ) : this(receiver, kind)

    override operator fun invoke(): Any? {
        val owner = this.owner
        when (action) {
            0 -> (owner as SocialViewModel).refreshAll()
            4 -> (owner as PlayerHost).back()
            // Kinds 5, 6 and 11 all reach the same watchTogether call, so changing the behaviour
            // of one of them alone means splitting this case.
            5 -> (owner as PlayerHost).watchTogether()
            6, 11 -> (owner as PlayerHost).watchTogether()
            7 -> (owner as PlayerHost).retry()
            8 -> (owner as PlayerHost).watchAgain()
            9 -> (owner as PlayerHost).retryProgress()
            10 -> (owner as PlayerHost).playNext()
            12 -> (owner as PlayerHost).playNext()
            13 -> (owner as PlayerHost).dismissUpNext()
            14 -> {
                val tp: TrailerPlayer = owner as TrailerPlayer
                val current = tp.currentPlay
                val started = tp.loading
                // The sound job starts only when a trailer is current and loading is false;
                // because loading is set to true before the launch, further invokes do nothing
                // while it stays true, so stopJob holds a single job.
                if (current != null && !started.value) {
                    started.value = true
                    tp.stopJob = tp.scope.launch(block = tp.soundDelay)
                }
            }
            15 -> {
                val tp: TrailerPlayer = owner as TrailerPlayer
                // videoId is cleared after stop and before onEnded, so onEnded runs with videoId
                // already null; with no current trailer nothing happens.
                if (tp.currentPlay != null) { tp.stop(); tp.videoId = null; tp.onEnded() }
            }
            16 -> (owner as TrailerPlayer).stop()
            18 -> {
                // Validate the profile form before saving it.
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                // A busy view model ignores the save, and message and dialog are cleared only
                // after this check, so a shown message survives a rejected tap.
                if (vm.busy) return Unit
                vm.message = null; vm.dialog = null
                val form: ProfileForm = vm.data
                val problem: Msg? = run {
                    val name: String = form.name
                    val colour: String? = form.avatarColor
                    // The name is judged trimmed: it must be 1 to 40 characters with no character
                    // below space and no DEL, so "  Ann  " passes as three characters while a tab
                    // or a 41-character name fails.
                    if (name.trim().isEmpty() || name.trim().length > 40 || name.trim().any { it < ' ' || it == '\u007F' }) return@run Msg(
                        R.string.pkga_profile_name)
                    val avatar: String? = form.avatarId
                    // A null avatar, colour or region is allowed; a set one must be a known slug,
                    // a '#' with exactly six hex digits ("#a1B2c3" passes, "#abc" fails) or a
                    // listed country code, and all three share one message.
                    if (avatar != null && avatar !in avatarSlugs) return@run Msg(R.string.pkga_profile_input)
                    if (colour != null && !Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(colour).matches()) return@run Msg(
                        R.string.pkga_profile_input)
                    val option: String? = form.homeRegion
                    if (option != null && option !in PickerOptions.countryCodes) return@run Msg(
                        R.string.pkga_profile_input)
                    null
                }
                // The first failed check wins, in the order name, avatar, colour, region, and
                // nothing is saved.
                if (problem != null) { vm.message = problem; return Unit }
                val editing: Profile? = vm.selectedProfile
                // With no selected profile the diff is null, so a new profile is always saved;
                // only an existing one can close without saving.
                val diff = if (editing != null) ProfileHelper.changesOf(editing, vm.data) else null
                // If an existing profile has no change to its name, look (avatar or colour) or
                // region, the editor closes without saving.
                if (diff != null && !diff.name && !diff.look && !diff.region) { if (vm.busy) return Unit; vm.selectedId = null; vm.message = null; return Unit }
                // SessionFlow.saveProfile gets the edited profile (null for a new one), the view
                // model and the current draft, run inside vm.saveProfile.
                vm.data.let { draft -> vm.saveProfile { SessionFlow.saveProfile(editing, vm, draft) } }
            }
            19 -> {
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                val p: Profile? = vm.selectedProfile
                // Delete needs a selected profile and an idle view model; otherwise the tap is
                // ignored and the message stays.
                if (p != null && !vm.busy) {
                    vm.message = null
                    vm.saveProfile { vm.deleteProfile(p) }
                }
            }
            20 -> {
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                if (vm.busy) return Unit
                // Closing is blocked while busy, so an in-flight save keeps its editor open.
                vm.selectedId = null; vm.message = null
            }
            21 -> {
                val vm: SignInViewModel = owner as SignInViewModel
                vm.error.value = null
                vm.setMessage(null)
            }
            // Kinds 22 and 23 both submit the sign-in model, as 24 and 25 both submit the
            // set-password model.
            22 -> (owner as SignInViewModel).submit()
            23 -> (owner as SignInViewModel).submit()
            24, 25 -> { var spV: SetPasswordViewModel = owner as SetPasswordViewModel; spV.submit() }
            else -> {
                val vm: SignUpViewModel = owner as SignUpViewModel
                val rule: PasswordRule = vm.rule
                val e = vm.errorKind
                // Busy is checked before anything is cleared, so a tap during a request leaves the
                // shown error in place.
                if (vm.isBusy()) return Unit
                vm.setMessage(null)
                e.value = null
                // The checks run in a fixed order: email, handle, password, repeat, invite. Only
                // the first failure is reported, and errorKind marks that one field.
                if (!validEmail(vm.email.value)) {
                    vm.setMessage(Msg(R.string.pkga_signup_email))
                    e.value = SignUpErrorKind.EMAIL
                } else {
                    val handle: String? = normaliseHandle(vm.handle.value)
                    if (handle == null) {
                        vm.setMessage(Msg(R.string.pkga_handle_format))
                        e.value = SignUpErrorKind.HANDLE
                    } else {
                        val perr: String? = passwordProblem(vm.password(), rule)
                        if (perr != null) {
                            // passwordProblem returns a code when the password breaks the rule,
                            // and ErrorMessages builds the shown text from that code and the rule.
                            vm.setMessage(ErrorMessages.passwordRuleMessage(perr, rule))
                            e.value = SignUpErrorKind.PASSWORD
                        } else if (vm.confirmation.value != vm.password()) {
                            vm.setMessage(Msg(R.string.pkga_password_mismatch))
                            e.value = SignUpErrorKind.REPEAT
                        } else if (vm.inviteOnly && vm.invite.value.isBlank()) {
                            vm.setMessage(Msg(R.string.pkga_invite_needed))
                            e.value = SignUpErrorKind.INVITE
                        } else {
                            // Registration runs on vm.account.context with the normalised handle,
                            // not the raw input; a session goes to navigator if one is set, and
                            // any failure goes to a SignUpErrorHandler of kind 0.
                            vm.launchTask({ withContext(vm.account.context) { vm.account.api.register(vm.email.value, vm.password(), handle, vm.invite.value, vm.acceptedTerms.value) } },
                                { s: Session -> vm.navigator?.invoke(s) }, { SignUpErrorHandler(vm, 0)(it) })
                        }
                    }
                }
            }
        }
        return Unit
    }

}
