/*
 * Runs the social screen's callbacks by kind: kind 0 starts the privacy job, kinds 1 and 2 both
 * call search(true), and any other kind launches ScreenCoroutine with 2.
 */
package app.screens

import app.account.SocialViewModel
import app.social.ScreenCoroutine
import app.social.SocialCoroutine
import kotlinx.coroutines.launch

class PrivacyActions(
    val model: SocialViewModel,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> model.let { vm ->
                val me = vm.profile.value
                // The job needs a loaded profile, and no new job starts while "privacy" is in
                // pendingIds; the marker is written before the launch.
                if (me != null && "privacy" !in vm.pendingIds) {
                    vm.pendingRequests.value = vm.pendingIds + "privacy"
                    vm.scope.launch(block = SocialCoroutine(vm, me, null, 15))
                }
            }
            1 -> model.let { vm -> vm.search(true) }
            2 -> model.let { vm -> vm.search(true) }
            else -> model.let { vm -> vm.scope.launch(block = ScreenCoroutine(vm, null, 2)) }
        }
    }
}
