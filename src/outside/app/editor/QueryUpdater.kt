/*
 * Stores a changed query on the SearchSession and launches a SuspendDispatch for it, and a
 * repeated identical query launches nothing.
 */
package app.editor

import app.account.SearchResults
import app.account.SearchSource
import app.browse.SuspendDispatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class QueryUpdater(
  private val owner: SearchSession,
  private val query: String,
  private val offset: Int,
  private val source: SearchSource,
  private val scope: CoroutineScope
) : () -> Any {
  override fun invoke(): Any {
    if (owner.currentQuery != query) {
      owner.currentQuery = query
      // The dispatched offset is one higher for a SearchResults source, so an offset of 3 becomes
      // 4.
      scope.launch(
        block = SuspendDispatch(owner, offset + if (source is SearchResults) 1 else 0, null, 2)
      )
    }
    return Unit
  }
}
