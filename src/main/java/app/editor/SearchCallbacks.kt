/*
 * Runs a SearchModel action chosen by kind, casting the untyped argument to the type that branch
 * expects, so a wrong argument type throws ClassCastException.
 */
package app.editor

import android.speech.RecognizerIntent
import androidx.activity.result.ActivityResult
import app.account.SearchModel
import tv.dorvonor.core.net.SearchState

class SearchCallbacks(
  private val owner: SearchModel,
  private val kind: Int
) : (Any?) -> Any {
  override fun invoke(arg: Any?): Any =
    when (kind) {
      0 -> {
        val text = arg as String
        owner.search(text, false)
        Unit
      }

      1 -> {
        val result = arg as ActivityResult
        val results =
          result.data
            ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            .orEmpty()
        // Only the first speech result is used. For example, "  news  " searches "news", a blank
        // result starts no search, and longer text keeps its first 100 characters.
        results.firstOrNull()?.let { value ->
          value.trim()
            .take(100)
            .takeIf { it.isNotEmpty() }
            ?.let { spoken ->
              owner.search(spoken, true)
            }
        }
        Unit
      }

      2 -> {
        val input = arg as String
        owner.lastQuery = input
        // This kind returns an empty list, while every other kind returns Unit.
        emptyList<String>()
      }

      else -> {
        val state = arg as SearchState
        owner.searchState.value = state
        Unit
      }
    }
}
