/*
 * Runs a focus, search or text-classification task chosen by kind, casting the owner to the type
 * that kind needs. Kind 2 returns its callable's result and kind 4 returns the new classification
 * session. Every other kind returns Unit, including kinds that match no branch.
 */
package app.editor

import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextClassificationManager
import app.account.SearchModel
import app.browse.AppCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ui.focus.FocusFallback
import ui.text.ClassifierRunner
import ui.text.SpellcheckSurface

class SearchTasks(
  private val owner: Any,
  private val kind: Int
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(coroutineScope: CoroutineScope): Any? {
    fun trigger(): Any? {
      when (kind) {
        0 -> {
          val models = owner as SearchModel
          // AppCoroutine is launched only while no title is selected, and otherwise this kind does
          // nothing.
          if (models.selectedTitle.value == null) {
            models.scope.launch(
              block = AppCoroutine(models, null, 18)
            )
          }
        }

        2 -> {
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
          val manager = context.getSystemService(TextClassificationManager::class.java)
          // The exhaustive when maps each SpellcheckSurface to the widget-type string passed to
          // TextClassificationContext.Builder.
          val scope =
            when (surface) {
              SpellcheckSurface.EDIT_TEXT -> "edittext"
              SpellcheckSurface.TEXT_VIEW -> "textview"
            }
          // The !! throws if no TextClassificationManager is available, and the new session
          // overwrites the one stored on the runner.
          runner.session =
            manager!!.createTextClassificationSession(
              TextClassificationContext.Builder(context.packageName, scope).build()
            )
          return runner.session
        }
      }
      return Unit
    }
    return trigger()
  }
}
