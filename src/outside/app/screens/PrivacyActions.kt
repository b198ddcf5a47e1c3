package app.screens

import app.account.SocialViewModel
import app.social.SocialCoroutine

class PrivacyActions(
    val model: SocialViewModel,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> model.let { vm ->
                val me = vm.profile.value
                // The "privacy" entry in the pending requests blocks a second request while one
                // runs. Without a profile nothing is sent.
                if (me != null && "privacy" !in vm.pendingRequests) {
                    vm.pendingRequestsState.value = vm.pendingRequests + "privacy"
                    y9.z_2.s(vm.scope, null, SocialCoroutine(vm, me, null, 15), 3)
                }
            }
            1 -> model.let { vm -> vm.search(true) }
            2 -> model.let { vm -> vm.search(true) }
            else -> model.let { vm -> y9.z_2.s(vm.scope, null, ScreenCoroutine(vm, null, 2), 3) }
        }
    }
}
