package app.editor

import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import app.account.LoadScoreLambda
import app.account.ProfileLoading
import app.account.ProfileViewModel
import app.account.ScoreIdle
import app.account.ScoreViewModel
import app.account.SearchModel
import app.browse.AppCoroutine
import app.loader.ProfileRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.focus.FocusFallback
import ui.text.ClassifierRunner
import ui.text.SpellcheckSurface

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
        0 -> {
          val models = owner as SearchModel
          // Launches only when no title is selected.
          if (models.selectedTitle.value == null) {
            models.scope.launch(
              block = AppCoroutine(models, null, 18)
            )
          }
        }

        1 -> {
          val scoreModel = owner as ScoreViewModel
          // Starts a load only from the idle state.
          if (scoreModel.state.value == ScoreIdle) {
            scoreModel.scope.launch(
              block = LoadScoreLambda(scoreModel, null)
            )
          }
        }

        2 -> {
          // Unlike the other kinds, this one returns the block's own result.
          val block = owner as () -> Any?
          return block.invoke()
        }

        3 -> {
          FocusFallback.request(owner as FocusFallback)
        }

        4 -> {
          val runner = owner as ClassifierRunner
          val context = runner.context
          val surface = runner.surface
          // The !! throws if the classification service is unavailable.
          val manager = context.getSystemService(TextClassificationManager::class.java)
          val scope =
            when (surface) {
              SpellcheckSurface.EDIT_TEXT -> "edittext"
              SpellcheckSurface.TEXT_VIEW -> "textview"
            }
          // The session is stored on the runner and also returned.
          runner.session =
            manager!!.createTextClassificationSession(
              TextClassificationContext.Builder(context.packageName, scope).build()
            )
          return runner.session
        }

        else -> {
          val profileModel = owner as ProfileViewModel
          // Bumping the version first gives every request a number newer than any before it.
          val currentRequest = ++profileModel.version
          // The state switches to loading before the request is launched.
          profileModel.state.value =
            ProfileLoading
          profileModel.scope.launch(
            block = ProfileRequest(currentRequest, profileModel, null)
          )
        }
      }
      return Unit
    }
    return trigger()
  }
}
