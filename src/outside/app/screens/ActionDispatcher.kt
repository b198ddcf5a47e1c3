package app.screens

import android.os.Build
import android.view.View
import android.view.contentcapture.ContentCaptureSession
import java.util.regex.Pattern
import app.player.ProfileTask
import kotlinx.coroutines.launch
import menu.AccountTask
import app.icons.Avatars
import app.account.ErrorMessages
import app.account.PickerOptions
import app.account.ProfileForm
import app.account.ProfileHelper
import app.account.ProfilesViewModel
import app.account.SetPasswordViewModel
import app.account.SignInViewModel
import app.account.SignUpErrorHandler
import app.account.SignUpErrorKind
import app.account.SignUpViewModel
import app.account.SocialViewModel
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PasswordRule
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.normaliseHandle
import tv.dorvonor.core.net.passwordProblem
import tv.dorvonor.core.net.validEmail
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.tv.R
import trailer.TrailerPlayer

/** Zero-argument callback that runs the action selected by [action] on [owner]. */
class ActionDispatcher(
    private val owner: Any?,
    private val action: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        val owner = this.owner
        when (action) {
            0 -> (owner as SocialViewModel).refreshAll()
            1 -> {
                val v: View = owner as View
                val sdk = Build.VERSION.SDK_INT
                // Each platform call is gated by API level because ContentCaptureSession exists
                // only from API 29. When there is no session, the result is null.
                if (sdk >= 30) {
                    a4.a_2.f(v)
                }
                if (sdk >= 29) {
                    val s: ContentCaptureSession? = o2.a_2.a(v)
                    if (s != null) return u6.h0_2(18, s, v)
                }
                return null
            }
            2 -> return (owner as p0.d_2).K()
            3 -> {
                // Focus invalidation: push the new focus state to the pending event nodes.
                val manager = owner as p1.i_2
                val c = manager.c
                val d = manager.d
                val focusOwner = manager.a
                val target = focusOwner.f()
                if (target == null) {
                    val elements = d.b
                    val metadata = d.a
                    val last = metadata.size - 2
                    if (last >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            // Each long in metadata holds one byte per slot, eight slots per word.
                            // This test skips a word only when every byte has its high bit set and
                            // its low bit clear.
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // The count is 8 for every word except the last (i == last), where
                                // it is 7. After the last word the loop breaks.
                                val count = 8 - ((i - last).inv() ushr 31)
                                for (j in 0 until count) {
                                    // A byte below 128 (high bit clear) marks an occupied slot.
                                    // Its element sits at index i * 8 + j, so byte 2 of word 3 is
                                    // element 26.
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as p1.g_2).U(p1.f0_2.Inactive)
                                    }
                                    slot = slot shr 8
                                }
                                if (count != 8) break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                } else if (target.v_3) {
                    if (c.c(target)) {
                        target.P0()
                    }
                    val state = target.O0()
                    if (!target.i.v_3) {
                        h2.a_2.b("visitAncestors called on an unattached node")
                    }
                    var node: k1.n_2? = target.i
                    var layoutNode: k2.g0_2? = k2.l_2.x(target)
                    var focusTargets = 0
                    while (layoutNode != null) {
                        if (((layoutNode.O.g as k1.n_2).l and 0x1400) != 0) {
                            // The walk goes from the target up through its ancestors. The first
                            // node with bit 0x400 set gets the target's state. Any later such node
                            // is above it and gets ActiveParent.
                            while (node != null) {
                                val kind = node.k_2
                                if ((kind and 0x1400) != 0) {
                                    if ((kind and 0x400) != 0) {
                                        focusTargets++
                                    }
                                    if (node is p1.g_2 && d.c(node)) {
                                        if (focusTargets <= 1) {
                                            node.U(state)
                                        } else {
                                            node.U(p1.f0_2.ActiveParent)
                                        }
                                        d.l(node)
                                    }
                                }
                                node = node.m
                            }
                        }
                        layoutNode = layoutNode.v()
                        node = layoutNode?.O?.f as k2.a2_2?
                    }
                    // After the ancestor walk, every occupied slot of d is set to Inactive.
                    val elements = d.b
                    val metadata = d.a
                    val last = metadata.size - 2
                    if (last >= 0) {
                        var i = 0
                        while (true) {
                            var slot = metadata[i]
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((i - last).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xffL) < 128L) {
                                        (elements[(i shl 3) + j] as p1.g_2).U(p1.f0_2.Inactive)
                                    }
                                    slot = slot shr 8
                                }
                                if (count != 8) break
                            }
                            if (i == last) break
                            i++
                        }
                    }
                }
                // This runs after both branches, before c and d are cleared and the pending flag e
                // is reset.
                if (focusOwner.f() == null || focusOwner.c.O0() == p1.f0_2.Inactive) {
                    focusOwner.c()
                }
                c.b()
                d.b()
                manager.e = false
            }
            4 -> (owner as PlayerHost).back()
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
                val current = tp.current()
                val started = tp.started
                // started is set before launching, so a repeated call does not start a second job
                // while one is pending.
                if (current != null && !started.value) {
                    started.value = true
                    tp.job = tp.scope.launch(block = d0.a0_2(tp, null, 7))
                }
            }
            15 -> {
                val tp: TrailerPlayer = owner as TrailerPlayer
                if (tp.current() != null) { tp.stop(); tp.selection = null; tp.onFinished() }
            }
            16 -> (owner as TrailerPlayer).stop()
            17 -> return p1.h0_2.R0((owner as v.j0_2).D)
            18 -> {
                // Validate the profile form before saving it.
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                if (vm.isBusy()) return Unit
                vm.setError(null); vm.setNotice(null)
                val form: ProfileForm = vm.form()
                val problem: Msg? = run {
                    val name: String = form.name
                    val colour: String? = form.color
                    // The name is trimmed first. It must then be 1 to 40 characters long, with no
                    // control characters below space and no DEL.
                    if (name.trim().isEmpty() || name.trim().length > 40 || name.trim().any { it < ' ' || it == '\u007F' }) return@run Msg(
                        R.string.pkga_profile_name)
                    val avatar: String? = form.avatar
                    if (avatar != null && avatar !in Avatars.ids) return@run Msg(R.string.pkga_profile_input)
                    // The colour must be exactly "#" plus six hex digits, such as "#1A2b3C". Short
                    // or alpha forms are rejected.
                    if (colour != null && !Pattern.compile("^#[0-9a-fA-F]{6}$").matcher(colour).matches()) return@run Msg(
                        R.string.pkga_profile_input)
                    val option: String? = form.option
                    if (option != null && option !in PickerOptions.allowed) return@run Msg(
                        R.string.pkga_profile_input)
                    null
                }
                if (problem != null) { vm.setError(problem); return Unit }
                val editing: Profile? = vm.editedProfile()
                // diff is null when a new profile is being created, so creating always reaches the
                // save task.
                val diff = if (editing != null) ProfileHelper.diff(editing, vm.form()) else null
                // If an existing profile has no change to its name, avatar or colour, the editor
                // closes without saving.
                if (diff != null && !diff.nameChanged && !diff.avatarChanged && !diff.colorChanged) { if (vm.isBusy()) return Unit; vm.setEditor(null); vm.setError(null); return Unit }
                vm.runTask(ProfileTask(editing, vm, vm.form(), null, 3))
            }
            19 -> {
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                val p: Profile? = vm.editedProfile()
                if (p != null && !vm.isBusy()) {
                    vm.setError(null)
                    vm.runTask(AccountTask(vm, p, null, 3))
                }
            }
            20 -> {
                val vm: ProfilesViewModel = owner as ProfilesViewModel
                if (vm.isBusy()) return Unit
                vm.setEditor(null); vm.setError(null)
            }
            21 -> {
                val vm: SignInViewModel = owner as SignInViewModel
                vm.error.value = null
                vm.setNotice(null)
            }
            22 -> (owner as SignInViewModel).submit()
            23 -> (owner as SignInViewModel).submit()
            24, 25 -> { var spV: SetPasswordViewModel = owner as SetPasswordViewModel; spV.submit() }
            else -> {
                val vm: SignUpViewModel = owner as SignUpViewModel
                val rule: PasswordRule = vm.rule
                val e = vm.errorField
                if (vm.isBusy()) return Unit
                vm.setError(null)
                e.value = null
                // The checks run in a fixed order: email, handle, password, repeat, invite. Only
                // the first failure is reported, and errorField marks that one field.
                if (!validEmail(vm.email.value)) {
                    vm.setError(Msg(R.string.pkga_signup_email))
                    e.value = SignUpErrorKind.EMAIL
                } else {
                    val handle: String? = normaliseHandle(vm.handle.value)
                    if (handle == null) {
                        vm.setError(Msg(R.string.pkga_handle_format))
                        e.value = SignUpErrorKind.HANDLE
                    } else {
                        val perr: String? = passwordProblem(vm.password(), rule)
                        if (perr != null) {
                            vm.setError(ErrorMessages.forPassword(perr, rule))
                            e.value = SignUpErrorKind.PASSWORD
                        } else if (vm.repeat.value != vm.password()) {
                            vm.setError(Msg(R.string.pkga_password_mismatch))
                            e.value = SignUpErrorKind.REPEAT
                        } else if (vm.inviteRequired && vm.invite.value.isBlank()) {
                            vm.setError(Msg(R.string.pkga_invite_needed))
                            e.value = SignUpErrorKind.INVITE
                        } else {
                            // The normalised handle is sent, not the raw text field.
                            vm.runRequest(AccountTask(vm, handle, null, 5), vm.loadingText, SignUpErrorHandler(vm, 0))
                        }
                    }
                }
            }
        }
        return Unit
    }

}
