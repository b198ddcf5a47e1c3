package app.editor

import app.account.LoadScoreLambda
import app.account.Pending as ProfileLoading
import app.account.ProfileViewModel
import app.account.ScoreIdle
import app.account.ScoreViewModel
import app.coroutine2.BillingPortalCoroutine as ProfileRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// What is in the build of this file: kind 1, the title score's load (ScoreViewModel.load), and the
// last kind, the update card's first portal request (ProfileViewModel.load); kinds 0, 2, 3 and 4
// stay out (src/outside/app/editor/SearchTasks.kt, see the README) and do nothing here.
/**
 * The kind decides which type owner is cast to. A mismatched owner throws.
 */
class SearchTasks(
  private val owner: Any,
  private val kind: Int
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(coroutineScope: CoroutineScope): Any? {
    fun trigger(): Any? {
      when (kind) {
        1 -> {
          val scoreModel = owner as ScoreViewModel
          // Starts a load only from the idle state.
          if (scoreModel.state.value == ScoreIdle) {
            scoreModel.scope.launch(
              block = LoadScoreLambda(scoreModel)
            )
          }
        }

        else -> {
          val profileModel = owner as ProfileViewModel
          // Bumping the version first gives every request a number newer than any before it.
          val currentRequest = ++profileModel.version
          // The state switches to loading before the request is launched.
          profileModel.state.value =
            ProfileLoading
          profileModel.scope.launch(
            block = ProfileRequest(currentRequest, profileModel) as suspend CoroutineScope.() -> Unit
          )
        }
      }
      return Unit
    }
    return trigger()
  }
}
